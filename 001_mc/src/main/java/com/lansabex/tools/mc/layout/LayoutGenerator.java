/*
 * Runs one layout-generation job: setters record which outputs are wanted and where they go, and
 * generate() then performs the whole run in a fixed order. First it creates the temp directory.
 * Next it loads leaf cells, renders the floorplan into XML and builds every cell of the floorplan
 * hierarchy. Then it publishes template variables, optionally runs the top-cell template, and
 * writes each requested output: GDS, LEF, SPICE, gate-level and composite gate-model Verilog, and
 * an XML instance list. Stages share the FreeMarker Configuration, rootModel, the cells map,
 * leafcellLoader and the temp directory, whose per-cell files are concatenated into the outputs.
 * Every output except the XML instance list checks out its license feature first, checks it back
 * in inside a finally block, and is skipped with a logged error when checkout fails.
 */
package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.flexnet.FlexlmLicense;
import com.lansabex.tools.mc.flexnet.FlexlmLicenseError;
import com.lansabex.tools.mc.gds.GDSLeafCellLoader;
import com.lansabex.tools.mc.gds.GDSOutputStream;
import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.io.NullWriter;
import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.layout.exception.FloorplanErrorException;
import com.lansabex.tools.mc.layout.floorplan.Floorplan;
import com.lansabex.tools.mc.layout.floorplan.FloorplanInputSource;
import com.lansabex.tools.mc.layout.floorplan.FloorplanLoader;
import com.lansabex.tools.mc.layout.function.AbstractLayoutFunction;
import com.lansabex.tools.mc.layout.function.Database;
import com.lansabex.tools.mc.layout.layermap.LayerMap;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Constants;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.main.ViewGenerationException;
import com.lansabex.tools.mc.misc.PinCase;
import com.lansabex.tools.mc.spice.LoadSubcktErrorException;
import com.lansabex.tools.mc.spice.SpiceGenerator;
import com.lansabex.tools.mc.spice.SpiceSubcktLoader;
import com.lansabex.tools.mc.spice.SpiceSubcktLoader2;
import com.lansabex.tools.mc.util.BusBitCharacters;
import com.lansabex.tools.mc.util.CommonUtils;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.util.concurrent.exception.RecursivePlacementException;
import com.lansabex.tools.mc.verilog.ModuleName;
import com.lansabex.tools.mc.verilog.VerilogGenerator;
import com.lansabex.tools.mc.verilog.VerilogModuleLoader;
import com.lansabex.tools.mc.verilog.VerilogPrintStream;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModelException;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * One instance covers one run; every option must be set before generate(), because buildCore reads
 * the output flags to decide which loaders and builder settings to create.
 */
public class LayoutGenerator {

	/**
	 * Supplies the FreeMarker Configuration and the license server address used by every output
	 * stage.
	 */
	private Main main;

	/**
	 * Resource name resolved against the package of AbstractLayoutFunction; each entry maps a
	 * template function name to the class implementing it.
	 */
	private static final String FUNCTION_PROPERTIES_FILE = "function.properties";

	// mandatory
	private String floorplanTemplateFile;
	/**
	 * Read only by buildTopCell; setTopCellFile sets it together with topCellFlag.
	 */
	private String topcellFile;
	/**
	 * Created by makeTempDir; holds the rendered floorplan XML, the copied DTD, processed header
	 * and footer templates, and the per-cell files that catCell and generateXMLInstance
	 * concatenate.
	 */
	private String tempDir;
	/**
	 * Taken from main, so the shared variables set here (CELL_LIST, module loaders, leaf cell
	 * sizes) are visible to every template this Configuration loads.
	 */
	private Configuration configuration;
	/**
	 * Null until buildCore assigns it, so getLeafcellLoader, getCell and catLeafCell(Collection,
	 * OutputStream) need buildCore to have run.
	 */
	private GDSLeafCellLoader leafcellLoader;
	private boolean debugEnabled;

	// model
	private Map<Object, Object> rootModel = new HashMap<Object, Object>();
	/**
	 * Assigned in buildCore; the SPICE, Verilog and XML instance stages read its top cell.
	 */
	private Floorplan floorplan;
	/**
	 * Created empty in the constructor; generateGDS writes the cells it lists ahead of the
	 * floorplan cells.
	 */
	private Database database;
	private LayerMap layerMap;

	// option
	private boolean topCellFlag;
	/**
	 * Each output flag is set to true only by its setter and nothing here clears it, so an enabled
	 * output stays enabled for the instance's lifetime.
	 */
	private boolean gdsFlag;
	private boolean lefFlag;
	private boolean spiceFlag;
	private boolean gateLevelFlag;
	private boolean compositeGateModelFlag;

	/**
	 * Set only after the GDS stream has been fully written and closed; a failed checkout or an
	 * exception leaves it false.
	 */
	private boolean gdsDoneFlag;
	private boolean spiceDoneFlag;

	/**
	 * Becomes true only when generateGateLevel finishes vg.generate() without throwing.
	 */
	private boolean gateLevelDoneFlag = false;

	// GDS
	private Set<String> leafcells;
	private String gdsOutputFile;
	
	// xml instance
	private String xmlInstanceOutputFile;

	// LEF
	private String lefOutputFile;
	private String lefTemplateFile;
	/**
	 * Template path to output path; adding the same template twice keeps only the last output
	 * path. Entries are rendered only when LEF output is enabled by setLEF.
	 */
	private Map<String, String> lefExternalTemplateFiles = new HashMap<String, String>();

	// SPICE
	private SpiceSubcktLoader subcktLoader;
	/**
	 * Name given to SpiceGenerator for the top subcircuit.
	 */
	private String topSubcktName;
	private BusBitCharacters cktBusBitCharacters;
	/**
	 * Directory from which buildCore's SpiceSubcktLoader2 reads leaf subcircuits.
	 */
	private String cktLeafCellPath;
	private String spiceOutputFile;
	private String cktHeaderFile;
	private String cktFooterFile;
	/**
	 * Defaults to an empty set so buildCore can always pass it to the leaf cell loader;
	 * setPinNoIndexList replaces it with a copy.
	 */
	private Set<String> pinNoIndexList = new HashSet<String>();

