/*
 * Produces circuit netlists from a floorplan. generate() first renders the floorplan FreeMarker
 * template into a temporary XML file and copies the bundled DTD next to it. LogicalMFFHelper then
 * parses that file into a tree of Block objects, and each Block gets a BlockBuilder wired to the
 * loaders of the enabled outputs before the top block is built. Up to three outputs follow: a
 * SPICE netlist made by joining per-cell .ckt files, referenced leaf cells and templated header
 * and footer files; a gate-level Verilog netlist; and a composite gate model Verilog netlist, both
 * written by VerilogGenerator. Each output runs inside a license checkout and checkin. The setters
 * must be called before generate(), because buildCore reads the flags they set to decide which
 * loaders to create.
 */
package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.flexnet.FlexlmLicense;
import com.lansabex.tools.mc.flexnet.FlexlmLicenseError;
import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.layout.exception.FloorplanErrorException;
import com.lansabex.tools.mc.layout.function.Database;
import com.lansabex.tools.mc.layout.layermap.LayerMap;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.RuntimeGenerationException;
import com.lansabex.tools.mc.main.ViewGenerationException;
import com.lansabex.tools.mc.misc.PinCase;
import com.lansabex.tools.mc.netlist.helper.LogicalMFFHelper;
import com.lansabex.tools.mc.netlist.helper.SymbolHelper;
import com.lansabex.tools.mc.spice.SpicePrintStream;
import com.lansabex.tools.mc.spice.SpiceSubcktLoader;
import com.lansabex.tools.mc.spice.Subckt;
import com.lansabex.tools.mc.util.BusBitCharacters;
import com.lansabex.tools.mc.util.CommonUtils;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.util.concurrent.exception.RecursivePlacementException;
import com.lansabex.tools.mc.verilog.ModuleName;
import com.lansabex.tools.mc.verilog.VerilogModuleLoader;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NetlistGenerator {
    private com.lansabex.tools.mc.main.Main main;
    private String floorplanTemplateFile;
    private String tempDir;
    private Configuration configuration;
    private SymbolHelper symbolLoader;
    private boolean debugEnabled;

    /**
     * Model handed to every FreeMarker render (floorplan, headers and footers), so all templates
     * see the same data.
     */
    private Map<Object, Object> rootModel = new HashMap<Object, Object>();
    private Database database;

    private LayerMap layerMap;

    private boolean spiceFlag;
    private boolean gateLevelFlag;
    private boolean compositeGateModelFlag;

    /**
     * Cell name to Block, taken from LogicalMFFHelper after the floorplan is parsed; its key set
     * is the list of generated cells given to both Verilog generators.
     */
    private Map<String, Block> cells;

    private String cgmLibHeaderFile;

    private boolean keepCompositeEmptyInstance;

    private SpiceSubcktLoader subcktLoader;
    private String topSubcktName;
    private BusBitCharacters cktBusBitCharacters;
    private String cktLeafCellPath;
    private String spiceOutputFile;
    private String cktHeaderFile;
    private String cktFooterFile;

    private VerilogModuleLoader verilogModuleLoader;
    private String topModuleName;
    private String glnOutputFile;
    private String glnLeafCellPath;
    private String glnLibFile;
    private String glnLibHeaderFile;
    private BusBitCharacters glnBusBitCharacters;
    private String glnHeaderFile;
    private String glnFooterFile;
    private boolean uniquificationCellName;
    /**
     * Starts true; read by removeEmptyCell and by generateGateLevel, and passed to every
     * BlockBuilder when SPICE or gate-level output is enabled.
     */
    private boolean keepEmptyInstance = true;
    private Collection<String> netOrder;

    private String cktLicFeature;
    private String glnLicFeature;
    LogicalMFFHelper logicalMFFHelper;
    private String libHeaderFile;
    private String lmffOutputPath = null;

    private String cgmLicFeature;
    private String cgmTopModuleName;
    private BusBitCharacters cgmBusBitCharacters;
    private String cgmLeafCellPath;
    private String cgmReplaceCellPath;
    private String cgmOutputFile;
    private Map<String, String> cgmReplaceMap;
    private boolean removeCGMUnusedModules;
    private VerilogModuleLoader cgmModuleLoader;
    private VerilogModuleLoader cgmReplaceModuleLoader;
    private String cgmLibFile;
    private boolean cglnReadLeafCell;
    /**
     * One map shared by every BlockBuilder during the build and later given to the composite
     * VerilogGenerator, so module names recorded while building are visible at generation time.
     */
    private Map<String, ModuleName> cgmModuleNameStore = new HashMap<String, ModuleName>();
    /**
     * Root of the parsed floorplan tree; the gate-level and composite steps read its symbol and
     * builder, so they depend on buildCore having run first.
     */
    private Block topBlock;
    private PinCase pinCase;
    private String cgmLogMessage;
    private String cgmnHeaderFile;
    private String cgmFooterFile;
    private Set<String> cgmInputList;
    private Set<String> cgmOutputList;
    private Set<String> cgmInoutList;
    private List<String> cgmSupply0List;
    private List<String> cgmSupply1List;
    private List<String> cgmMainExtras;
    private List<String> cgmLibExtras;
    private Set<String> glnInputList;
    private Set<String> glnOutputList;
    private List<String> glnSupply0List;
    private List<String> glnSupply1List;
    private HashSet<String> glnInoutList;
    private boolean gateLevelDoneFlag;
    private String glnLogMessage;
    /**
     * Static, so the setting applies to every instance in the JVM; it is read only once, at the
     * end of buildCore.
     */
    private static boolean enableMultiThreading;

    /**
     * Takes the FreeMarker configuration from main and creates the helpers, but touches no files;
     * the temp directory is created only when generate() runs.
     */
    public NetlistGenerator(com.lansabex.tools.mc.main.Main main, String floorplanTemplateFile, String symbolPath,
            String tmpdir) {
        this.main = main;
        this.floorplanTemplateFile = floorplanTemplateFile;

        tempDir = tmpdir;

        symbolLoader = new SymbolHelper(symbolPath);

        configuration = main.getConfiguration();

        this.database = new Database();

        logicalMFFHelper = new LogicalMFFHelper();
    }

    public static void enableMultiThreading() {
        enableMultiThreading = true;
    }

    public static void disableMultiThreading() {
        enableMultiThreading = false;
    }

    public static boolean isMultiThreadingEnabled() {
        return enableMultiThreading;
    }

    public SymbolHelper getLeafcellLoader() {
        return symbolLoader;
    }

    public LayerMap getLayerMap() {
        return layerMap;
    }

    public void enableDebug() {
        this.debugEnabled = true;
    }

    /**
     * Outputs are produced in a fixed order (SPICE, gate-level, composite), each only if its
     * setter raised the flag; every listed checked exception is wrapped in a
     * ViewGenerationException, and template errors also print their stack trace first.
     */
    public void generate() throws ViewGenerationException {
        try {
            long startTime = System.currentTimeMillis();

            String datetime = CommonUtils.currentTime();

            Logger.logger.debug("Start generating netlist");
            Logger.logger.debug("Start time: " + datetime);
            makeTempDir();

            buildCore();

            if (spiceFlag)
                generateSpice();

            if (gateLevelFlag)
                generateGateLevel();

            if (compositeGateModelFlag)
                generateCompositeGateModel();

            long elapseTime = System.currentTimeMillis() - startTime;
            // Elapsed milliseconds are divided by 1000 as a double, e.g. 2500 ms is logged as "2.5
            // s".
            Logger.logger.debug("Total execution time: " + (double) elapseTime / 1000 + " s");

            datetime = CommonUtils.currentTime();

            Logger.logger.debug("Finish time: " + datetime);
        } catch (IOException e) {
            throw new ViewGenerationException(e);
        } catch (TemplateException e) {
            e.printStackTrace();
            throw new ViewGenerationException(e);
        } catch (FloorplanErrorException e) {
            throw new ViewGenerationException(e);
        } catch (RecursivePlacementException e) {
            throw new ViewGenerationException(e);
        } catch (InterruptedException e) {
            throw new ViewGenerationException(e);
        } catch (SAXException e) {
            throw new ViewGenerationException(e);
        }
    }

    /**
     * mkdirs creates any missing parent directories and does nothing if the directory already
     * exists; every later temp file is written under this path.
     */
    private void makeTempDir() {
        File tmp = new File(tempDir);

        tmp.mkdirs();
    }

    /**
     * Renders the floorplan template into a file in tempDir named from the template's base name
     * with an "xml" extension. The writer is closed before the file is reopened, so the rendered
     * text is flushed before parsing; the returned stream is left open for the parser to read.
     */
    private InputSource getFloorplanInputSource() throws TemplateException, IOException {
        Template template = configuration.getTemplate(floorplanTemplateFile);
        File f = new File(floorplanTemplateFile);
        File floorplanFile = FileUtils.mkfile(tempDir, f.getName(), "xml");
        Writer out = new FileWriter(floorplanFile);
        out = new BufferedWriter(out);
        template.process(rootModel, out);
        out.close();

        InputStream in = new FileInputStream(floorplanFile);
        InputSource input = new InputSource(in);
        return input;
    }

    /**
     * Same rendering as the floorplan, but with a "tmp" extension; header, footer and
     * library-header files pass through here so they can use the template model, and callers read
     * or hand on the returned file.
     */
    private File processTemplateToTempDir(String templateFile) throws IOException, TemplateException {
        Template template = configuration.getTemplate(templateFile);
        File f = new File(templateFile);
        File outputFile = FileUtils.mkfile(tempDir, f.getName(), "tmp");
        Writer out = new FileWriter(outputFile);
        out = new BufferedWriter(out);
        template.process(rootModel, out);
        out.close();
        return outputFile;
    }

    /**
     * Copies the schematic.dtd resource bundled with this class into tempDir and returns its
     * absolute path for use as the XML system id. Every whitespace character becomes %20, e.g.
     * "/tmp/my dir/schematic.dtd" becomes "/tmp/my%20dir/schematic.dtd".
     */
    private String getXMLSystemId() throws IOException {
        File dtdFile = FileUtils.mkfile(tempDir, "schematic.dtd");
        FileOutputStream dtd = new FileOutputStream(dtdFile);
        FileUtils.cat(dtd, NetlistGenerator.class.getResourceAsStream("schematic.dtd"));
        dtd.close();
        Logger.logger.debug("DTD " + dtdFile.getAbsolutePath());
        String systemId = dtdFile.getAbsolutePath();
        String systemIdURL = systemId.replaceAll("\\s", "%20");
        Logger.logger.debug("DTD URL " + systemIdURL);
        return systemIdURL;
    }

    /**
     * Parses the floorplan, creates the loaders that the enabled outputs need, attaches a
     * configured BlockBuilder to every cell, then builds the tree from the top block.
     */
    private void buildCore() throws FloorplanErrorException, RecursivePlacementException, InterruptedException,
            IOException, TemplateException, SAXException {
        InputSource input = getFloorplanInputSource();

        String systemId = getXMLSystemId();
        // With the system id set, the parser can resolve relative references in the XML, such as
        // the DTD, against the copied DTD in tempDir.
        input.setSystemId(systemId);

        topBlock = logicalMFFHelper.loadFloorplan(input);

        cells = logicalMFFHelper.getSchematicHash();

        // The SPICE loader reads leaf cells from cktLeafCellPath; it is used again after the build
        // to list the referenced leaf cells and to check for empty subcircuits.
        if (spiceFlag)
            subcktLoader = new SpiceSubcktLoader(cktLeafCellPath);

        // When a gate-level library file is set, no module loader is created and null is what
        // reaches each BlockBuilder and the VerilogGenerator.
        if (gateLevelFlag && glnLibFile == null) {
            verilogModuleLoader = new VerilogModuleLoader(glnLeafCellPath, true);

        }

        if (compositeGateModelFlag) {

            // A composite loader is created when there is no composite library file or when
            // cglnReadLeafCell is set; the second argument is true only when no library file is
            // given.
            if ((cgmLibFile == null) || cglnReadLeafCell) {
                cgmModuleLoader = new VerilogModuleLoader(cgmLeafCellPath, cgmLibFile == null);
            }
            if (cgmReplaceCellPath != null)
                cgmReplaceModuleLoader = new VerilogModuleLoader(cgmReplaceCellPath, cgmLibFile == null);
        }
        // Creates the logical MFF output directory before the build, since each builder is given
        // this path.
        if (lmffOutputPath != null) {

            File out = new File(lmffOutputPath);
            if (!out.isDirectory())
                out.mkdirs();

        }

        // Each cell gets its own BlockBuilder, stored on the cell, before any build starts; the
        // builders share this generator's loaders, replace map and module-name store.
        for (Block cell : cells.values()) {

            cell.setSymbolLoader(symbolLoader);

            BlockBuilder cb = new BlockBuilder(cell, tempDir, debugEnabled, spiceFlag, gateLevelFlag);
            cb.setCompositeGateLevelFlag(compositeGateModelFlag);
            cb.setLmffOutputPath(lmffOutputPath);
            cell.setBlockBuilder(cb);

            // keepEmptyInstance is passed under both the SPICE and the gate-level flag, so a
            // builder receives it if either output is on.
            if (spiceFlag) {

                cb.setSubcktLoader(subcktLoader);
                cb.setKeepEmptyInstance(keepEmptyInstance);
            }

            if (gateLevelFlag) {

                cb.setVerilogModuleLoader(verilogModuleLoader);
                cb.setKeepEmptyInstance(keepEmptyInstance);

            }

            if (compositeGateModelFlag) {

                cb.setCompositeVerilogModuleLoader(cgmModuleLoader);
                cb.setCompositeReplaceModuleLoader(cgmReplaceModuleLoader);
                cb.setCompositeReplaceMap(cgmReplaceMap);
                cb.keepCompositeEmptyInstance(keepCompositeEmptyInstance);
                cb.setCompositeModuleNameStore(cgmModuleNameStore);
            }

        }

        // Must come after the loop, since building relies on the builders and loaders attached
        // above; the no-argument build is used only when multi-threading is enabled.
        if (enableMultiThreading)
            topBlock.build();
        else
            topBlock.build(1);
    }

    /**
     * Turns on composite gate model output and records its settings; the bus-bit string is
     * converted through BusBitCharacters.valueOf here, so a bad value fails at this call rather
     * than during generate().
     */
    public void setCompositeGateModel(String topModuleName, String cgmBusBitCharacters, String cgmLeafcellPath,
            String cgmReplaceCellPath, Map<String, String> cgmReplaceMap, String cgmOutputFile, String cgmLicFeature) {
        this.compositeGateModelFlag = true;
        this.cgmTopModuleName = topModuleName;
        this.cgmBusBitCharacters = BusBitCharacters.valueOf(cgmBusBitCharacters);
        this.cgmLeafCellPath = cgmLeafcellPath;
        this.cgmReplaceCellPath = cgmReplaceCellPath;
        this.cgmOutputFile = cgmOutputFile;
        this.cgmLicFeature = cgmLicFeature;
        this.cgmReplaceMap = cgmReplaceMap;
    }

    /**
     * Appends, in collection order, the file in path named after each cell with the given
     * extension; used for the per-cell SPICE files written to tempDir.
     */
    public static void catCell(Collection<String> cells, String path, OutputStream outStream, String fileExtension)
            throws IOException {
        for (String cell : cells) {
            File file = FileUtils.mkfile(path, cell, fileExtension);
            InputStream in = new FileInputStream(file);
            FileUtils.cat(outStream, in);
            in.close();
        }
    }

    /**
     * Same concatenation as catCell, but opens each leaf cell through the default
     * InputStreamFactory rather than a plain FileInputStream.
     */
    public static void catLeafCell(Collection<String> cells, String path, OutputStream outStream, String fileExtension)
            throws IOException {
        for (String cell : cells) {
            File file = FileUtils.mkfile(path, cell, fileExtension);
            InputStream in = InputStreamFactory.getDefault().getInputStream(file);
            FileUtils.cat(outStream, in);
            in.close();
        }
    }

    /**
     * A license failure here is rethrown as RuntimeGenerationException and stops the run, while
     * the two Verilog steps only log it and skip their output. The file is written in this order:
     * header, generated cells, referenced leaf cells, footer.
     */
    private void generateSpice() throws IOException, TemplateException {
        String licenseServer = main.getLicenseServer();

        FlexlmLicense flexlic;
        try {
            flexlic = new FlexlmLicense(licenseServer, cktLicFeature);
            flexlic.checkout();
        } catch (FlexlmLicenseError e) {
            throw new RuntimeGenerationException(e.getMessage());
        }
        try {
            long startTime = System.currentTimeMillis();
            Logger.logger.info("Generating LVS Spice netlist...");
            Logger.logger.debug("Start time: " + CommonUtils.currentTime() + ".");
            OutputStream fos = FileUtils.newFileOutputStream(spiceOutputFile);
            SpicePrintStream spiceStream = new SpicePrintStream(fos);
            try {

                if (cktHeaderFile != null) {
                	File headerOutputFile = processTemplateToTempDir(cktHeaderFile);
                    InputStream header = new FileInputStream(headerOutputFile);
                    FileUtils.cat(spiceStream, header);
                    header.close();
                }

                // Cell names come from the parsed schematic and are filtered by removeEmptyCell
                // before their generated .ckt files are joined.
                Set<String> cells = logicalMFFHelper.getSchematicHash().keySet();
                List<String> list = removeEmptyCell(cells);
                catCell(list, tempDir, spiceStream, "ckt");
                // Leaf cells are the subcircuits the loader reports as referenced, so only those
                // used in the design are appended.
                List<String> leafcells = subcktLoader.getReferences();
                catLeafCell(leafcells, cktLeafCellPath, spiceStream, "ckt");

                if (cktFooterFile != null) {
                	File footerOutputFile = processTemplateToTempDir(cktFooterFile);
                    InputStream footer = new FileInputStream(footerOutputFile);
                    FileUtils.cat(spiceStream, footer);
                    footer.close();
                }
            } finally {
                spiceStream.close();
                fos.close();
            }

            long elapseTime = System.currentTimeMillis() - startTime;
            Logger.logger.debug("Total execution time: " + (double) elapseTime / 1000 + " s");

            Logger.logger.debug("Finish time: " + CommonUtils.currentTime() + ".");
        } finally {
            try {
                flexlic.checkin();
            } catch (FlexlmLicenseError e) {
                throw new RuntimeGenerationException(e.getMessage());
            }
        }
    }

    public void setNetOrder(Collection<String> netOrder) {
        this.netOrder = netOrder;
    }

    public void keepEmptyInstance() {
        this.keepEmptyInstance = true;
    }

    /**
     * If checkout fails, the error is logged and the method returns without output, leaving
     * gateLevelDoneFlag false.
     */
    private void generateGateLevel() throws IOException, TemplateException {
        String licenseServer = main.getLicenseServer();

        FlexlmLicense flexlic;
        try {
            flexlic = new FlexlmLicense(licenseServer, glnLicFeature);
            flexlic.checkout();
        } catch (FlexlmLicenseError e) {
            Logger.logger.error(e.getMessage());
            return;
        }
        try {
            // The generator receives every cell name, the top symbol and the module loader, which
            // is null when a library file was set.
            VerilogGenerator vg = new VerilogGenerator(topModuleName, glnBusBitCharacters, glnLeafCellPath,
                    topBlock.getSymbol(), tempDir, cells.keySet(), verilogModuleLoader, glnOutputFile);
            vg.setLogMessage(glnLogMessage);
            vg.setPinCase(pinCase);

            if (glnHeaderFile != null) {
            	File headerOutputFile = processTemplateToTempDir(glnHeaderFile);
                vg.setHeaderFile(headerOutputFile);
            }

            if (glnFooterFile != null) {
            	File footerOutputFile = processTemplateToTempDir(glnFooterFile);
                vg.setFooterFile(footerOutputFile);
            }

            if (glnLibHeaderFile != null) {
            	File libHeaderFile = processTemplateToTempDir(glnLibHeaderFile);
                vg.setLibraryHeaderFile(libHeaderFile);
            }

            // Only the true case is passed on; the generator is not told anything when
            // keepEmptyInstance is false.
            if (keepEmptyInstance)
                vg.keepEmptyInstance();

            if (netOrder != null)
                vg.setNetOrder(netOrder);

            if (glnLibFile != null)
                vg.setVerilogLibraryFile(glnLibFile);
            if (glnInputList != null) {
                vg.setInputDeclaration(glnInputList);

            }

            if (glnOutputList != null) {
                vg.setOutputDeclaration(glnOutputList);

            }

            if (glnInoutList != null) {
                vg.setInoutDeclaration(glnInoutList);

            }

            if (glnSupply0List != null) {
                vg.setSupply0(glnSupply0List);

            }

            if (glnSupply1List != null) {
                vg.setSupply1(glnSupply1List);

            }

            vg.generate();
        } finally {
            try {
                flexlic.checkin();
            } catch (FlexlmLicenseError e) {
                Logger.logger.error(e.getMessage());
            }
        }
        // Set only when the license checkout and vg.generate() both complete without an exception.
        gateLevelDoneFlag = true;
    }

    /**
     * Turns on SPICE output; the bus-bit string is converted here, and the leaf cell path is used
     * both for loading in buildCore and for the final concatenation.
     */
    public void setSpice(String topSubcktName, String cktBusBitCharacters, String cktLeafcellPath,
            String spiceOutputFile, String cktLicFeature) {
        this.spiceFlag = true;
        this.topSubcktName = topSubcktName;
        this.cktBusBitCharacters = BusBitCharacters.valueOf(cktBusBitCharacters);
        this.cktLeafCellPath = cktLeafcellPath;
        this.spiceOutputFile = spiceOutputFile;
        this.cktLicFeature = cktLicFeature;
    }

    public void setLogicalMFF(String lmffOutputPath) {
        this.lmffOutputPath = lmffOutputPath;
    }

    public void setCktHeaderFile(String headerFile) {
        this.cktHeaderFile = headerFile;
    }

    public void setCktFooterFile(String footFile) {
        this.cktFooterFile = footFile;
    }

    public void setGateLevelHeaderFile(String headerFile) {
        this.glnHeaderFile = headerFile;
    }

    public void setGateLevelLibraryHeaderFile(String libHeaderFile) {
        this.glnLibHeaderFile = libHeaderFile;
    }

    public void setGateLevelFooterFile(String footFile) {
        this.glnFooterFile = footFile;
    }

    public void setGateLevel(String topModuleName, String glnBusBitCharacters, String glnLeafcellPath,
            String glnOutputFile, String glnLicFeature) {
        this.gateLevelFlag = true;
        this.topModuleName = topModuleName;
        this.glnBusBitCharacters = BusBitCharacters.valueOf(glnBusBitCharacters);
        this.glnLeafCellPath = glnLeafcellPath;
        this.glnOutputFile = glnOutputFile;
        this.glnLicFeature = glnLicFeature;
    }

    public void setGateLevelLibraryFile(String glnLibFile) {
        this.glnLibFile = glnLibFile;
    }

    public void setCompositeGateModelLibraryFile(String cglnLibFile) {
        this.cgmLibFile = cglnLibFile;
    }

    /**
     * Copies into a HashSet, so duplicate names collapse and list order is lost, e.g. [a, b, a]
     * becomes {a, b}; the output and inout lists below behave the same way.
     */
    public void setGateLevelInputList(List<String> inputList) {
        this.glnInputList = new HashSet<String>(inputList);
    }

    public void setGateLevelOutputList(List<String> outputList) {
        this.glnOutputList = new HashSet<String>(outputList);
    }

    public void setCompositeGateModelInputList(List<String> inputList) {
        this.cgmInputList = new HashSet<String>(inputList);
    }

    public void setCompositeGateModelOutputList(List<String> outputList) {
        this.cgmOutputList = new HashSet<String>(outputList);
    }

    public void setGateLevelInoutList(List<String> inoutList) {
        this.glnInoutList = new HashSet<String>(inoutList);
    }

    public void setCompositeGateModelInoutList(List<String> inoutList) {
        this.cgmInoutList = new HashSet<String>(inoutList);
    }

    /**
     * Supply lists are stored by reference and keep their order and duplicates, unlike the port
     * lists, so later changes to the caller's list are seen at generation.
     */
    public void setGateLevelSupply0List(List<String> supply0List) {
        this.glnSupply0List = supply0List;
    }

    public void setCompositeGateModelSupply0List(List<String> supply0List) {
        this.cgmSupply0List = supply0List;
    }

    public void setGateLevelSupply1List(List<String> supply1List) {
        this.glnSupply1List = supply1List;
    }

    public void setCompositeGateModelSupply1List(List<String> supply1List) {
        this.cgmSupply1List = supply1List;
    }

    public void setCompositeGateModelRemoveUnusedModules(boolean flag) {
        this.removeCGMUnusedModules = flag;
    }

    public String getTermporaryDirectory() {
        return this.tempDir;
    }

    public Database getDatabase() {
        return this.database;
    }

    /**
     * Returns every cell when keepEmptyInstance is true. Otherwise each name must have a
     * subcircuit in the loader, and a missing one raises an Error that ends the run. Empty
     * subcircuits are dropped: with cells {A, B} where B's subcircuit is empty, the result is [A].
     * Order follows the set's iteration order.
     */
    private List<String> removeEmptyCell(Set<String> cells) {
        if (this.keepEmptyInstance)
            return new ArrayList<String>(cells);

        List<String> list = new ArrayList<String>();
        for (String cellName : cells) {
            Subckt subckt = subcktLoader.getSubcktByName(cellName);
            if (subckt == null) {
                throw new Error("Subckt " + cellName + " not found.");
            }
            if (!subckt.isEmpty())
                list.add(cellName);
        }
        return list;
    }

    /**
     * Names in the directory are sorted lexicographically, so files are appended in a repeatable
     * order; only names whose last character is 'v' are included.
     */
    public static void catAllVerilogFiles(String path, OutputStream outStream) throws IOException {
        File file = new File(path);
        String[] files = file.list();
        Arrays.sort(files);
        for (String fileName : files) {
            if (fileName.endsWith("v")) {
                File t = FileUtils.mkfile(path, fileName);
                InputStream in = new FileInputStream(t);
                FileUtils.cat(outStream, in);
                in.close();

            }
        }
    }

    /**
     * Builds the composite netlist using the same overall steps as generateGateLevel, but with the
     * composite loader, replace map, module-name store and extras; a license checkout failure is
     * logged and the step is skipped.
     */
    private void generateCompositeGateModel() throws IOException, TemplateException {
        String licenseServer = main.getLicenseServer();

        FlexlmLicense flexlic;
        try {
            flexlic = new FlexlmLicense(licenseServer, cgmLicFeature);
            flexlic.checkout();
        } catch (FlexlmLicenseError e) {
            Logger.logger.error(e.getMessage());
            return;
        }
        try {
            // Reads the composite module tree that the top block's builder produced during
            // buildCore, so this step cannot run before the build.
            ModuleName topNode = topBlock.getBlockBuilder().getCompositeGateModelTree();
            // The tree is handed to the generator only when removal of unused modules is turned
            // on; otherwise null is passed.
            if (!removeCGMUnusedModules)
                topNode = null;

            VerilogGenerator cvg = new VerilogGenerator(cgmTopModuleName, cgmBusBitCharacters, cgmLeafCellPath,
                    topBlock.getSymbol(), tempDir, cells.keySet(), cgmModuleLoader, cgmOutputFile);
            cvg.setCompositeGateModelData(cgmReplaceMap, cgmReplaceCellPath, topNode, cgmModuleNameStore);
            cvg.setLogMessage(cgmLogMessage);
            cvg.setPinCase(pinCase);

            if (cgmnHeaderFile != null) {
            	File headerOutputFile = processTemplateToTempDir(cgmnHeaderFile);
                cvg.setHeaderFile(headerOutputFile);
            }

            if (cgmFooterFile != null) {
            	File footerOutputFile = processTemplateToTempDir(cgmFooterFile);
                cvg.setFooterFile(footerOutputFile);
            }

            if (cgmLibHeaderFile != null) {
            	File libHeaderFile = processTemplateToTempDir(cgmLibHeaderFile);
                cvg.setLibraryHeaderFile(libHeaderFile);
            }

            // Uses its own flag, separate from the gate-level keepEmptyInstance, which lets the
            // two netlists treat empty instances differently.
            if (keepCompositeEmptyInstance)
                cvg.keepEmptyInstance();
            if (netOrder != null)
                cvg.setNetOrder(netOrder);
            if (cgmLibFile != null)
                cvg.setVerilogLibraryFile(cgmLibFile);
            if (cgmInputList != null) {
                cvg.setInputDeclaration(cgmInputList);
            }
            if (cgmOutputList != null) {
                cvg.setOutputDeclaration(cgmOutputList);
            }
            if (cgmInoutList != null) {
                cvg.setInoutDeclaration(cgmInoutList);
            }
            if (cgmSupply0List != null) {
                cvg.setSupply0(cgmSupply0List);
            }

            if (cgmSupply1List != null) {
                cvg.setSupply1(cgmSupply1List);
            }

            // Main-module and library extras are separate lists, and each is passed only if it was
            // set.
            if (cgmMainExtras != null) {
                cvg.setCompositeGateModuleExtras(cgmMainExtras);
            }
            if (cgmLibExtras != null) {
                cvg.setCompositeGateModuleExtrasInLibrary(cgmLibExtras);
            }

            cvg.generate();
        } finally {
            try {
                flexlic.checkin();
            } catch (FlexlmLicenseError e) {
                Logger.logger.error(e.getMessage());

            }
        }
    }

}
