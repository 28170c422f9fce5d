/*
 * Writes a gate-level Verilog netlist: a top module wrapping the core leaf cell, then the
 * intermediate cell modules kept in a temporary directory, then the leaf cell modules, either in
 * the same output or in a separate library file. Callers configure it through the constructor and
 * setters, then call generate, which takes the composite path once setCompositeGateModelData has
 * been called and the plain path otherwise. Both paths share writeTopCell, which sorts the core's
 * nets into ports using the declaration sets, fills the per-direction index maps, and turns those
 * maps into scalar and ranged declarations. Optional header, footer and library header files are
 * copied unchanged around the generated text.
 */
package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.misc.PinCase;
import com.lansabex.tools.mc.util.BusBitCharacters;
import com.lansabex.tools.mc.util.CommonUtils;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.verilog.ModuleName;
import com.lansabex.tools.mc.verilog.VerilogModuleLoader;
import com.lansabex.tools.mc.verilog.VerilogPrintStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VerilogGenerator {
	private boolean isComposited = false;
	/**
	 * Maps a cell name to the name of the module that replaces it; consulted for intermediate
	 * cells and for leaf cell files in the composite path.
	 */
	private Map<String, String> cgmReplaceMap = new HashMap<>();
	private String cgmReplaceCellPath;
	/**
	 * When null, catCGMInterCells applies no tree filter; otherwise a module is kept only if this
	 * tree finds it.
	 */
	private ModuleName cgmTree;
	private Map<String, ModuleName> cgmModuleNameStore;
	private List<String> cgmMainExtras;
	private List<String> cgmLibExtras;

	public void setCompositeGateModuleExtras(List<String> cgmMainExtras) {
		this.cgmMainExtras = cgmMainExtras;
	}

	public void setCompositeGateModuleExtrasInLibrary(List<String> cgmLibExtras) {
		this.cgmLibExtras = cgmLibExtras;
	}

	/**
	 * Stores the replacement data and switches generate to the composite path; no setter switches
	 * it back.
	 */
	public void setCompositeGateModelData(Map<String, String> cgmReplaceMap, String cgmReplaceCellPath,
			ModuleName cgmTree, Map<String, ModuleName> cgmModuleNameStore) {
		this.cgmReplaceMap = cgmReplaceMap;
		this.cgmReplaceCellPath = cgmReplaceCellPath;
		this.cgmTree = cgmTree;
		this.cgmModuleNameStore = cgmModuleNameStore;
		this.isComposited = true;
	}

	/**
	 * When true, removeEmptyCell returns the cells set as given; when false it returns a new empty
	 * set.
	 */
	private boolean keepEmptyInstance = true;

	private String tempDir;

	private Set<String> cells;
	private Symbol coreLeafCell;
	private boolean uniquification = false;

	private String topModuleName;
	private BusBitCharacters busBitCharacters;
	private String leafCellPath;
	private String outputFile;
	private String verilogLibraryFile;

	private File headerFile;
	private File footerFile;
	private File libHeaderFile;

	private VerilogModuleLoader verilogModuleLoader;
	private Collection<String> netOrder;

	/**
	 * Base names of core nets that become ports; a base name listed here claims every net sharing
	 * it, indexed or not.
	 */
	private Set<String> inputDeclaration = new HashSet<String>();
	private Set<String> outputDeclaration = new HashSet<String>();
	private Set<String> inoutDeclaration = new HashSet<String>();

	private List<String> supply0 = new ArrayList<String>();
	private List<String> supply1 = new ArrayList<String>();
	/**
	 * Filled by getSortedPort, mapping each port base name to the bit indices seen; an empty list
	 * marks a scalar port.
	 */
	private Map<String, List<Integer>> indexInputMap = new HashMap<String, List<Integer>>();
	private Map<String, List<Integer>> indexOutputMap = new HashMap<String, List<Integer>>();
	private Map<String, List<Integer>> indexInoutMap = new HashMap<String, List<Integer>>();

	private PinCase pinCase;

	private String logMessage = null;

	public VerilogGenerator(String topModuleName, BusBitCharacters busBitCharacters, String leafCellPath,
			Symbol coreLeafCell, String tempDir, Set<String> cells, VerilogModuleLoader verilogModuleLoader,
			String outputFile) {

		this.topModuleName = topModuleName;
		this.busBitCharacters = busBitCharacters;
		this.leafCellPath = leafCellPath;
		this.coreLeafCell = coreLeafCell;
		this.tempDir = tempDir;;
		this.cells = cells;
		this.verilogModuleLoader = verilogModuleLoader;
		this.outputFile = outputFile;
	}

	public void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}

	public void setVerilogLibraryFile(String verilogLibraryFile) {
		this.verilogLibraryFile = verilogLibraryFile;
	}

	public void setHeaderFile(File headerFile) {
		this.headerFile = headerFile;
	}

	public void setFooterFile(File footerFile) {
		this.footerFile = footerFile;
	}

	public void setLibraryHeaderFile(File libHeaderFile) {
		this.libHeaderFile = libHeaderFile;
	}

	public void setNetOrder(Collection<String> netOrder) {
		this.netOrder = netOrder;
	}

	public void setInputDeclaration(Set<String> input) {
		this.inputDeclaration = input;
	}

	public void setOutputDeclaration(Set<String> output) {
		this.outputDeclaration = output;
	}

	public void setInoutDeclaration(Set<String> inout) {
		this.inoutDeclaration = inout;
	}

	public void setSupply0(List<String> supply0) {
		this.supply0 = supply0;
	}
	public void setSupply1(List<String> supply1) {
		this.supply1 = supply1;
	}

	public void setPinCase(PinCase pinCase) {
		this.pinCase = pinCase;
	}

	public void keepEmptyInstance() {
		this.keepEmptyInstance = true;
	}

	public void generate() throws IOException {
		if(isComposited){
			generateCGM();
		}else{
			generateGLN();
		}
	}
	/**
	 * The output runs in this order: header, top module, intermediate cells copied from tempDir by
	 * LayoutGenerator.catCell, leaf cells, footer. The leaf cells are either those the loader
	 * references, appended to the main output, or, when a library file is set, every file under
	 * leafCellPath written to that library instead.
	 */
	public void generateGLN() throws IOException {
		long startTime = System.currentTimeMillis();

		if (logMessage != null) {
			Logger.logger.info(logMessage);
		}
		Logger.logger.debug("Start time: " + CommonUtils.currentTime() + ".");

		OutputStream fos = FileUtils.newFileOutputStream(this.outputFile);
		VerilogPrintStream verilogStream = new VerilogPrintStream(fos);

		if (headerFile != null) {
			InputStream header = new FileInputStream(headerFile);
			FileUtils.cat(verilogStream, header);
			header.close();
		}

		writeTopCell(verilogStream);

		Set<String> set = removeEmptyCell();
		LayoutGenerator.catCell(set, tempDir, verilogStream, "v");

		// A library file takes precedence over the loader; with neither set, generation stops with
		// an Error.
		if (verilogLibraryFile != null) {
			OutputStream verilogLibStream = FileUtils.newFileOutputStream(verilogLibraryFile);
			if (libHeaderFile != null) {
				InputStream libHeader = new FileInputStream(libHeaderFile);
				FileUtils.cat(verilogLibStream, libHeader);
				libHeader.close();
			}

			// The library header is written unbuffered before the buffering wrapper is added;
			// closing the wrapper flushes it and closes the underlying file stream.
			verilogLibStream = new BufferedOutputStream(verilogLibStream);
			catAllVerilogFiles(this.leafCellPath, verilogLibStream);
			verilogLibStream.close();

		} else if (verilogModuleLoader != null) {
			List<String> leafcells = verilogModuleLoader.getReferences();
			LayoutGenerator.catLeafCell(leafcells, leafCellPath, verilogStream, "v", false);
		} else {
			throw new Error("Coding error");
		}

		if (footerFile != null) {
			InputStream footer = new FileInputStream(footerFile);
			FileUtils.cat(verilogStream, footer);
			footer.close();
		}

		verilogStream.close();

		long elapseTime = System.currentTimeMillis() - startTime;
		Logger.logger.debug("Total execution time: " + (elapseTime / 1000.0) + " s");
		Logger.logger.debug("Finish time: " + CommonUtils.currentTime() + ".");
	}
	/**
	 * Follows the same sequence as generateGLN, except for three steps. Intermediate cells come
	 * from their composite files, and leaf cells go through the replacement map. cgmLibExtras are
	 * appended to the library after the leaf cells, and cgmMainExtras are appended to the main
	 * output just before the footer.
	 */
	public void generateCGM() throws IOException {
		long startTime = System.currentTimeMillis();

		if (logMessage != null) {
			Logger.logger.info(logMessage);
		}
		Logger.logger.debug("Start time: " + CommonUtils.currentTime() + ".");

		OutputStream fos = FileUtils.newFileOutputStream(this.outputFile);
		VerilogPrintStream verilogStream = new VerilogPrintStream(fos);

		if (headerFile != null) {
			InputStream header = new FileInputStream(headerFile);
			FileUtils.cat(verilogStream, header);
			header.close();
		}

		writeTopCell(verilogStream);

		Set<String> set = removeEmptyCell();
		catCGMInterCells(set, verilogStream);

		if (verilogLibraryFile != null) {
			OutputStream verilogLibStream = FileUtils.newFileOutputStream(verilogLibraryFile);
			if (libHeaderFile != null) {
				InputStream libHeader = new FileInputStream(libHeaderFile);
				FileUtils.cat(verilogLibStream, libHeader);
				libHeader.close();
			}

			verilogLibStream = new BufferedOutputStream(verilogLibStream);
			catCGMLeafCellFiles(verilogLibStream);
			if (cgmLibExtras != null) {// Add CGMリブと追加ファイル
				// file require to append to verilog
				// Read the file
				for (String file : cgmLibExtras) {
					InputStream in = FileUtils.getInputStream(new File(file));
					FileUtils.cat(verilogLibStream, in);
					in.close();
				}
			}

			verilogLibStream.close();

		} else if (verilogModuleLoader != null) {
			List<String> leafcells = verilogModuleLoader.getReferences();
			LayoutGenerator.catLeafCell(leafcells, leafCellPath, verilogStream, "v", false);
		} else {
			throw new Error("Coding error");
		}

		if (cgmMainExtras != null) {// Add CGMリブと追加ファイル
			for (String file : cgmMainExtras) {
				InputStream in = FileUtils.getInputStream(new File(file));
				FileUtils.cat(verilogStream, in);
				in.close();
			}
		}

		if (footerFile != null) {
			InputStream footer = new FileInputStream(footerFile);
			FileUtils.cat(verilogStream, footer);
			footer.close();
		}

		verilogStream.close();

		long elapseTime = System.currentTimeMillis() - startTime;
		Logger.logger.debug("Total execution time: " + (elapseTime / 1000.0) + " s");
		Logger.logger.debug("Finish time: " + CommonUtils.currentTime() + ".");
	}
	/**
	 * Each cell is swapped for its replacement name if one exists. Its composite file in tempDir
	 * is copied only if the name is in cgmModuleNameStore and cgmTree is null or finds it;
	 * otherwise the cell is only logged as removed. The set's iteration order decides module order
	 * in the output.
	 */
	private void catCGMInterCells(Set<String> cells, VerilogPrintStream verilogStream) throws IOException {
		for (String cell : cells) {
			if (cgmReplaceMap.containsKey(cell)) {
				cell = cgmReplaceMap.get(cell);
			}
			ModuleName m = cgmModuleNameStore.get(cell);
			if ((m != null) && (cgmTree == null || cgmTree.find(m))) {
				File file = FileUtils.mkfile(tempDir, cell, "composite.v");
				InputStream in = new FileInputStream(file);
				FileUtils.cat(verilogStream, in);
				in.close();

			} else {
				Logger.logger.debug("Removed the module " + cell);
			}
		}
	}
	/**
	 * getSortedPort must run before the processIndex calls, because it is what fills the three
	 * index maps they read.
	 */
	private void writeTopCell(VerilogPrintStream verilogStream) throws IOException {
		Collection<Net> nets = coreLeafCell.getNets();
		// コア内の全ネット

		List<String> ports = getSortedPort(nets);
		// インタフェースピンだけを取り出しています。
		verilogStream.writePort(topModuleName, ports);
		// All scalar inputs go out in one call, then each ranged input in its own call; outputs
		// and inouts follow the same pattern.
		VariableDeclaration input = processIndex(indexInputMap);
		verilogStream.writeInput(input.singleName);

		for (String rangeName : input.rangeName) {
			verilogStream.writeInput(rangeName);
		}

		VariableDeclaration output = processIndex(indexOutputMap);
		verilogStream.writeOutput(output.singleName);
		for (String rangeName : output.rangeName) {
			verilogStream.writeOutput(rangeName);
		}

		VariableDeclaration inout = processIndex(indexInoutMap);
		verilogStream.writeInout(inout.singleName);
		for (String rangeName : inout.rangeName) {
			verilogStream.writeInout(rangeName);
		}

		verilogStream.writeSupply0(supply0);
		verilogStream.writeSupply1(supply1);

		List<String> instNets = new ArrayList<String>();
		// コアレベルインスタンスの宣言

		for (Net net : nets) {
			// Every core net, port or internal, becomes a named connection from its fullName to
			// the name built by toGlnNetName, so only the right-hand side follows pinCase.
			String s = String.format(".%s(%s)", net.fullName(), toGlnNetName(net));
			instNets.add(s);
		}

		// Instantiates the core leaf cell inside the top module with all connections collected
		// above.
		verilogStream.writeInstance(topModuleName, instNets, coreLeafCell.getName());

		verilogStream.writeEnds(topModuleName);
	}
	/**
	 * Appends, in ascending name order, every entry of path whose name ends in the letter v, not
	 * only those ending in .v. path must be a directory: otherwise File.list returns null and
	 * Arrays.sort throws NullPointerException.
	 */
	public static void catAllVerilogFiles(String path, OutputStream outStream) throws IOException {
		File file = new File(path);
		String[] files = file.list();

		Arrays.sort(files);

		for (String fileName : files) {
			if (fileName.endsWith("v") == false) {
				continue;
			}

			File cellFile = FileUtils.mkfile(path, fileName);
			InputStream in = InputStreamFactory.getDefault().getInputStream(cellFile);

			FileUtils.cat(outStream, in);

			in.close();
		}
	}
	/**
	 * Works like catAllVerilogFiles on leafCellPath, except that a cell with a replacement is read
	 * from cgmReplaceCellPath, if that path is set; the cell name is the file name minus a
	 * trailing .v. Several cells may map to one replacement, so catedCells records names already
	 * written and later duplicates are skipped. For example, A.v and B.v both mapped to X give one
	 * copy of X, taken from A.v's turn in sort order.
	 */
	private void catCGMLeafCellFiles(OutputStream outStream) throws IOException {
		File file = new File(leafCellPath);
		String[] files = file.list();

		Arrays.sort(files);

		Map<String, String> catedCells = new HashMap<String, String>();

		for (String fileName : files) {
			if (fileName.endsWith("v") == false) {
				continue;
			}

			File cellFile = FileUtils.mkfile(leafCellPath, fileName);
			String cellName = cellFile.getName().replaceFirst("\\.v$", "");

			String newCellName = cgmReplaceMap.get(cellName);
			if ((newCellName != null) && (cgmReplaceCellPath != null)) {
				Logger.logger.debug("Mapped the module " + cellName + " to " + newCellName);
				cellFile = FileUtils.mkfile(cgmReplaceCellPath, newCellName, "v");
				cellName = newCellName;
			}
			// The stream is opened even for a skipped duplicate, so the chosen file must exist
			// either way; it is closed below in both cases.
			InputStream in = InputStreamFactory.getDefault().getInputStream(cellFile);

			if (catedCells.containsKey(cellName)) {
				Logger.logger.debug("Omitted the module " + cellName);
			} else {
				FileUtils.cat(outStream, in);
				catedCells.put(cellName, cellName);
			}
			in.close();
		}
	}
	/**
	 * With [ and ] as bus characters, base name D and index 3 give D[3], while an unindexed net
	 * gives its base name alone; the result then goes through changeCase.
	 */
	private String toGlnNetName(Net net) {
		String netName;
		if (net.hasIndex()) {
			netName = net.baseName() + busBitCharacters.getOpenCharacter() + net.index()
					+ busBitCharacters.getCloseCharacter();
		} else {
			netName = net.baseName();
		}

		return changeCase(netName);
	}
	private Set<String> removeEmptyCell() {

		if (keepEmptyInstance) {
			return cells;
		}

		Set<String> set = new LinkedHashSet<String>();

		return set;
	}

	// ベースネーム毎のインデックスリストを作成。
	private static void addIndexMap(Map<String, List<Integer>> indexMap, Net net) {
		// The first net of a base name creates its list, adding its index only when indexed, so a
		// scalar net leaves an empty list. Every later net of the same base name appends
		// net.index() without checking hasIndex.
		List<Integer> list = indexMap.get(net.baseName());
		if (list == null) {
			list = new ArrayList<Integer>();
			if (net.hasIndex()) {
				list.add(net.index());
			}
			indexMap.put(net.baseName(), list);
		} else {
			list.add(net.index());
		}
	}

	/**
	 * Turns each index list into either a scalar name or a range from the lowest to the highest
	 * index. For example, indices 3, 0, 7 sort to 0, 3, 7 and give [7:0] D; since only the ends
	 * are used, indices 0 and 7 alone give the same range. Entries follow HashMap order, and the
	 * lists are sorted in place.
	 */
	private VariableDeclaration processIndex(Map<String, List<Integer>> indexMap) {
		List<String> singleNameList = new ArrayList<String>();
		List<String> rangeNameList = new ArrayList<String>();
		for (Map.Entry<String, List<Integer>> entry : indexMap.entrySet()) { // インデックスつきポートを処理
			String baseName = entry.getKey();
			List<Integer> l = entry.getValue();
			if (l.size() == 0) { // インデックスなし
				String singleName = changeCase(baseName);
				singleNameList.add(singleName);
			} else {
				Collections.sort(l);
				int lowIndex = l.get(0);
				int highIndex = l.get(l.size() - 1);
				String rangeName = format(baseName, highIndex, lowIndex);
				rangeName = changeCase(rangeName);
				rangeNameList.add(rangeName);

			}
		}
		return new VariableDeclaration(singleNameList, rangeNameList);
	}

	/**
	 * index1 is written first, so passing high then low gives the descending [high:low] form.
	 */
	private String format(String baseName, int index1, int index2) {
		return String.format("[%d:%d] %s", index1, index2, baseName);
	}

	/**
	 * Checks the direction sets first, then files each net under the first of input, output and
	 * inout whose set holds its base name; a net matching none adds nothing. The returned list
	 * keeps HashSet iteration order and is not sorted.
	 */
	private List<String> getSortedPort(Collection<Net> nets) {
		checkInoutList();

		Set<String> portSet = new HashSet<String>();
		for (Net net : nets) {
			String baseName = net.baseName();

			if (inputDeclaration.contains(baseName)) {
				addIndexMap(indexInputMap, net);// 入力インデックスリストを作成
				portSet.add(net.baseName());
			} else if (outputDeclaration.contains(baseName)) {
				addIndexMap(indexOutputMap, net);// 出力インデックスリストを作成
				portSet.add(net.baseName());
			} else if (inoutDeclaration.contains(baseName)) {
				addIndexMap(indexInoutMap, net);// INOUTインデックスリストを作成
				portSet.add(net.baseName());
			}
		}

		List<String> ports = new ArrayList<String>(portSet.size());
		for (String portName : portSet) {
			ports.add(changeCase(portName));
		}

		return ports;
	}

	/**
	 * Rejects only full containment of one non-empty set in another, e.g. output {A} inside input
	 * {A, B}. A partial overlap such as input {A, B} with output {B, C} passes, and getSortedPort
	 * then treats B as an input.
	 */
	private void checkInoutList() {
		if (inputDeclaration.containsAll(outputDeclaration) && !outputDeclaration.isEmpty()) {
			throw new IllegalArgumentException("Input list is contains output list");
		}

		if (inputDeclaration.containsAll(inoutDeclaration) && !inoutDeclaration.isEmpty()) {
			throw new IllegalArgumentException("Input list is contains inout list");
		}

		if (outputDeclaration.containsAll(inputDeclaration) && !inputDeclaration.isEmpty()) {
			throw new IllegalArgumentException("Output list is contains input list");
		}

		if (outputDeclaration.containsAll(inoutDeclaration) && !inoutDeclaration.isEmpty()) {
			throw new IllegalArgumentException("Output list is contains inout list");
		}

		if (inoutDeclaration.containsAll(inputDeclaration) && !inputDeclaration.isEmpty()) {
			throw new IllegalArgumentException("Inout list is contains input list");
		}

		if (inoutDeclaration.containsAll(outputDeclaration) && !outputDeclaration.isEmpty()) {
			throw new IllegalArgumentException("Inout list is contains output list");
		}

	}

	/**
	 * A null or any other pinCase leaves the name unchanged.
	 */
	private String changeCase(String netName) {
		if (pinCase == PinCase.LOWER) {
			return netName.toLowerCase();
		}

		if (pinCase == PinCase.UPPER) {
			return netName.toUpperCase();
		}

		return netName;
	}

	/**
	 * Result of processIndex: scalar names and [high:low] range declarations, both already
	 * case-adjusted.
	 */
	private static class VariableDeclaration{
		List<String> singleName;
		List<String> rangeName;
		VariableDeclaration(List<String> singleName, List<String> rangeName){
			this.singleName = singleName;
			this.rangeName = rangeName;
		}
	}
}