	// Gate-level netlist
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
	 * A null list means generateGateLevel makes no setInputDeclaration call; the same null rule
	 * holds for the output, inout and supply lists below.
	 */
	private Set<String> glnInputList;
	private Set<String> glnOutputList;
	private Set<String> glnInoutList;
	private List<String> glnSupply0List;
	private List<String> glnSupply1List;

	// Composite gate model
	private VerilogModuleLoader cgmModuleLoader;
	private VerilogModuleLoader cgmReplaceModuleLoader;
	private String cgmTopModuleName;
	/**
	 * Passed unchanged both to every CellBuilder and to the composite VerilogGenerator.
	 */
	private Map<String, String> cgmReplaceMap;
	/**
	 * When false, generateCompositeGateModel passes a null module tree to the generator instead of
	 * the tree gathered from the top cell's builder.
	 */
	private boolean removeCGMUnusedModules = false;
	private String cgmOutputFile;
	private String cgmLeafCellPath;
	private String cgmReplaceCellPath;
	private String cgmLibFile;
	private String cgmLibHeaderFile;
	private BusBitCharacters cgmBusBitCharacters;
	private String cgmnHeaderFile;
	private String cgmFooterFile;
	private boolean cgmUniquificationCellName;
	private Set<String> cgmInputList;
	private Set<String> cgmOutputList;
	private Set<String> cgmInoutList;
	private List<String> cgmSupply0List;
	private List<String> cgmSupply1List;
	/**
	 * Extra composite gate model files handed to the generator for the main netlist; null means
	 * none are passed.
	 */
	private List<String> cgmMainExtras;
	private List<String> cgmLibExtras;

	// <sort leafcell by spice converter>
	private Collection<String> netOrder;

	// <leafcell spice3></leafcell>
	private boolean keepSpiceEmptyInstance = false;

	/**
	 * Each keep flag is forwarded both to the CellBuilders in buildCore and to the matching
	 * generator.
	 */
	private boolean keepGlnEmptyInstance = false;

	private boolean keepCompositeEmptyInstance = false;

	// Flexlm license
	private String gdsLicFeature;
	private String lefLicFeature;
	private String cktLicFeature;
	private String glnLicFeature;
	private String cgmLicFeature;
	/**
	 * Features added through addDependLicFeature; only checkLicenses reads them.
	 */
	private List<String> dependLicFeature = new ArrayList<String>();

	/**
	 * Static, so the setting is shared by every LayoutGenerator in the JVM; buildCore reads it
	 * once to choose how the core is built.
	 */
	private static boolean enableMultiThreading = false;

	// Warnings
	private boolean unusedWarning = true;
	/**
	 * All warning switches default to on and are copied onto each Cell or CellBuilder in
	 * buildCore, or, for unusedWarning, checked before floorplan.checkUnused.
	 */
	private boolean lvsWarning = true;
	private boolean xdecWarning = true;
	private boolean changeWarning = true;

	// Netlist case sensitive
	private PinCase pinCase = PinCase.DEFAULT;

	// generated cells
	private String leafCellPath;
	/**
	 * One map shared by every CellBuilder and then by the composite VerilogGenerator, so names
	 * recorded while cells build are what the generator sees.
	 */
	private Map<String, ModuleName> cgmModuleNameStore = new HashMap<String, ModuleName>(); // for cgm
	/**
	 * Cell name to Cell for every node of the floorplan's top cell, filled in buildCore. Its keys
	 * name the per-cell temp files and are removed from the leaf cell list.
	 */
	private Map<String, Cell> cells = new HashMap<String, Cell>();

	/**
	 * @return the cells
	 */
	public Map<String, Cell> getCells() {
		// Returns the live map, not a copy; changes made through it affect later stages.
		return cells;
	}

	/**
	 * When true, a Verilog module loader is created even though a library file is configured;
	 * cglnReadLeafCell does the same for the composite model.
	 */
	private boolean glnReadLeafCell = false;
	private boolean cglnReadLeafCell = false;
	private boolean cgmWarningMissingPort = false;
	/**
	 * Forwarded as is to the leaf cell loader in buildCore.
	 */
	private Map<String, Map<String, List<String>>> preferPinEdges;
	private String glnLogMessage;
	private String cgmLogMessage;
	/**
	 * Enables publishing NUMBER_OF_LEAF_CELL_IN_USE in makeVariables.
	 */
	private boolean leafcellCounter;
	/**
	 * Handed to SpiceSubcktLoader2 when SPICE output is enabled.
	 */
	private Map<String, String> spice2layout = new HashMap<String, String>();
	private String antennaPath;
	/**
	 * When true, buildCore reads floorplanTemplateFile directly as floorplan XML and skips
	 * template processing.
	 */
	private boolean mffFlag;
	private boolean xmlInstanceFlag;
	/**
	 * The three internal port values are stored only for buildCore to pass to the leaf cell
	 * loader.
	 */
	private BigDecimal internalPortX;
	private BigDecimal internalPortHeight;
	private BigDecimal internalPortWidth;
	/**
	 * Forwarded to the leaf cell loader in buildCore.
	 */
	private Map<String, List<String>> baseNameEndsWithNumber;
	private String glnAddinVerilogCode;
	private String cgmAddinVerilogCode;

	public void setAntennaPath(String antennaPath) {
		this.antennaPath = antennaPath;
	}

	/**
	 * Passed to SpiceGenerator.setReverseBusOrder.
	 */
	private boolean spiceReverseBusOrder = false;

	/**
	 * Arguments arrive as width, height, x, and the same order is used when buildCore forwards
	 * them to the leaf cell loader.
	 */
	public void setInternalPort(BigDecimal width, BigDecimal height, BigDecimal x){
		internalPortWidth = width;
		internalPortHeight = height;
		internalPortX = x;
	}

	/**
	 * @param spiceReverseBusOrder the spiceReverseBusOrder to set
	 */
	public void setSpiceReverseBusOrder(boolean spiceReverseBusOrder) {
		this.spiceReverseBusOrder = spiceReverseBusOrder;
	}

	public void setBaseNameEndsWithNumber(
			Map<String, List<String>> baseNameEndsWithNumber) {
		this.baseNameEndsWithNumber = baseNameEndsWithNumber;
	}

	/**
	 * @return the mffFlag
	 */
	public boolean isMffFlag() {
		return mffFlag;
	}

