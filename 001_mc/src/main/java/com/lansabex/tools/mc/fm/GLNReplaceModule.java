/*
 * Rewrites a gate-level Verilog netlist by swapping module definitions, and the instances that use
 * them, according to a map from old to new module names. readVerilog scans the text once and
 * records three things: each module's byte range, the ranges of instances whose master is being
 * replaced, and the parsed replacement definitions in moduleMap. replace then rebuilds the file
 * from byte ranges of the input, inserting replacement text taken from the search list and
 * regenerating the recorded instances with replaceInstance. With reduction on, the scan also
 * builds a graph of module names, and modules whose node the top node's find does not locate are
 * dropped. The maps and caches are instance state, so one object carries what it learned across
 * the two replace calls that execute can make.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.jj.VerilogParseException;
import com.lansabex.tools.mc.jj.VerilogParser;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.verilog.Module;
import com.lansabex.tools.mc.verilog.ModuleName;
import com.lansabex.tools.mc.verilog.VerilogInputStream;
import com.lansabex.tools.mc.verilog.VerilogPrintStream;

import freemarker.template.TemplateModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GLNReplaceModule extends AbstractFunction {

	/**
	 * Keyed by the original module name and holding the parsed replacement definition; replace
	 * looks up an instance's original master here to get the ports it rewrites with.
	 */
	private Map<String, Module> moduleMap = new HashMap<String, Module>();
	/**
	 * Original module name to replacement name; a name present here marks both that module's
	 * definition and every instance of it for replacement.
	 */
	private Map<String, String> replaceMap = new HashMap<String, String>();
	/**
	 * Search list for replacement definitions, tried in list order: each entry is either one file
	 * holding many modules or a directory holding one "<name>.v" per module.
	 */
	private List<String> listDir = new ArrayList<String>();
	/**
	 * One node per module name, so edges added from different modules join into a single graph.
	 */
	private Map<String, ModuleName> storedModuleNames = new HashMap<>();
	/**
	 * Node of the first module header met while building the graph; reduction tests every other
	 * module against it.
	 */
	private ModuleName topModuleName = null;

	public void setReplaceMap(Map<String, String> replaceMap) {
		this.replaceMap = replaceMap;
	}

	public void setListDir(List<String> listDir) {
		this.listDir = listDir;
	}

	public GLNReplaceModule(Main main, String fName) {
		super(main, fName);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws Exception {
		// Only the per-call scan state is reset; the file caches moduleContentHash and moduleHash
		// keep their entries across calls.
		moduleMap.clear();
		storedModuleNames.clear();
		topModuleName = null;
		String glnInputFile = unwrap(arguments, 0, String.class);
		listDir = unwrap(arguments, 1, List.class);
		@SuppressWarnings("unchecked")
		Map<String, String> tmpReplaceMap = unwrap(arguments, 2, Map.class);
		replaceMap = tmpReplaceMap;
		String outputFile = unwrap(arguments, 3, String.class);
		// Arguments 4 to 6 are optional and default to null, and a missing reduce flag counts as
		// false.
		String glnLibInputFile = unwrap(arguments, 4, String.class, null);
		String glnLibOutputFile = unwrap(arguments, 5, String.class, null);
		Boolean isReduced = unwrap(arguments, 6, Boolean.class, null);
		if (isReduced == null) {
			isReduced = false;
		}
		// The library netlist runs first, without reduction, and only when both of its paths are
		// non-empty; its replacement definitions stay in moduleMap for the main pass.
		if ((glnLibInputFile != null && glnLibInputFile.length() > 0) && 
			(glnLibOutputFile != null && glnLibOutputFile.length() > 0)) {
			replace(glnLibInputFile, glnLibOutputFile, false);
		}

		replace(glnInputFile, outputFile, isReduced);

		return VOID;
	}

	public void replace(String inFile, String outputFile, boolean reduce) throws Exception {
		// The whole file stays in memory because the output is stitched together from byte ranges
		// of it.
		byte[] fileBytes = FileUtils.getBytes(new File(inFile));
		ByteArrayInputStream in = new ByteArrayInputStream(fileBytes);
		Map<String, ModuleInfo> map = readVerilog(in, reduce);
		in.close();

		// pos is the first input byte not yet written; each step writes the gap before the next
		// recorded range and then moves pos past that range.
		int pos = 0;
		OutputStream outSt = FileUtils.newFileOutputStream(outputFile);
		VerilogPrintStream out = new VerilogPrintStream(outSt);
		Set<String> set = new HashSet<String>();
		for (ModuleInfo moduleInfo : map.values()) {
			int begin = moduleInfo.beginPos;
			out.write(fileBytes, pos, begin - pos);
			pos = moduleInfo.endPos;
			String newName = replaceMap.get(moduleInfo.name);
			if (reduce) {
				String nodeName = newName;
				if (nodeName == null) nodeName = moduleInfo.name;
				// The node is looked up under the replacement name when there is one, because the
				// graph stores modules under their post-replacement names.
				ModuleName node = storedModuleNames.get(nodeName);
				if (node != null && !this.topModuleName.find(node)) {
					Logger.logger.debug("Remove " + nodeName);
					// A dropped module writes nothing, and pos has already moved past it, so its
					// whole text disappears from the output.
					continue;
				}
			}

			// Example: two originals both mapped to B; the first one reached is replaced by B's
			// definition, and the second is copied as is, since readVerilog records no instances
			// inside modules being replaced.
			if (newName == null || set.contains(newName)) {
				// module body is kept; only its replaced instances are rewritten
				int beginInst = begin;
				int instPos = begin;
				// Instances arrive in file order, so each gap from instPos to the next instance
				// start is never negative.
				for (InstanceInfo instInfo : moduleInfo.replacedInsts.values()) {
					beginInst = instInfo.beginPos;
					out.write(fileBytes, instPos, beginInst - instPos);
					instPos = instInfo.endPos;
					// Only the instance's own bytes are reparsed, which yields its pin-to-net
					// connections.
					ByteArrayInputStream inInst = new ByteArrayInputStream(fileBytes, instInfo.beginPos, instInfo.endPos - instInfo.beginPos);
					VerilogParser par = new VerilogParser(inInst);
					Module.Instance inst = par.parseInst();
					inInst.close();
					// The master is looked up by its original name, so a scan of this file or of
					// the library file must have stored it.
					Module newMaster = moduleMap.get(instInfo.masterName);
					out.resetCount();
					replaceInstance(inst, newMaster, out);
				}
				// This writes the rest of the module after its last rewritten instance, through
				// the endmodule line.
				out.write(fileBytes, instPos, pos - instPos);
			}
			else {
				byte[] moduleBytes = getModuleContent(newName, listDir);
				out.write(moduleBytes);
				// The name is remembered so that a second original mapped to it does not emit a
				// second definition.
				set.add(newName);
			}
		}
		// Text after the last module is copied unchanged.
		out.write(fileBytes, pos, fileBytes.length - pos);
		out.close();
	}
	
	/**
	 * Cache of module name to module text for each multi-module file path, so each such file is
	 * split only once per object.
	 */
	private Map<String, Map<String, String>> moduleContentHash = new HashMap<>();
	private byte[] getModuleContent(String moduleName, List<String> listDir) throws Exception {
		for (String dir : listDir) {
			File file = null;
			file = new File(dir);
			// A regular file is treated as a library of many modules; any other entry is taken as
			// a directory.
			if (file.isFile()) {
				if (moduleContentHash.containsKey(dir)) {
					if (moduleContentHash.get(dir).containsKey(moduleName)) return moduleContentHash.get(dir).get(moduleName).getBytes();
					else {
						continue;
					}
				}
				else {
					Map<String, String> modules = getModulesAllCellsFile(dir);
					moduleContentHash.put(dir, modules);
					if (modules.containsKey(moduleName))
						return modules.get(moduleName).getBytes();
					else {
						continue;
					}
				}
			}
			// In a directory, only a file named exactly after the module is tried.
			file = new File(dir, moduleName + ".v");
			if (file.exists()) {
				if (FileUtils.isAsciiFile(file)){
					return FileUtils.getBytes(file);
				}
				else {
					// Non-ASCII files are read through the default InputStreamFactory stream
					// instead of as raw bytes.
					InputStream dataStream = InputStreamFactory.getDefault().getInputStream(file);
					return FileUtils.dump(dataStream);
				}
			}
		}
		String msg = String.format("Cannot find module %s in %s", moduleName, listDir.toString());
		throw new Exception(msg);
	}
	
	/**
	 * Splits a file into module texts line by line: a "module <name>" line starts a capture, and
	 * following lines are kept until an endmodule line stores the text under that name. Lines
	 * outside modules are ignored, and a later module with the same name overwrites the earlier
	 * one.
	 */
	private Map<String, String> getModulesAllCellsFile(String file) throws IOException {
		Map<String, String> modules = new HashMap<>();
		Pattern pattern = null;
		Matcher matcher = null;
		Boolean flag = false;
		String tmp = "";
		String modName = "";
		String startModPat = "^\\s*module\\s+([^\\s//]+)";
		String stopModPat = "^\\s*endmodule\\W*";
		InputStream in = FileUtils.getInputStream(new File(file));
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = null;
		while ((line = reader.readLine()) != null) {
			pattern = Pattern.compile(stopModPat);
			matcher = pattern.matcher(line);
			if (matcher.find()){
				// The closing line is wrapped in line breaks, so each stored text ends with
				// "endmodule" and a newline.
				tmp += "\n" + line + "\n";
				if (modName != "") {
					modules.put(modName, tmp);
					}
				tmp = "";
				modName = "";
				flag = false;
				continue;
			}
			if (flag) {
				// readLine strips terminators, so each kept line is prefixed with a newline.
				tmp += "\n" + line;
				continue;
			}
			pattern = Pattern.compile(startModPat);
			matcher = pattern.matcher(line);
			if (matcher.find()){
				modName = matcher.group(1);
				tmp += line;
				flag = true;
				continue;
			}
		}
		return modules;
	}
	
	private InputStream getModuleStream(File f) throws Exception {
		if (FileUtils.isAsciiFile(f)){
			return new FileInputStream(f);
		}
		else {
			return InputStreamFactory.getDefault().getInputStream(f);
		}
	}

	/**
	 * Returns the modules in file order, each with its byte range and its replaced instances;
	 * buildTree also fills the module-name graph.
	 */
	public LinkedHashMap<String, ModuleInfo> readVerilog(InputStream in, boolean buildTree) throws Exception {
		// ISO-8859-1 maps each byte to one char, so counting chars gives exact byte offsets into
		// the array replace holds.
		BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
		String line = null;
		String rawLine = null;

		// A header is recognized only when it sits on one line with whitespace between the name
		// and "(".
		Pattern modulePattern = Pattern.compile("\\s*module\\s+([a-zA-Z0-9_]+)\\s+\\(.*");

		// An instance start is a master name, then an instance name beginning with x, then "(",
		// all on one line.
		Pattern beginInstPattern = Pattern.compile("^\\s*(\\w+)\\s+x(\\w+)\\s*\\(.*$");

		// An instance ends on the first line ending in ");".
		Pattern endInstPattern = Pattern.compile("^\\s*.*\\);\\s*$");

		Pattern endmodulePattern = Pattern.compile("\\s*endmodule.*");

		String name = null;
		int beginPos = 0;
		int endPos = 0;
		LinkedHashMap<String, ModuleInfo> map = new LinkedHashMap<String, ModuleInfo>(); // key is module name
		int pos = 0; // pos pointer to the current file position
		LinkedHashMap<String, InstanceInfo> replaceInsts = new LinkedHashMap<String, InstanceInfo>();
		boolean inModule = false; // in module declared clause
		String masterName = null;
		String instName = null;
		int beginInstPos = 0;
		int endInstPos = 0;
		boolean inInst = false; // in instance declared clause
		ModuleName node = null;

		while ((rawLine = readRawLine(br)) != null) {
			// Raw lengths include terminators, so pos now points at the next line's first byte.
			pos += rawLine.length();
			line = rawLine.replaceAll("[\r\n]+$", "");
			Matcher moduleMatcher = modulePattern.matcher(line);
			if (moduleMatcher.matches()) {
				// Each module gets its own instance map so ranges never carry over from the
				// previous module.
				replaceInsts = new LinkedHashMap<String, GLNReplaceModule.InstanceInfo>();
				name = moduleMatcher.group(1);
				// The range starts at the header line itself; for example, a header read after 120
				// bytes of earlier lines begins at 120, whatever its own length.
				beginPos = pos - rawLine.length();
				inModule = true;
				
				if (buildTree){
					node = storeModuleName(name);
					if (this.topModuleName == null) this.topModuleName = node;
				}
				continue;
			}

			Matcher endmoduleMatcher = endmodulePattern.matcher(line);
			if (endmoduleMatcher.matches()) {
				endPos = pos;
				String newName = this.replaceMap.get(name);

				if (newName != null || (replaceInsts.size() > 0)) {
					if (newName != null) {
						// A "<new>.v" file is tried first; only if none is found are the
						// single-file entries parsed whole and searched.
						File f = FileUtils.find(newName + ".v", listDir);
						Module module = null;
						if (f == null) {
							for (String dir : listDir) {
								f = new File(dir);
								if (f.isFile()){
									InputStream tmpIn = getModuleStream(f);
									f = new File(dir);
									if (f.isFile()) {
										module = findModule(newName, dir, tmpIn);
										if (module != null) break;
									}
								}
							}
							if (module == null) {
								String msg = String.format("Cannot find file %s.v in %s", newName, listDir.toString());
								throw new FileNotFoundException(msg);
							}
						} else {
							InputStream tmpIn = getModuleStream(f);
							module = readModule(f, tmpIn);
							tmpIn.close();
						}
						moduleMap.put(name, module);
						if (buildTree) {
							// Edges run from the replacement node to what the replacement
							// instantiates, since that body is what the output will contain.
							for (Module.Instance inst : module.getInstances().values()){
								addSubModule(storeModuleName(newName), inst.getModuleName());
							}
						}
					}
				}
			
				// Every module is recorded, even one with nothing to change, so replace can walk
				// all of them and reduction can drop any.
				map.put(name, new ModuleInfo(name, beginPos, endPos, replaceInsts));
				inModule = false;
				node = null;
				continue;
			}

			// Lines before the first header, or inside a module that will be swapped whole, need
			// no instance scan.
			if ((name == null) || this.replaceMap.containsKey(name)) {
				continue;
			}
			else if (inModule) {
				Matcher beginInstMatcher = beginInstPattern.matcher(line);
				if (beginInstMatcher.matches()) {
					masterName = beginInstMatcher.group(1);
					// Group 2 omits the leading x, so it is put back to form the full instance
					// name.
					instName = "x" + beginInstMatcher.group(2);
					beginInstPos = pos - rawLine.length();
					inInst = true;
					if (buildTree)addSubModule(node, masterName);
				}

				// The end test also runs on the start line, so a one-line instance can start and
				// end here.
				Matcher endInstMatcher = endInstPattern.matcher(line);
				if (endInstMatcher.matches() && inInst) {
					// Only instances whose master is being replaced get a range, and inInst is
					// cleared only in that case.
					if (this.replaceMap.get(masterName) != null){
						endInstPos = pos;
						replaceInsts.put(instName, new InstanceInfo(instName, masterName, beginInstPos, endInstPos));
						inInst = false;
					}
					continue;
				}
			}
			else {
				continue;
			}
		}
		br.close();
		return map;
	}
	
	/**
	 * Keeps each line's terminator and treats \n, \r and \r\n each as one line ending; for
	 * example, "ab\r\ncd" yields "ab\r\n", then "cd", then null.
	 */
	private static String readRawLine(BufferedReader br) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = br.read()) != -1) {
			sb.append((char) c);
			if (c == '\n') break;
			if (c == '\r') {
				// mark lets the reader peek one char after \r, and reset puts that char back if it
				// is not \n.
				br.mark(1);
				if (br.read() == '\n') sb.append('\n');
				else br.reset();
				break;
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	private ModuleName storeModuleName(String name) {
		ModuleName node = storedModuleNames.get(name);
		if (node == null) {
			node = new ModuleName(name);
			storedModuleNames.put(name, node);
		}
		return node;
	}

	private void addSubModule(ModuleName node, String name) {
		// The child name is mapped through replaceMap so that the graph names what will appear in
		// the output.
		String newName = this.replaceMap.get(name);
		if (newName == null) newName = name;
		ModuleName subNode = storeModuleName(newName);
		node.addChild(subNode);
	}

	/**
	 * Byte range [beginPos, endPos) of one module, running from the start of its header line
	 * through its endmodule line and terminator.
	 */
	private static class ModuleInfo {

		String name;
		int beginPos;
		int endPos;
		LinkedHashMap<String, InstanceInfo> replacedInsts = new LinkedHashMap<String, InstanceInfo>();

		ModuleInfo(String name, int beginPos, int endPos, LinkedHashMap<String, InstanceInfo> replacedInsts) {
			this.name = name;
			this.beginPos = beginPos;
			this.endPos = endPos;
			this.replacedInsts = replacedInsts;
		}

		@Override
		public String toString() {
			return String.format("%s, %s, %s, %s", name, beginPos, endPos, replacedInsts);
		}
	}

	/**
	 * Byte range of one instance, from the start of its first line through the line ending in
	 * ");", with the original master name used as the moduleMap key.
	 */
	private static class InstanceInfo {

		String instName;
		String masterName;
		int beginPos;
		int endPos;

		InstanceInfo(String instName, String masterName, int beginPos, int endPos) {
			this.instName = instName;
			this.masterName = masterName;
			this.beginPos = beginPos;
			this.endPos = endPos;
		}

		@Override
		public String toString() {
			return String.format("%s(%s) %s, %s", instName, masterName, beginPos, endPos);
		}
	}

	/**
	 * Parse errors are rethrown with the file attached so the message names it; the caller closes
	 * the stream.
	 */
	private Module readModule(File f, InputStream in) throws ParseException, IOException {
		Module module = null;
		try {
			VerilogInputStream verilogIn = new VerilogInputStream(in);
			module = verilogIn.readModule();
		} catch (ParseException e) {
			throw new VerilogParseException(f, e);
		}

		return module;
	}

	private Map<String, Map<String, Module>> moduleHash = new HashMap<>();

	/**
	 * On the first visit to a path, every module is parsed from in and cached; later calls answer
	 * from the cache without reading in, and return null for an absent name.
	 */
	private Module findModule(String moduleName, String file, InputStream in) throws ParseException, IOException {
		if (moduleHash.containsKey(file)) {
			return moduleHash.get(file).get(moduleName);
		} else {
			try {
				VerilogInputStream verilogIn = new VerilogInputStream(in);
				List<Module> modules = verilogIn.readAllModule();
				Map<String, Module> tmpHash = new HashMap<>();
				for (Module mod : modules) {
					tmpHash.put(mod.getName(), mod);
				}
				moduleHash.put(file, tmpHash);
				return moduleHash.get(file).get(moduleName);
			} catch (ParseException e) {
				throw new VerilogParseException(new File(file), e);
			}
		}
	}

	/**
	 * Writes a new instance statement for master, connecting the instance's pins in the master's
	 * port order.
	 */
	private void replaceInstance(Module.Instance inst, Module master, VerilogPrintStream out) {
		out.printWrap("\t" + master.getName() + " ");
		out.printWrap(inst.getInstName());
		out.printWrap(" (");
		List<String> ports = master.getPorts();
		Map<String, String> inputs = inst.getInputs();

		for (int i = 0; i < ports.size(); i++) {
			String port = ports.get(i);
			// Matches a pin named exactly port, or port followed by an index in [], <> or (); for
			// example, port D matches D, D[3], D<3> and D(3).
			Pattern pat = Pattern.compile("^" + port + "[\\[<(]?(\\d*)[\\]>)]?$");
			Map<Integer, String> index2value = new HashMap<Integer, String>();
			for (String att : inputs.keySet()) {
				Matcher matcher = pat.matcher(att);
				if (matcher.matches()) {
					String indexStr = matcher.group(1);
					if (indexStr != null && !indexStr.trim().equals("")) {
						index2value.put(Integer.valueOf(indexStr), inputs.get(att));
					} else {
						// An unindexed pin is stored under -1, so it sorts before any real index.
						index2value.put(Integer.valueOf(-1), inputs.get(att));
					}
				}
			}
			List<Integer> indexes = new ArrayList<Integer>(index2value.keySet());
			Collections.sort(indexes);

			// A port with no matching pin writes nothing at all.
			String comma = (i == ports.size() - 1) ? "" : ", ";
			if (indexes.size() == 1) {
				out.printWrap("." + port + "(" + index2value.get(indexes.get(0)) + ")" + comma, 8);
			} else if (indexes.size() > 1) {
				out.printWrap("." + port + "({", 8);
				// Concatenation runs from the highest index down; for example, D[0]=n0, D[1]=n1
				// and D[2]=n2 give .D({n2, n1, n0}).
				for (int j = indexes.size() - 1; j >= 1; j--) {
					Integer index = indexes.get(j);
					out.printWrap(index2value.get(index) + ", ", 8);
				}
				Integer index = indexes.get(0);
				if (index2value.get(index) == null) {
					throw new NullPointerException("No index found");
				}
				out.printWrap(index2value.get(index), 8);
				out.printWrap("})" + comma, 8);
			}
		}
		out.printWrap(");\n");
	}
}
