/*
 * Writes a gate-level Verilog netlist: a top module that wraps the core leaf cell, then the bodies
 * of the listed cells from the temp directory, then leaf-cell module text, either into the same
 * output or into a separate library file. Callers configure the instance through the constructor
 * and setters, then call generate(), which takes the composite-gate path only after
 * setCompositeGateModelData has run. writeTopCell first calls getSortedPort, which sorts the core
 * cell's nets by direction into the three index maps. processIndex then reads those maps to build
 * the declarations. The output order is header, top module, cell bodies, leaf or library text,
 * extras, then footer.
 */
package com.lansabex.tools.mc.verilog;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.LeafCell;
import com.lansabex.tools.mc.layout.Net;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.misc.PinCase;
import com.lansabex.tools.mc.util.BusBitCharacters;
import com.lansabex.tools.mc.util.CommonUtils;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class VerilogGenerator {
    /**
     * Set only by setCompositeGateModelData; generate() uses it to choose generateCGM over
     * generateGLN.
     */
    private boolean isComposited = false;
    /**
     * Maps a cell name to the module name that replaces it; consulted both for intermediate cells
     * and for leaf-cell files.
     */
    private Map<String, String> cgmReplaceMap = new HashMap<String, String>();
    /**
     * Either a single file holding many modules, split by getModulesAllCells, or a directory of
     * one file per replacement module.
     */
    private String cgmReplaceCellPath;
    /**
     * When null, every module found in cgmModuleNameStore is written; otherwise only modules this
     * tree can find.
     */
    private ModuleName cgmTree;
    private Map<String, ModuleName> cgmModuleNameStore;
    /**
     * Extra files copied into the main output after the leaf or library part and before the
     * footer.
     */
    private List<String> cgmMainExtras;
    /**
     * Extra files appended to the library file after the leaf-cell text; ignored when no library
     * file is set.
     */
    private List<String> cgmLibExtras;
    /**
     * The comparators are stateless and built once, shared by all instances.
     */
    private static final Comparator<? super String> portCmp = getPortCmp();
    private static final Comparator<? super String> instNetCmp = getInstNetCmp();
    private static final Comparator<? super String> rangeNameCmp = getRangeNameCmp();
    private String topModuleName;
    private BusBitCharacters busBitCharacters;
    private String leafCellPath;
    private String outputFile;
    private File headerFile;
    private File footerFile;
    private File libHeaderFile;
    private VerilogModuleLoader verilogModuleLoader;
    private Collection<String> netOrder;
    
    public void setCompositeGateModuleExtras(List<String> cgmMainExtras) {
		this.cgmMainExtras = cgmMainExtras;
	}
	public void setCompositeGateModuleExtrasInLibrary(List<String> cgmLibExtras) {
		this.cgmLibExtras = cgmLibExtras;
	}

    /**
     * Calling this switches generate() to the composite-gate path for the lifetime of the
     * instance.
     */
    public void setCompositeGateModelData(Map<String, String> cgmReplaceMap, String cgmReplaceCellPath, ModuleName cgmTree, Map<String, ModuleName> cgmModuleNameStore) {
        this.cgmReplaceMap = cgmReplaceMap;
        this.cgmReplaceCellPath = cgmReplaceCellPath;
        this.cgmTree = cgmTree;
        this.cgmModuleNameStore = cgmModuleNameStore;
        isComposited = true;
    }
    
    /**
     * removeEmptyCell returns the cell set only while this is true; when false, no cell bodies are
     * appended at all.
     */
    private boolean keepEmptyInstance = true;

    private String tempDir;
    private Set<String> cells;
    private LeafCell coreLeafCell;
    private boolean uniquification = false;
    private String verilogLibraryFile;
    /**
     * Port direction sets hold base names; a net becomes a port only if its base name is in one of
     * them, checked in the order input, output, inout.
     */
    private Set<String> inputDeclaration = new HashSet<String>();;
    private Set<String> outputDeclaration = new HashSet<String>();;
    private Set<String> inoutDeclaration = new HashSet<String>();;
    private List<String> supply0 = new ArrayList<String>();
    private List<String> supply1 = new ArrayList<String>();
    /**
     * Base name to the bit indices seen for it; an empty list marks a scalar port, a non-empty one
     * a bus declared by its lowest and highest index.
     */
    private Map<String, List<Integer>> indexInputMap = new HashMap<String, List<Integer>>();
    private Map<String, List<Integer>> indexOutputMap = new HashMap<String, List<Integer>>();
    private Map<String, List<Integer>> indexInoutMap = new HashMap<String, List<Integer>>();
    private PinCase pinCase;
    private String logMessage = null;
    /**
     * True when leafCellPath names a regular file rather than a directory, so the composite path
     * can copy it whole.
     */
    private Boolean allcellsFlag = false;
    private String addInVerilogCode;

    /**
     * leafCellPath may be a single file or a directory of per-cell files; the constructor records
     * which one through allcellsFlag.
     */
    public VerilogGenerator(String topModuleName, BusBitCharacters busBitCharacters, String leafCellPath, LeafCell coreLeafCell, String tempDir, Set<String> cells, VerilogModuleLoader verilogModuleLoader, String outputFile) {
        //allcells.v file
        File file = new File(leafCellPath);
        if(file.isFile()) {
            allcellsFlag = true;
        }
        this.topModuleName = topModuleName;
        this.busBitCharacters = busBitCharacters;
        this.leafCellPath = leafCellPath;
        this.coreLeafCell = coreLeafCell;
        this.tempDir = tempDir;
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

    /**
     * if keepEmptyInstance is true, 
     * The empty instance(without net) generates Verilog File.
     */
    public void keepEmptyInstance() {
        this.keepEmptyInstance = true;
    }

    /**
     * The path is chosen by whether composite-gate data was supplied, not by any argument.
     */
    public void generate() throws IOException {
        if(isComposited) {
            generateCGM();
        } 
        else {
            generateGLN();
        }
    }

    /**
     * Writes the header, top module, cell bodies, leaf-cell text and footer in that order to
     * outputFile.
     */
    public void generateGLN() throws IOException {
        long startTime = System.currentTimeMillis();

        if(logMessage != null) {
            Logger.logger.info(logMessage);
        }
        Logger.logger.debug("Start time: " + CommonUtils.currentTime() + ".");

        OutputStream fos = FileUtils.newFileOutputStream(outputFile);
        VerilogPrintStream verilogStream = new VerilogPrintStream(fos);

        if(headerFile != null) {
            InputStream header = new FileInputStream(headerFile);
            FileUtils.cat(verilogStream, header);
            header.close();
        }

        writeTopCell(verilogStream);

        // cells is the full set when keepEmptyInstance is true, and an empty set otherwise.
        Set<String> set = removeEmptyCell();
        LayoutGenerator.catCell(set, tempDir, verilogStream, "v");
        
        //verilog_lib.v
        if(verilogLibraryFile != null) {
            // The library header is written straight to the file stream before the stream is
            // wrapped in a buffer, so it lands first in the file; closing the buffered stream
            // flushes the rest.
            OutputStream verilogLibStream = FileUtils.newFileOutputStream(verilogLibraryFile);
            if(libHeaderFile != null) {
                InputStream libHeader = new FileInputStream(libHeaderFile);
                FileUtils.cat(verilogLibStream, libHeader);
                libHeader.close();
            }
            verilogLibStream = new BufferedOutputStream(verilogLibStream);
            catAllVerilogFiles(leafCellPath, verilogLibStream);
            verilogLibStream.close();
        } 
        else {
            // With no library file, leaf modules named by the loader's references are appended to
            // the main output instead, so the loader must be set.
            if(verilogModuleLoader == null) {
                throw new Error("Coding error");
            }
            List<String> leafcells = verilogModuleLoader.getReferences();
            LayoutGenerator.catLeafCell(leafcells, leafCellPath, verilogStream, "v", false);
        }

        if(footerFile != null) {
            InputStream footer = new FileInputStream(footerFile);
            FileUtils.cat(verilogStream, footer);
            footer.close();
        }

        verilogStream.close();

        long elapseTime = System.currentTimeMillis() - startTime;
        Logger.logger.debug("Total execution time: " + elapseTime / 1000.0 + " s");
        Logger.logger.debug("Finish time: " + CommonUtils.currentTime() + ".");
    }

    /**
     * Same order as generateGLN, but cell bodies go through the replacement map and tree filter,
     * and both outputs can receive extra files.
     */
    public void generateCGM() throws IOException {
        long startTime = System.currentTimeMillis();

        if(logMessage != null) {
            Logger.logger.info(logMessage);
        }
        Logger.logger.debug("Start time: " + CommonUtils.currentTime() + ".");

        OutputStream fos = FileUtils.newFileOutputStream(outputFile);
        VerilogPrintStream verilogStream = new VerilogPrintStream(fos);

        if(headerFile != null) {
        	InputStream header = new FileInputStream(headerFile);
            FileUtils.cat(verilogStream, header);
            header.close();
        }

        writeTopCell(verilogStream);

        Set<String> set = removeEmptyCell();
        // Writes each cell's composite file after name replacement and filtering, in place of the
        // plain cell files.
        catCGMInterCells(set, verilogStream);

        //verilog_lib.v
        if(verilogLibraryFile != null) {
        	OutputStream verilogLibStream = FileUtils.newFileOutputStream(verilogLibraryFile);
            if(libHeaderFile != null) {
                InputStream libHeader = new FileInputStream(libHeaderFile);
                FileUtils.cat(verilogLibStream, libHeader);
                libHeader.close();
            }
            verilogLibStream = new BufferedOutputStream(verilogLibStream);
            // A single all-cells file is copied unchanged; per-cell replacement applies only to
            // the directory form.
            if(allcellsFlag){
                // if allcells.v file exist, simply cat.
                InputStream allcellsFile = InputStreamFactory.getDefault().getInputStream(new File(leafCellPath));
                FileUtils.cat(verilogLibStream, allcellsFile);
                allcellsFile.close();

            } 
            else{
                catCGMLeafCellFiles(verilogLibStream);
            }
                
            if(cgmLibExtras != null) {
                for(String file: cgmLibExtras) {
                    InputStream in = FileUtils.getInputStream(new File(file));
                    FileUtils.cat(verilogLibStream, in);
                    in.close();
                }
            }
            verilogLibStream.close();
        }
        else{
            if(verilogModuleLoader == null) {
                throw new Error("Coding error");
            }

            List<String> leafcells = verilogModuleLoader.getReferences();
            // Here the leaf text goes into the main output because no library file was requested.
            if(allcellsFlag){
                InputStream in = InputStreamFactory.getDefault().getInputStream(new File(leafCellPath));
                FileUtils.cat(verilogStream, in);
            }
            else {
                LayoutGenerator.catLeafCell(leafcells, leafCellPath, verilogStream, "v", false);
            }
        }// end of this.verilogLibraryFile == null

        // Main extras follow the leaf or library part, so they sit just before the footer.
        if(cgmMainExtras != null) {
            for(String file: cgmMainExtras) {
                InputStream in = FileUtils.getInputStream(new File(file));
                FileUtils.cat(verilogStream, in);
                in.close();
            }
        }
        if(footerFile != null) {
        	InputStream footer = new FileInputStream(footerFile);
            FileUtils.cat(verilogStream, footer);
            footer.close();
        }

        verilogStream.close();

        long elapseTime = System.currentTimeMillis() - startTime;
        Logger.logger.debug("Total execution time: " + elapseTime / 1000.0 + " s");
        Logger.logger.debug("Finish time: " + CommonUtils.currentTime() + ".");
    }

    /**
     * For each cell, the name is first swapped through cgmReplaceMap. The cell is written only if
     * the resulting name is in cgmModuleNameStore and either no tree is set or the tree finds its
     * module; otherwise the cell is only logged as removed.
     */
    private void catCGMInterCells(Set<String> cells, VerilogPrintStream verilogStream) throws IOException {
        for(String cell: cells) {
            if(cgmReplaceMap.containsKey(cell)) {
                cell = cgmReplaceMap.get(cell);
            }

            ModuleName m = cgmModuleNameStore.get(cell);

            if( (m != null) && ((cgmTree == null) || cgmTree.find(m))) {
                // The file path is built by FileUtils.mkfile from tempDir, the possibly replaced
                // cell name and the suffix "composite.v".
                File file = FileUtils.mkfile(this.tempDir, cell, "composite.v");
                InputStream in = new FileInputStream(file);
                FileUtils.cat(verilogStream, in);
                in.close();
            }
            else {
                Logger.logger.debug("Removed the module " + cell);
            }
        }
    }


    /**
     * getSortedPort must run before processIndex, because it fills the three index maps that the
     * input, output and inout declarations are built from. Supplies and the single instance of the
     * core cell follow, and then the end of the module.
     */
    private void writeTopCell(VerilogPrintStream verilogStream) throws IOException{
        Collection<Net> nets = coreLeafCell.getNets();
        List<String> ports = getSortedPort(nets);
        Collections.sort(ports, portCmp);
        verilogStream.writePort(topModuleName, ports);
        
        // Raw text placed right after the port header and before any declaration.
        if(this.addInVerilogCode != null) {
            verilogStream.println(this.addInVerilogCode);
        }

        //input
        VariableDeclaration input = processIndex(indexInputMap);
        verilogStream.writeInput(input.singleName);
        for(String rangeName: input.rangeName) {
            verilogStream.writeInput(rangeName);
        }

        //output
        VariableDeclaration output = processIndex(indexOutputMap);
        verilogStream.writeOutput(output.singleName);
        for(String rangeName: output.rangeName) {
            verilogStream.writeOutput(rangeName);
        }

        //inout
        VariableDeclaration inout = processIndex(indexInoutMap);
        verilogStream.writeInout(inout.singleName);
        for(String rangeName: inout.rangeName) {
            verilogStream.writeInout(rangeName);
        }

        //supply0
        verilogStream.writeSupply0(supply0);

        //supply1
        verilogStream.writeSupply1(supply1);

        //instance;
        List<String> instNets = new ArrayList<String>();


        // Each connection reads ".<fullName>(<gate-level name>)"; for example, base name A with
        // index 3 and bus characters [ ] gives the net side "A[3]" after case change.
        for (Net net: nets) {
            String s = String.format(".%s(%s)", net.fullName(), toGlnNetName(net));
            instNets.add(s);
        }
        // Connections are ordered by the pin text between '.' and '(', parsed as a Net.Entry, not
        // by plain string order.
        Collections.sort(instNets, instNetCmp);

        verilogStream.writeInstance(topModuleName, instNets, coreLeafCell.getName());

        //endmodule;
        verilogStream.writeEnds(topModuleName);
    }

    /**
     * Orders range declarations by the text after the first space, i.e. the base name, so "[7:0]
     * data" sorts after "[3:0] addr".
     */
    private static Comparator<String> getRangeNameCmp() {
        return new Comparator<String>(){
            @Override
            public int compare(String o1, String o2) {
                String n1 = findBaseName(o1);
                String n2 = findBaseName(o2);
                return n1.compareTo(n2);
            }

        };
    }

    /**
     * Extracts the pin name from a ".pin(net)" string. It detects that name's bus-bit characters,
     * then compares the two names as Net.Entry values.
     */
    private static Comparator<String> getInstNetCmp() {
        return new Comparator<String>(){
            @Override
            public int compare(String o1, String o2) {
                String n1 = findInstNet(o1);
                String n2 = findInstNet(o2);
                Net.Entry ne1 = Net.Entry.valueOf(n1, BusBitCharacters.getBusBitCharacter(n1));
                Net.Entry ne2 = Net.Entry.valueOf(n2, BusBitCharacters.getBusBitCharacter(n2));
                return ne1.compareTo(ne2);
            }

        };
    }

    /**
     * Compares whole port names as Net.Entry values, using each name's own detected bus-bit
     * characters.
     */
    private static Comparator<String> getPortCmp() {
        return new Comparator<String>(){
            @Override
            public int compare(String o1, String o2) {
                Net.Entry ne1 = Net.Entry.valueOf(o1, BusBitCharacters.getBusBitCharacter(o1));
                Net.Entry ne2 = Net.Entry.valueOf(o2, BusBitCharacters.getBusBitCharacter(o2));
                return ne1.compareTo(ne2);
            }

        };
    }

    /**
     * Returns the text between the first '.' and the next '('; for example, ".A[3](n5)" gives
     * "A[3]". Without both characters, the input comes back unchanged.
     */
    private static String findInstNet(String net) {
        int dotIndex = net.indexOf('.');
        if(dotIndex != -1) {
        	int parenIndex = net.indexOf('(', dotIndex);
        	if(parenIndex != -1) {
        		String s = net.substring(dotIndex + 1, parenIndex);
        		return s;
        	}
        }
        return net;
    }
    
    /**
     * Returns the substring from the first space on, keeping the space; for example, "[7:0] data"
     * gives " data". Strings without a space are returned whole.
     */
    private static String findBaseName(String rangeName) {
        int spaceIndex = rangeName.indexOf(' ');
        if(spaceIndex != -1) {
            String s = rangeName.substring(spaceIndex);
            return s;
        }
        return rangeName;
    }

    /**
     * A path that is not a regular file is listed as a directory. Entries are sorted by name, and
     * every entry whose name ends in the letter v is copied in that order. A regular file is
     * copied whole.
     */
    public static void catAllVerilogFiles(String path, OutputStream outStream) throws IOException {
        File file = new File(path);
        if(!file.isFile()) {
            String[] files = file.list();
            Arrays.sort(files);

            for(String fileName: files) {
                if(fileName.endsWith("v")) {
                    File t =  FileUtils.mkfile(path, fileName);
                    InputStream in = InputStreamFactory.getDefault().getInputStream(t);
                    FileUtils.cat(outStream, in);
                    in.close();
                }
            }
        }
        else{
            InputStream in = InputStreamFactory.getDefault().getInputStream(file);
            FileUtils.cat(outStream, in);
            in.close();
        }
    }



    /**
     * Walks the leaf-cell directory in sorted name order. The cell name is the file name without
     * ".v". When the name is mapped and a replacement path is set, the module text comes from the
     * replacement source instead of the leaf file.
     */
    private void catCGMLeafCellFiles(OutputStream outStream) throws IOException {
        File file = new File(leafCellPath);

        String[] files = file.list();
        Arrays.sort(files);

        Map<String, String> replaceModules = null;
        Boolean replaceAllCellsFlag = false;
        // A replacement path that is a single file is split into modules once, up front, rather
        // than per cell.
        if(cgmReplaceCellPath != null && (new File(cgmReplaceCellPath)).isFile()) {
            replaceAllCellsFlag = true;
            replaceModules = getModulesAllCells(cgmReplaceCellPath);
        }
        
        Map<String, String> catedCells = new HashMap<String, String>(); 

        for(String fileName: files) {
            if(fileName.endsWith("v")) {
                File t =  FileUtils.mkfile(leafCellPath, fileName);
                String cellName = t.getName().replaceFirst("\\.v$", "");
                String newCellName = cgmReplaceMap.get(cellName);

                InputStream in = InputStreamFactory.getDefault().getInputStream(t);

                if(newCellName != null && cgmReplaceCellPath != null) {
                	Logger.logger.debug("Mapped the module " + cellName + " to " + newCellName);
                	if(replaceAllCellsFlag == true) {
                		// The replacement module text is looked up in the split map by its new
                		// name and streamed from memory.
                		String tt = replaceModules.get(newCellName);
                		cellName = newCellName;
                		in = IOUtils.toInputStream(tt);
                	} else {
                		// In the directory form, the replacement file is found under
                		// cgmReplaceCellPath by its new name with the extension v.
                		t = FileUtils.mkfile(cgmReplaceCellPath, newCellName, "v");
                		cellName = newCellName;
                		in = InputStreamFactory.getDefault().getInputStream(t);
                	}
                } 
                // Each resulting module name is written once; for example, if leaf cells A and B
                // both map to C, C is written for A and logged as omitted for B.
                if(catedCells.containsKey(cellName)) {
                	Logger.logger.debug("Omitted the module " + cellName);
                } else {
                	FileUtils.cat(outStream, in);
                	catedCells.put(cellName, cellName);
                	in.close();
                }
            }
        }
    }
    
    /**
     * Splits a file into module texts keyed by module name, reading line by line. A module line
     * opens capture, and each later line is appended with a leading newline. An endmodule line
     * closes the text and stores it. Lines outside modules are dropped.
     */
    private Map<String, String> getModulesAllCells(String fileName) throws IOException {
    	Map<String, String> modules = new HashMap<>();
    	Boolean flag = false;
        String tmp = "";
    	String modName = "";
        // The captured name is the run of characters after "module" up to the first whitespace or
        // '/'.
        String startModPat = "^\\s*module\\s+([^\\s//]+)";
        String stopModPat		= "^\\s*endmodule\\W*";

        InputStream in = FileUtils.getInputStream(new File(fileName));
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = null;
    	while((line = reader.readLine()) != null) {
        	Pattern pattern = Pattern.compile(stopModPat);
        	Matcher matcher = pattern.matcher(line);
        	if(matcher.find()) {
        		tmp = tmp + "\n" + line + "\n";
        		// An endmodule line with no open module stores nothing and only resets the state.
        		if(modName != "") { modules.put(modName,  tmp); }
        		tmp = ""; modName = ""; flag = false;
        	} else {
        		if(flag) { tmp = tmp + "\n" + line; }
        		else {
                    pattern = Pattern.compile(startModPat);
        			matcher = pattern.matcher(line);	
        			if(matcher.find()) {
        				modName = matcher.group(1);
        				tmp = tmp + line;
        				flag = true;
        			}
        		}
        	}
        }
    	return modules;
    }
    

    /**
     * Adds the configured bus open and close characters around the index; for example, base "D",
     * index 2 and [ ] give "D[2]". The case rule is applied afterwards.
     */
    private String toGlnNetName(Net net) {
        String netName;
        if(net.hasIndex()) {
            netName =  net.baseName() + busBitCharacters.getOpenCharacter() + net.index() + busBitCharacters.getCloseCharacter();
        }
        else {
            netName =  net.baseName();
        }
        return changeCase(netName);
    }

    /**
     * Either all cells or none: with the flag false, the result is an empty, ordered set.
     */
    private Set<String> removeEmptyCell() {
        if(keepEmptyInstance) {
            return cells;
        } 
        else {
            Set<String> set = new LinkedHashSet<String>();
            return set;
        }
    }

    /**
     * The first net seen for a base name creates its list, holding that net's index if it has one.
     * Later nets with the same base name append their index.
     */
    private static void addIndexMap(Map<String, List<Integer>> indexMap, Net net) {
        List<Integer> list = indexMap.get(net.baseName());
        if(list == null) {
            list = new ArrayList<Integer>();
            if(net.hasIndex()) {
            	list.add(net.index());
            }

            indexMap.put(net.baseName(), list);
        }
        else{
        	list.add(net.index());
        }
    }


    /**
     * Each base name with an empty index list becomes a scalar name. Any other base name becomes a
     * range from its highest to its lowest index; for example, indices 3, 0 and 7 give "[7:0]
     * name".
     */
    private VariableDeclaration processIndex(Map<String, List<Integer>> indexMap) {
        List<String> singleNameList = new ArrayList<String>();
        List<String> rangeNameList = new ArrayList<String>();

        for(Map.Entry<String, List<Integer>> entry: indexMap.entrySet()) {
            String baseName = entry.getKey();
            List<Integer> l = entry.getValue();

            if(l.size() == 0) {
                String singleName = changeCase(baseName);
                singleNameList.add(singleName);
            }
            else{
                // Sorting in place is what lets the first and last elements serve as the lowest
                // and highest index.
                Collections.sort(l);

                int lowIndex = l.get(0);
                int highIndex = l.get(l.size() - 1);
                String rangeName = format(baseName, highIndex, lowIndex);
                // The case rule changes the whole declaration string; the digits and brackets are
                // unaffected.
                rangeName = changeCase(rangeName);
                rangeNameList.add(rangeName);
            }
        }

        //sort;
        Collections.sort(singleNameList, portCmp);
        Collections.sort(rangeNameList, rangeNameCmp);

        return new VariableDeclaration(singleNameList, rangeNameList);

    }

    /**
     * The first index goes on the left, so callers pass the high index first.
     */
    private String format(String baseName, int index1, int index2) {
        return String.format("[%d:%d] %s", index1, index2, baseName);
    }

    /**
     * Nets are classified by base name, and the set collapses all bits of a bus into one port.
     * HashSet order is arbitrary, so writeTopCell sorts the result.
     */
    private List<String> getSortedPort(Collection<Net> nets) {
        checkInoutList();

        Set<String> portSet = new HashSet<String>();

        for(Net net: nets) {
            String baseName = net.baseName();

            if(inputDeclaration.contains(baseName)) {
                addIndexMap(indexInputMap, net);
                portSet.add(net.baseName());
            }
            else if(outputDeclaration.contains(baseName)) {
                addIndexMap(indexOutputMap, net);
                portSet.add(net.baseName());
            }
            else if(inoutDeclaration.contains(baseName)) {
                addIndexMap(indexInoutMap, net);
                portSet.add(net.baseName());
            }
        }

        List<String> ports = new ArrayList<String>(portSet.size());
        for(String portName: portSet) {
            ports.add(changeCase(portName));
        }
        
        return ports;
    }


    /**
     * Throws only when one non-empty list is wholly contained in another; for example, input {a,b}
     * with output {a} throws, but input {a,b} with output {b,c} does not.
     */
    private void checkInoutList() {
        if(inputDeclaration.containsAll(outputDeclaration) && !outputDeclaration.isEmpty()) {
            throw new IllegalArgumentException("Input list is contains output list");
        }
        if(inputDeclaration.containsAll(inoutDeclaration) && !inoutDeclaration.isEmpty()) {
            throw new IllegalArgumentException("Input list is contains inout list");
        }
        if(outputDeclaration.containsAll(inputDeclaration) && !inputDeclaration.isEmpty()) {
            throw new IllegalArgumentException("Output list is contains input list");
        }
        if(outputDeclaration.containsAll(inoutDeclaration) && !inoutDeclaration.isEmpty()) {
            throw new IllegalArgumentException("Output list is contains inout list");
        }
        if(inoutDeclaration.containsAll(inputDeclaration) && !inputDeclaration.isEmpty()) {
            throw new IllegalArgumentException("Inout list is contains input list");
        }
        if(inoutDeclaration.containsAll(outputDeclaration) && !outputDeclaration.isEmpty()) {
            throw new IllegalArgumentException("Inout list is contains output list");
        }
    }

    /**
     * A null or other pinCase leaves the name unchanged.
     */
    private String changeCase(String netName) {
        if(pinCase == PinCase.LOWER) {
            return netName.toLowerCase();
        }
        else if(pinCase == PinCase.UPPER) {
            return netName.toUpperCase();
        }
        else {
            return netName;
        }
    }

    /**
     * Holds the scalar names and the range declarations produced by processIndex for one
     * direction.
     */
    private static class VariableDeclaration {
        List<String> singleName;
        List<String> rangeName;

        VariableDeclaration(List<String> singleName, List<String> rangeName) {
            this.singleName = singleName;
            this.rangeName = rangeName;
        }
    }
    
    /**
     * The text is printed verbatim by writeTopCell after the port header.
     */
    public void setAddInVerilogCode(String addinVerilogCode) {
        this.addInVerilogCode = addinVerilogCode;
    }    
}