	public void setMffFlag(boolean mffFlag) {
		this.mffFlag = mffFlag;
	}

	/**
	 * Builds the LayerMap from its file immediately, so the same map object later reaches the leaf
	 * cell loader and every CellBuilder; no output is enabled until a setter is called.
	 */
	public LayoutGenerator(Main main, String floorplanTemplateFile,
			String leafCellPath, String layerMapFile, String tmpdir)
			throws IOException {
		this.main = main;
		this.floorplanTemplateFile = floorplanTemplateFile;
		this.tempDir = tmpdir;
		this.layerMap = new LayerMap(layerMapFile);
		this.leafCellPath = leafCellPath;
		this.configuration = main.getConfiguration();
		this.database = new Database();
	}

	/**
	 * @param map the spice2layout to set
	 */
	public void setSpice2Layout(Map<String, String> map) {
		this.spice2layout = map;
	}

	/**
	 * @param preferPinEdges the preferPinEdges to set
	 */
	public void setPreferPinEdges(Map<String, Map<String, List<String>>> preferPinEdges) {
		this.preferPinEdges = preferPinEdges;
	}

	/**
	 * Static switch affecting every instance; it must be set before generate() to take effect for
	 * that run.
	 */
	public static void enableMultiThreading() {
		enableMultiThreading = true;
	}

	public static void disableMultiThreading() {
		enableMultiThreading = false;
	}

	public static boolean isMultiThreadingEnabled() {
		return enableMultiThreading;
	}

	public GDSLeafCellLoader getLeafcellLoader() {
		return leafcellLoader;
	}

	/**
	 * @return the layerMap
	 */
	public LayerMap getLayerMap() {
		return layerMap;
	}

	public void enableDebug() {
		debugEnabled = true;
	}

	public boolean isGdsDone() {
		return gdsDoneFlag;
	}

	public boolean isSpiceDone() {
		return spiceDoneFlag;
	}

	public boolean isGateLevelDone() {
		return gateLevelDoneFlag;
	}

	/**
	 * Loads function.properties and, for each entry, instantiates the named class through its
	 * public (String, LayoutGenerator) constructor, passing the entry key and this generator. The
	 * result is stored in rootModel under the key so templates can call it by that name. The class
	 * must extend AbstractLayoutFunction. Every reflective or I/O failure is rethrown as
	 * ViewGenerationException.
	 */
	private void initLayoutFunction() throws ViewGenerationException {
		try {
			Properties prop = new Properties();
			prop.load(AbstractLayoutFunction.class.getResourceAsStream(FUNCTION_PROPERTIES_FILE));
			for (Map.Entry<Object, Object> entry : prop.entrySet()) {
				String fName = (String) entry.getKey();
				Class<?> clazz = Class.forName((String) entry.getValue());
				Constructor<?> constructor = clazz.getConstructor(String.class, LayoutGenerator.class);
				AbstractLayoutFunction function = (AbstractLayoutFunction) constructor.newInstance(fName, this);
				// Property keys are unique, so each function name maps to exactly one instance.
				rootModel.put(fName, function);
			}
		} catch (IOException e) {
			throw new ViewGenerationException(e);
		} catch (ClassNotFoundException e) {
			throw new ViewGenerationException(e);
		} catch (InstantiationException e) {
			throw new ViewGenerationException(e);
		} catch (IllegalAccessException e) {
			throw new ViewGenerationException(e);
		} catch (SecurityException e) {
			throw new ViewGenerationException(e);
		} catch (NoSuchMethodException e) {
			throw new ViewGenerationException(e);
		} catch (IllegalArgumentException e) {
			throw new ViewGenerationException(e);
		} catch (InvocationTargetException e) {
			throw new ViewGenerationException(e);
		}
	}

	public void addDependLicFeature(String licFeature) {
		dependLicFeature.add(licFeature);
	}

	/**
	 * Gathers the feature of each enabled output plus the added dependent features and checks each
	 * out from main's license server. A feature whose checkout throws FlexlmLicenseError is passed
	 * over and the loop goes on with the next.
	 */
	private void checkLicenses() {
		List<String> features = new ArrayList<String>();
		if (gdsFlag) features.add(gdsLicFeature);
		if (spiceFlag) features.add(cktLicFeature);
		if (gateLevelFlag) features.add(glnLicFeature);
		if (lefFlag) features.add(lefLicFeature);
		if (compositeGateModelFlag) features.add(cgmLicFeature);
		for (String licFeature : dependLicFeature) features.add(licFeature);
		List<FlexlmLicense> lics = new ArrayList<FlexlmLicense>();
		String licenseServer = main.getLicenseServer();
		for (String feature : features) {
			try {
				FlexlmLicense flexlic = new FlexlmLicense(licenseServer, feature);
				flexlic.checkout();
				lics.add(flexlic);
			} catch (FlexlmLicenseError e) {
			}
		}
	}

	/**
	 * Single entry point for a run. TemplateException and SAXException propagate as declared; the
	 * other checked exceptions from the stages are wrapped in ViewGenerationException.
	 */
	public void generate() throws TemplateException, SAXException,
			ViewGenerationException {
		try {
			long startTime = System.currentTimeMillis();
			String datetime = CommonUtils.currentTime();
			Logger.logger.debug("Start generating layout");
			Logger.logger.debug("Start time: " + datetime);
			makeTempDir();
			// Must precede makeVariables, because makeVariables reads the cells map and
			// leafcellLoader that buildCore fills.
			buildCore();
			makeVariables();
			// Runs after makeVariables so the top-cell template sees the shared variables, and
			// before any output stage.
			if (topCellFlag) buildTopCell();
			if (gdsFlag) generateGDS();
			if (lefFlag) generateLEF();
			if (spiceFlag) generateSpice();
			if (gateLevelFlag) generateGateLevel();
			if (compositeGateModelFlag) generateCompositeGateModel();
			if (xmlInstanceFlag) generateXMLInstance();
			long elapseTime = System.currentTimeMillis() - startTime;
			// Milliseconds divided by 1000.0 give seconds with a fraction; for example 2500 ms
			// logs as 2.5 s.
			Logger.logger.debug("Total execution time: " + (elapseTime / 1000.0) + " s");
			datetime = CommonUtils.currentTime();
			Logger.logger.debug("Finish time: " + datetime);
		} catch (IOException e) {
			throw new ViewGenerationException(e);
		} catch (FloorplanErrorException e) {
			throw new ViewGenerationException(e);
		} catch (RecursivePlacementException e) {
			throw new ViewGenerationException(e);
		} catch (InterruptedException e) {
			throw new ViewGenerationException(e);
		} catch (LoadSubcktErrorException e) {
			throw new ViewGenerationException(e);
		} catch (ParseException e) {
			throw new ViewGenerationException(e);
		}
	}

	/**
	 * Publishes CELL_LIST (sorted names of built cells) and LEAF_CELL_LIST (sorted leaf cells not
	 * also built here). It adds "<cell>_width" and "<cell>_height" for every cell the loader
	 * knows, so a leaf cell named INV yields INV_width and INV_height. With leafcellCounter set it
	 * also adds NUMBER_OF_LEAF_CELL_IN_USE from the top cell's count.
	 */
	private void makeVariables() throws ViewGenerationException {
		try {
			List<String> cellList = new ArrayList<String>(cells.keySet());
			Collections.sort(cellList);
			configuration.setSharedVariable("CELL_LIST", cellList);
			// Stored in the field as well as published, computed after buildCore has filled cells.
			leafcells = getLeafCells();
			List<String> leafCellList = new ArrayList<String>(leafcells);
			Collections.sort(leafCellList);
			configuration.setSharedVariable("LEAF_CELL_LIST", leafCellList);
			// Iterates the loader's full list, so cells that are also built still get size
			// variables.
			for (String cell : leafcellLoader.getLeafCells()) {
				LeafCell lc = leafcellLoader.getCellByName(cell);
				configuration.setSharedVariable(cell + "_width", lc.width());
				configuration.setSharedVariable(cell + "_height", lc.height());
			}
			if (leafcellCounter) {
				Cell core = floorplan.getTopCell();
				// Counts only true leaf cells, the same set as LEAF_CELL_LIST, and the entry set
				// is published as is.
				Counter<String> counter = core.countLeafcell(getLeafCells());
				Set<Map.Entry<String, Integer>> s = counter.entrySet();
				configuration.setSharedVariable("NUMBER_OF_LEAF_CELL_IN_USE", s);
			}
		} catch (TemplateModelException e) {
			throw new ViewGenerationException(e);
		}
	}

	/**
	 * Copies the loader's names into a new set before removing built cell names, so the loader's
	 * own collection is untouched. For example, loader {A, B, C} with built cells {B, TOP} gives
	 * {A, C}.
	 */
	private Set<String> getLeafCells() {
		Set<String> leafcellList = new HashSet<String>(leafcellLoader.getLeafCells());
		leafcellList.removeAll(cells.keySet());
		return leafcellList;
	}

	/**
	 * mkdirs also creates missing parents; an existing directory is left as is and the result is
	 * not checked.
	 */
	private void makeTempDir() {
		File tmp = new File(tempDir);
		tmp.mkdirs();
	}

	/**
	 * Renders the floorplan template with rootModel into an .xml file in tempDir named after the
	 * template's base name. rootModel has no entries at this point of generate(), because
	 * initLayoutFunction fills it only later in buildTopCell, so layout functions are not
	 * available to the floorplan template.
	 */
	private FloorplanInputSource getFloorplanInputSource()
			throws TemplateException, IOException {
		Template template = configuration.getTemplate(floorplanTemplateFile);
		File f = new File(floorplanTemplateFile);
		File floorplanFile = FileUtils.mkfile(tempDir, f.getName(), "xml");
        Writer out = new FileWriter(floorplanFile);
        out = new BufferedWriter(out);
        template.process(rootModel, out);
        // Closing flushes the BufferedWriter; the XML file is complete only after this, before
        // FloorplanInputSource wraps it.
        out.close();
        FloorplanInputSource input = new FloorplanInputSource(floorplanFile);
        return input;
	}

	/**
	 * Renders a header or footer template into a .tmp file in tempDir named after the template's
	 * base name and returns that file for a netlist generator to use.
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
	 * Copies the bundled layout.dtd into tempDir and returns that file's URL. buildCore sets it as
	 * the input's system id, giving the XML parser a base from which the DTD reference resolves.
	 */
	private String getFloorplanXMLSystemId() throws IOException {
		File dtdFile = FileUtils.mkfile(tempDir, "layout.dtd");
		FileOutputStream dtd = new FileOutputStream(dtdFile);
		FileUtils.cat(dtd, LayoutGenerator.class.getResourceAsStream("layout.dtd"));
		dtd.close();
		Logger.logger.debug("DTD " + dtdFile.getAbsolutePath());
		String systemIdURL = dtdFile.toURI().toURL().toString();
		Logger.logger.debug("DTD URL " + systemIdURL);
		return systemIdURL;
	}

	/**
	 * Configures the leaf cell loader, loads and validates the floorplan, and records every node
	 * of the top cell. It creates the netlist loaders for the enabled outputs, gives each cell a
	 * CellBuilder configured from the same flags, and builds the hierarchy from the top cell.
	 */
	private void buildCore() throws FloorplanErrorException,
			RecursivePlacementException, InterruptedException, IOException,
			TemplateException, SAXException, ParseException {
		// Every loader setting below is applied before any cell is built, so all builders see the
		// same configuration.
		leafcellLoader = GDSLeafCellLoader.getInstance(leafCellPath, layerMap);
		leafcellLoader.setAntennaPath(antennaPath);
		leafcellLoader.setPinNoIndexList(pinNoIndexList);
		leafcellLoader.setPreferPinEdges(preferPinEdges);
		leafcellLoader.setInternalPort(internalPortWidth, internalPortHeight, internalPortX);
		leafcellLoader.setBaseNameEndsWithNumber(baseNameEndsWithNumber);
		FloorplanInputSource input;
		// With mffFlag the template path is treated as ready XML; otherwise it is rendered first.
		// Either way the DTD system id is attached afterwards.
		if (mffFlag) {
			File f = new File(floorplanTemplateFile);
			input = new FloorplanInputSource(f);
		}
		else {
			input = getFloorplanInputSource();
		}
		String systemId = getFloorplanXMLSystemId();
		input.setSystemId(systemId);
		floorplan = FloorplanLoader.loadFloorplan(input);
		// Cycles are checked before anything else uses the hierarchy, and checkUnused runs only
		// when unused warnings are on.
		floorplan.checkCycles();
		if (unusedWarning) floorplan.checkUnused();
		Cell core = floorplan.getTopCell();
		List<Cell> listCells = core.nodes();
		for (Cell cell : listCells) {
			cells.put(cell.getName(), cell);
		}
		// The SPICE loader exists only when SPICE output is enabled, so subcktLoader stays null
		// otherwise.
		if (spiceFlag) {
			subcktLoader = new SpiceSubcktLoader2(cktLeafCellPath);
			((SpiceSubcktLoader2)subcktLoader).setSpice2Layout(spice2layout);
		}
		// A leaf module loader is made when no library file is set or when leaf reading is forced;
		// its second argument is true only without a library file. With a library file and no
		// forced reading, verilogModuleLoader stays null and the builders receive null.
		if (gateLevelFlag && (glnLibFile == null || glnReadLeafCell)) {
			verilogModuleLoader = new VerilogModuleLoader(glnLeafCellPath, glnLibFile == null);
			configuration.setSharedVariable("GLN_MODULE_LOADER", verilogModuleLoader);
		}
		if (compositeGateModelFlag) {
			if (cgmLibFile == null || cglnReadLeafCell) {
				cgmModuleLoader = new VerilogModuleLoader(cgmLeafCellPath, cgmLibFile == null);
				configuration.setSharedVariable("CGM_MODULE_LOADER", cgmModuleLoader);
			}
			// The replacement loader depends only on cgmReplaceCellPath being set, not on the
			// library file condition above.
			if (cgmReplaceCellPath != null) {
				cgmReplaceModuleLoader = new VerilogModuleLoader(cgmReplaceCellPath, cgmLibFile == null);
			}
		}
		// Every cell receives the same loader, layer map and warning settings, and its builder's
		// output switches mirror this generator's flags.
		for (Cell cell : cells.values()) {
			cell.setLeafcellLoader(leafcellLoader);
			CellBuilder cb = new CellBuilder.Builder(cell, tempDir, debugEnabled)
			.gds(gdsFlag)
			.spice(spiceFlag)
			.gateLevel(gateLevelFlag)
			.compositeGateLevel(compositeGateModelFlag)
			.xmlInstance(xmlInstanceFlag)
			.build();
			cell.setXdecWarning(xdecWarning);
			cell.setChangeWarning(changeWarning);
			cb.setLvsWarning(lvsWarning);
			cb.setLayerMap(layerMap);
			cell.setCellBuilder(cb);
			if (spiceFlag) {
				cb.setSubcktLoader(subcktLoader);
				cb.keepSpiceEmptyInstance(keepSpiceEmptyInstance);
			}
			if (gateLevelFlag) {
				cb.setVerilogModuleLoader(verilogModuleLoader);
				cb.keepGlnEmptyInstance(keepGlnEmptyInstance);
			}
			if (compositeGateModelFlag) {
				// Checked because cgmModuleLoader is created only under the library condition
				// above; the builder is still given the possibly null loader.
				if (cgmModuleLoader != null) {
					cgmModuleLoader.setCompositeWarningMissingPort(cgmWarningMissingPort);
				}
				cb.setCompositeVerilogModuleLoader(cgmModuleLoader);
				cb.setCompositeReplaceModuleLoader(cgmReplaceModuleLoader);
				cb.setCompositeReplaceMap(cgmReplaceMap);
				cb.keepCompositeEmptyInstance(keepCompositeEmptyInstance);
				cb.setCompositeModuleNameStore(cgmModuleNameStore);
			}
		}
		// The static switch picks core.build() or core.build(1); it is read once here per run.
		if (enableMultiThreading) {
			core.build();
		} else {
			core.build(1);
		}
	}

	/**
	 * Registers the layout functions in rootModel and then renders topcellFile into a NullWriter,
	 * so the run matters for what its function calls do rather than for any text.
	 */
	private void buildTopCell() throws IOException, TemplateException,
			ViewGenerationException {
		initLayoutFunction();
		Template template = configuration.getTemplate(topcellFile);
		Writer out = new NullWriter();
		template.process(rootModel, out);
	}

	/**
	 * Concatenates path/<cell>.<ext> for each name in iteration order onto outStream; a missing
	 * file raises an IOException, which ends the run.
	 */
	public static void catCell(Collection<String> cells, String path, OutputStream outStream, String fileExtension) throws IOException {
		for (String cell : cells) {
			File file = FileUtils.mkfile(path, cell, fileExtension);
			InputStream in = new FileInputStream(file);
			FileUtils.cat(outStream, in);
			in.close();
		}
	}

	/**
	 * Like catCell but reads each file through the default InputStreamFactory and, when eol is
	 * true, writes a newline after each file's content.
	 */
	public static void catLeafCell(Collection<String> cells, String path,
			OutputStream outStream, String fileExtension, boolean eol)
			throws IOException {
		for (String cell : cells) {
			File file = FileUtils.mkfile(path, cell, fileExtension);
			InputStream in = InputStreamFactory.getDefault().getInputStream(file);
			FileUtils.cat(outStream, in);
			if (eol) outStream.write('\n');
			in.close();
		}
	}

	/**
	 * Streams each named cell's data from the leaf cell loader rather than from files; usable only
	 * after buildCore.
	 */
	public void catLeafCell(Collection<String> cells, OutputStream outStream) throws IOException {
		for (String cell : cells) {
			InputStream in = leafcellLoader.getCellDataStream(cell);
			FileUtils.cat(outStream, in);
			in.close();
		}
	}

	/**
	 * Writes one GDS library: header, BGNLIB, units, then the database's cells, then every built
	 * cell from tempDir, then the leaf cells the loader reports as referenced, and finally ENDLIB.
	 */
	private void generateGDS() throws IOException {
		String licenseServer = main.getLicenseServer();
		FlexlmLicense flexlic;
		try {
			flexlic = new FlexlmLicense(licenseServer, gdsLicFeature);
			flexlic.checkout();
		} catch (FlexlmLicenseError e) {
			Logger.logger.error(e.getMessage());
			// Returning here leaves gdsDoneFlag false and writes no file.
			return;
		}
		try {
			OutputStream out = FileUtils.newFileOutputStream(gdsOutputFile);
			OutputStream buf = new BufferedOutputStream(out);
			GDSOutputStream gdsStream = new GDSOutputStream(buf);
			gdsStream.writeHeader();
			// Every ".gds" in the file name becomes ".db": "/out/chip.gds" gives library name
			// "chip.db", and a name without ".gds" is used unchanged.
			String db = new File(gdsOutputFile).getName().replace(".gds", ".db");
			gdsStream.writeBgnlib(db);
			gdsStream.writeUnits(Constants.USER_UNIT.doubleValue(), Constants.DATABASE_UNIT.doubleValue());
			Set<String> topcells = database.getCells();
			// Database cells come first, then built cells; both are read from tempDir as
			// <name>.gds.
			catCell(topcells, tempDir, gdsStream, "gds");
			catCell(cells.keySet(), tempDir, gdsStream, "gds");
			Set<String> leafcells = leafcellLoader.getReferences();
			catLeafCell(leafcells, gdsStream);
			gdsStream.writeEndlib();
			gdsStream.close();
		} finally {
			try {
				flexlic.checkin();
			} catch (FlexlmLicenseError e) {
				Logger.logger.error(e.getMessage());
			}
		}
		// Reached only when writing and check-in code completed without an exception escaping.
		gdsDoneFlag = true;
	}

	/**
	 * Wraps each cell's .ins file from tempDir, in the order returned by postnodes, inside one
	 * <layout> root element under an XML declaration. This stage checks out no license.
	 */
	private void generateXMLInstance() throws IOException {
		OutputStream out = FileUtils.newFileOutputStream(xmlInstanceOutputFile);
		PrintStream ps = new PrintStream(out);
		ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		ps.println("<layout>");
		Cell core = floorplan.getTopCell();
		List<Cell> list = core.postnodes();
		for (Cell cell : list) {
			File file = FileUtils.mkfile(tempDir, cell.getName(), "ins");
			InputStream in = new FileInputStream(file);
			FileUtils.cat(ps, in);
			in.close();
		}
		ps.println("</layout>");
		ps.close();
	}

	/**
	 * Renders the main LEF template and then each external LEF template, all against rootModel,
	 * while holding the LEF license feature. Timing is logged only when the stage completes.
	 */
	private void generateLEF() throws IOException, TemplateException {
		long startTime = System.currentTimeMillis();
		Logger.logger.info("Generating LEF ...");
		Logger.logger.debug("Start time: " + CommonUtils.currentTime() + ".");

		String licenseServer = main.getLicenseServer();
		FlexlmLicense flexlic;
		try {
			flexlic = new FlexlmLicense(licenseServer, lefLicFeature);
			flexlic.checkout();
		} catch (FlexlmLicenseError e) {
			Logger.logger.error(e.getMessage());
			return;
		}

		try {
			Template template = configuration.getTemplate(lefTemplateFile);
			Writer out = FileUtils.newFileWriter(lefOutputFile);
			template.process(rootModel, out);
	        out.close();
	        
	        // HashMap iteration gives no fixed order for the external outputs; each one reuses the
	        // same rootModel.
	        for (String tplFile : lefExternalTemplateFiles.keySet()) {
	        	String outFile = lefExternalTemplateFiles.get(tplFile);
	        	template = configuration.getTemplate(tplFile);
				out = FileUtils.newFileWriter(outFile);
				template.process(rootModel, out);
		        out.close();
	        }
		} finally {
			try {
				flexlic.checkin();
			} catch (FlexlmLicenseError e) {
				Logger.logger.error(e.getMessage());
			}
		}

		long elapseTime = System.currentTimeMillis() - startTime;
		Logger.logger.debug("Total execution time: " + (elapseTime / 1000.0)
				+ " s");
		Logger.logger.debug("Finish time: " + CommonUtils.currentTime() + ".");
	}

	/**
	 * Configures a SpiceGenerator with the top cell's leaf cell, the built cell names and the
	 * subcircuit loader, then generates the netlist. Header and footer templates are rendered into
	 * tempDir first so the generator receives plain files.
	 */
	private void generateSpice() throws IOException, TemplateException,
			LoadSubcktErrorException, ParseException {
		String licenseServer = main.getLicenseServer();
		FlexlmLicense flexlic;
		try {
			flexlic = new FlexlmLicense(licenseServer, cktLicFeature);
			flexlic.checkout();
		} catch (FlexlmLicenseError e) {
			Logger.logger.error(e.getMessage());
			return;
		}
		try {
			LeafCell coreLeafCell = floorplan.getTopCell().getLeafCell();
			SpiceGenerator sg = new SpiceGenerator(topSubcktName, cktBusBitCharacters, coreLeafCell,
					tempDir, cells.keySet(), subcktLoader, spiceOutputFile);
			sg.setPinCase(this.pinCase);
			sg.setReverseBusOrder(spiceReverseBusOrder);
			if (cktHeaderFile != null) {
				File headerOutputFile = processTemplateToTempDir(cktHeaderFile);
				sg.setHeaderFile(headerOutputFile);
			}
			if (cktFooterFile != null) {
				File footerOutputFile = processTemplateToTempDir(cktFooterFile);
				sg.setFooterFile(footerOutputFile);
			}
			// The generator is told to keep empty instances only when keepSpiceEmptyInstance was
			// requested; netOrder is passed only when set.
			if (keepSpiceEmptyInstance) sg.keepEmptyInstance();
			if (netOrder != null) sg.setNetOrder(netOrder);
			sg.generate();
		} finally {
			try {
				flexlic.checkin();
			} catch (FlexlmLicenseError e) {
				Logger.logger.error(e.getMessage());
			}
		}
	}

	public void setNetOrder(Collection<String> netOrder) {
		this.netOrder = netOrder;
	}

	/**
	 * Keep root cell empty instance <br>
	 * <code>&lt;leafcell spice3&gt;</code>
	 */
	public void keepSpiceEmptyInstance() {
		this.keepSpiceEmptyInstance = true;
	}

	public void keepCompositeEmptyInstance() {
		this.keepCompositeEmptyInstance = true;
	}

	public void keepGlnEmptyInstance() {
		this.keepGlnEmptyInstance = true;
	}

	public void setGLNLogMessage(String glnLogMessage) {
		this.glnLogMessage = glnLogMessage;
	}

	public void setCGMLogMessage(String cgmLogMessage) {
		this.cgmLogMessage = cgmLogMessage;
	}

	/**
	 * @param glnAddinVerilogCode the glnAddinVerilogCode to set
	 */
	public void setGLNAddinVerilogCode(String glnAddinVerilogCode) {
		this.glnAddinVerilogCode = glnAddinVerilogCode;
	}

	/**
	 * @param cgmAddinVerilogCode the cgmAddinVerilogCode to set
	 */
	public void setCGMAddinVerilogCode(String cgmAddinVerilogCode) {
		this.cgmAddinVerilogCode = cgmAddinVerilogCode;
	}

	/**
	 * Builds the gate-level Verilog netlist the same way as the SPICE one. The optional header,
	 * footer, library header, library file and port and supply lists are passed only when set.
	 * verilogModuleLoader may be null when a library file is configured without forced leaf
	 * reading.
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
			LeafCell coreLeafCell = floorplan.getTopCell().getLeafCell();
			VerilogGenerator vg = new VerilogGenerator(topModuleName, glnBusBitCharacters,
					glnLeafCellPath, coreLeafCell, tempDir, cells.keySet(), verilogModuleLoader, glnOutputFile);
			vg.setLogMessage(glnLogMessage);
			vg.setPinCase(this.pinCase);
			vg.setAddInVerilogCode(this.glnAddinVerilogCode);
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
			if (keepGlnEmptyInstance) vg.keepEmptyInstance();
			if (netOrder != null) vg.setNetOrder(netOrder);
			if (glnLibFile != null) vg.setVerilogLibraryFile(glnLibFile);
			if (glnInputList != null) vg.setInputDeclaration(glnInputList);
			if (glnOutputList != null) vg.setOutputDeclaration(glnOutputList);
			if (glnInoutList != null) vg.setInoutDeclaration(glnInoutList);
			if (glnSupply0List != null) vg.setSupply0(glnSupply0List);
			if (glnSupply1List != null) vg.setSupply1(glnSupply1List);
			vg.generate();
		} finally {
			try {
				flexlic.checkin();
			} catch (FlexlmLicenseError e) {
				Logger.logger.error(e.getMessage());
			}
		}
		gateLevelDoneFlag = true;
	}

	/**
	 * Builds the composite gate-model netlist with its own settings. It adds the replacement map,
	 * replacement cell path, module name store and optional extra module files, and the module
	 * tree is passed only when unused modules are to be removed.
	 */
	private void generateCompositeGateModel() throws IOException,
			TemplateException {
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
			LeafCell coreLeafCell = floorplan.getTopCell().getLeafCell();
			// Read from the top cell's builder after the build, so it reflects what buildCore
			// produced.
			ModuleName topNode = floorplan.getTopCell().getCellBuilder().getCompositeGateModelTree();
			if (!removeCGMUnusedModules) {
				topNode = null;
			}
			VerilogGenerator cvg = new VerilogGenerator(cgmTopModuleName, cgmBusBitCharacters,
					cgmLeafCellPath, coreLeafCell, tempDir, cells.keySet(), cgmModuleLoader, cgmOutputFile);
			cvg.setCompositeGateModelData(cgmReplaceMap, cgmReplaceCellPath, topNode, cgmModuleNameStore);
			cvg.setLogMessage(cgmLogMessage);
			cvg.setPinCase(this.pinCase);
			cvg.setAddInVerilogCode(this.cgmAddinVerilogCode);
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
			if (keepCompositeEmptyInstance) cvg.keepEmptyInstance();
			if (netOrder != null) cvg.setNetOrder(netOrder);
			if (cgmLibFile != null) cvg.setVerilogLibraryFile(cgmLibFile);
			if (cgmInputList != null) cvg.setInputDeclaration(cgmInputList);
			if (cgmOutputList != null) cvg.setOutputDeclaration(cgmOutputList);
			if (cgmInoutList != null) cvg.setInoutDeclaration(cgmInoutList);
			if (cgmSupply0List != null) cvg.setSupply0(cgmSupply0List);
			if (cgmSupply1List != null) cvg.setSupply1(cgmSupply1List);
			if (cgmMainExtras != null) cvg.setCompositeGateModuleExtras(cgmMainExtras);
			if (cgmLibExtras != null) cvg.setCompositeGateModuleExtrasInLibrary(cgmLibExtras);
			cvg.generate();
		} finally {
			try {
				flexlic.checkin();
			} catch (FlexlmLicenseError e) {
				Logger.logger.error(e.getMessage());
			}
		}
	}

	/**
	 * Supplying a top-cell template is the only way to make generate() run buildTopCell.
	 */
	public void setTopCellFile(String topCellFile) {
		this.topCellFlag = true;
		this.topcellFile = topCellFile;
	}

	/**
	 * Enables GDS output; the license feature is checked out when generateGDS runs.
	 */
	public void setGds(String gdsOutputFile, String gdsLicFeature) {
		this.gdsFlag = true;
		this.gdsOutputFile = gdsOutputFile;
		this.gdsLicFeature = gdsLicFeature;
	}
	
	/**
	 * Enables the XML instance list, written after all other outputs.
	 */
	public void setXMLInstance(String xmlInstanceOutputFile) {
		this.xmlInstanceFlag = true;
		this.xmlInstanceOutputFile = xmlInstanceOutputFile;
	}

	public void setLEF(String lefTemplateFile, String lefOutputFile,
			String lefLicFeature) {
		this.lefFlag = true;
		this.lefTemplateFile = lefTemplateFile;
		this.lefOutputFile = lefOutputFile;
		this.lefLicFeature = lefLicFeature;
	}

	/**
	 * Only records the pair; nothing is rendered unless setLEF has also enabled LEF output.
	 */
	public void addExternalLEF(String lefExternalTemplateFile,
			String lefExternalOutputFile) {
		lefExternalTemplateFiles.put(lefExternalTemplateFile, lefExternalOutputFile);
	}

	/**
	 * Enables SPICE output and converts the bus bit characters with BusBitCharacters.valueOf at
	 * call time.
	 */
	public void setSpice(String topSubcktName, String cktBusBitCharacters,
			String cktLeafcellPath, String spiceOutputFile,
			String cktLicFeature) {
		this.spiceFlag = true;
		this.topSubcktName = topSubcktName;
		this.cktBusBitCharacters = BusBitCharacters.valueOf(cktBusBitCharacters);
		this.cktLeafCellPath = cktLeafcellPath;
		this.spiceOutputFile = spiceOutputFile;
		this.cktLicFeature = cktLicFeature;
	}

	/**
	 * Upper-cases the input before lookup, so "lower" selects PinCase.valueOf("LOWER").
	 */
	public void setNetlistPinCase(String value) {
		this.pinCase = PinCase.valueOf(value.toUpperCase());
	}

	/**
	 * Copies into a HashSet, so duplicate pin names collapse to one entry.
	 */
	public void setPinNoIndexList(List<String> pinNoIndexList) {
		this.pinNoIndexList = new HashSet<String>(pinNoIndexList);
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

	public void setCompositeGateModelHeaderFile(String headerFile) {
		this.cgmnHeaderFile = headerFile;
	}

	public void setGateLevelLibraryHeaderFile(String libHeaderFile) {
		this.glnLibHeaderFile = libHeaderFile;
	}

	public void setCompositeGateModelLibraryHeaderFile(String libHeaderFile) {
		this.cgmLibHeaderFile = libHeaderFile;
	}

	public void setGateLevelFooterFile(String footFile) {
		this.glnFooterFile = footFile;
	}

	public void setCompositeGateModelFooterFile(String footFile) {
		this.cgmFooterFile = footFile;
	}

	public void setGateLevel(String topModuleName, String glnBusBitCharacters,
			String glnLeafcellPath, String glnOutputFile, String glnLicFeature) {
		this.gateLevelFlag = true;
		this.topModuleName = topModuleName;
		this.glnBusBitCharacters = BusBitCharacters.valueOf(glnBusBitCharacters);
		this.glnLeafCellPath = glnLeafcellPath;
		this.glnOutputFile = glnOutputFile;
		this.glnLicFeature = glnLicFeature;
	}

	public void setCompositeGateModel(String topModuleName,
			String cgmBusBitCharacters, String cgmLeafcellPath,
			String cgmReplaceCellPath, Map<String, String> cgmReplaceMap,
			String cgmOutputFile, String cgmLicFeature) {
		this.compositeGateModelFlag = true;
		this.cgmTopModuleName = topModuleName;
		this.cgmBusBitCharacters = BusBitCharacters.valueOf(cgmBusBitCharacters);
		this.cgmLeafCellPath = cgmLeafcellPath;
		this.cgmReplaceCellPath = cgmReplaceCellPath;
		this.cgmOutputFile = cgmOutputFile;
		this.cgmLicFeature = cgmLicFeature;
		this.cgmReplaceMap = cgmReplaceMap;
	}

	public void setGateLevelLibraryFile(String glnLibFile) {
		this.glnLibFile = glnLibFile;
	}

	public void setCompositeGateModelLibraryFile(String cglnLibFile) {
		this.cgmLibFile = cglnLibFile;
	}

	/**
	 * The port lists are copied into HashSets, which drops duplicates and the caller's order; the
	 * supply lists below keep the caller's List as given.
	 */
	public void setGateLevelInputList(List<String> inputList) {
		this.glnInputList = new HashSet<String>(inputList);
	}

	public void setCompositeGateModelInputList(List<String> inputList) {
		this.cgmInputList = new HashSet<String>(inputList);
	}

	public void setGateLevelOutputList(List<String> outputList) {
		this.glnOutputList = new HashSet<String>(outputList);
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

	/**
	 * if set flag true, then write only used module to cgm model netlist file
	 * @param flag
	 */
	public void setCompositeGateModelRemoveUnusedModules(boolean flag) {
		this.removeCGMUnusedModules = flag;
	}

	/**
	 * Only ever raises the static VerilogPrintStream.MAX_COLUMN, affecting every user in the JVM:
	 * with 80 stored, 60 leaves 80 and 120 sets 120.
	 */
	public void setGateLevelMaxColumn(int maxColumn) {
		if (maxColumn > VerilogPrintStream.MAX_COLUMN) {
			VerilogPrintStream.MAX_COLUMN = maxColumn;
		}
	}

	public String getTermporaryDirectory() {
		return tempDir;
	}

	public Database getDatabase() {
		return database;
	}

	public void setLvsWarning(boolean lvsWarning) {
		this.lvsWarning = lvsWarning;
	}

	public void setXdecWarning(boolean xdecWarning) {
		this.xdecWarning = xdecWarning;
	}

	public void setChangeWarning(boolean changeWarning) {
		this.changeWarning = changeWarning;
	}

	public void setUnusedWarning(boolean unusedWarning) {
		this.unusedWarning = unusedWarning;
	}

	public void setGateLevelReadLeafCell(boolean glnReadLeafCell) {
		this.glnReadLeafCell = glnReadLeafCell;
	}

	public void setCompositeGateModelReadLeafCell(boolean cglnReadLeafCell) {
		this.cglnReadLeafCell = cglnReadLeafCell;
	}

	public void setCompositeWarningMissingPort(boolean cgmWarningMissingPort) {
		this.cgmWarningMissingPort = cgmWarningMissingPort;
	}

	public void setLeafcellCounter(boolean leafcellCounter) {
		this.leafcellCounter = leafcellCounter;
	}

	public Main getMain() {
		return main;
	}

	/**
	 * Delegates to the leaf cell loader, so it needs buildCore to have run first.
	 */
	public LeafCell getCell(String name) {
		return leafcellLoader.getCellByName(name);
	}

	/**
	 * Append composite gate model file(s) to netlist.
	 * @param files
	 */
	public void appendCompositeGateModules(List<String> files) {
		// Stores the caller's list by reference; generateCompositeGateModel passes it to the
		// generator only when non-null.
		cgmMainExtras = files;
	}

	/**
	 * Append composite gate model file(s) to netlist library.
	 * @param files
	 */
	public void appendCompositeGateModulesInLibrary(List<String> files) {
		cgmLibExtras = files;
	}
}
