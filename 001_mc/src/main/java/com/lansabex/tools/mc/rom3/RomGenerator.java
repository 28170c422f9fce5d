/*
 * Drives ROM generation from a logical ROM code file: callers construct it with dimensions and
 * paths, use setters to choose the rule and config files and the views wanted, then call
 * generate(). generate() converts the logical code to a physical code with the convert rules and
 * can dump both codes. It then feeds the physical code to the layout writer, the netlist writers,
 * or both, depending on the view flags. After generate() has run, the getters report the absolute
 * paths of the files it wrote.
 */
package com.lansabex.tools.mc.rom3;

import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.RomCodeFactory;
import com.lansabex.tools.mc.rom3.code.RomCodeUtils;
import com.lansabex.tools.mc.rom3.converter.ConvertRule;
import com.lansabex.tools.mc.rom3.converter.ConvertRuleHandler;
import com.lansabex.tools.mc.rom3.converter.LogicalToPhysicalConverter;
import com.lansabex.tools.mc.rom3.handler.RomHandler;
import com.lansabex.tools.mc.rom3.netlist.GateLevelWriter;
import com.lansabex.tools.mc.rom3.netlist.NetlistWriter;
import com.lansabex.tools.mc.rom3.netlist.RomNetlistGenerator;
import com.lansabex.tools.mc.rom3.netlist.SpiceWriter;
import com.lansabex.tools.mc.util.CommonUtils;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RomGenerator {

	/**
	 * Names used for the design-data XML copy and its DTD in the temp directory; the DTD name is
	 * also the classpath resource name read in writeDTD.
	 */
	private final static String ROM_DESIGN_DATA_NAME = "rom_design_data.xml";
	private final static String ROM_DESIGN_DATA_DTD = "rom_design_data.dtd";

	private int word;
	private int bit;
	private int mux;

	private String romName;
	private String prefixRomCell;
	private String outDir;
	private RomHandler romHandler;
	private String tempDir;

	private String logicalRomCodeFile;
	private String gds2LeafCell;
	private boolean gdsView;
	private boolean spiceView;
	private boolean glnView;
	private String layoutConfigFile;
	private String netlistConfigFile;
	private String convertRuleFile;
	private boolean debug;
	private File gdsOutFile;
	private File glnOutputFile;
	private File spiceOutputFile;
	private String physicalRomCodeOutFile;
	private String logicalRomCodeOutFile;
	private List<String> corePortOrder;

	public List<String> getCorePortOrder() {
		return corePortOrder;
	}

	public void setCorePortOrder(List<String> corePortOrder) {
		this.corePortOrder = corePortOrder;
	}

	public void setPhysicalRomCodeOutFile(String physicalRomCodeOutFile) {
		this.physicalRomCodeOutFile = physicalRomCodeOutFile;
	}

	public void setLogicalRomCodeOutFile(String logicalRomCodeOutFile) {
		this.logicalRomCodeOutFile = logicalRomCodeOutFile;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * gdsOutFile, glnOutputFile and spiceOutputFile are assigned only inside generate() when the
	 * matching view is enabled, so each getter needs such a run first or it throws
	 * NullPointerException.
	 */
	public String getGdsOutFileName() {
		return gdsOutFile.getAbsolutePath();
	}

	public String getGlnOutputFileName() {
		return glnOutputFile.getAbsolutePath();
	}

	public String getSpiceOutputFileName() {
		return spiceOutputFile.getAbsolutePath();
	}

	/**
	 * INTEL unless setRomCodeFormat is called; passed to RomCodeFactory when the logical code is
	 * read.
	 */
	private RomCode.Format romCodeFormat = RomCode.Format.INTEL;

	public RomGenerator(int word, int bit, int mux, String logicalRomCodeFile,
			String romName, String outDir, String tempDir) {
		this.word = word;
		this.bit = bit;
		this.mux = mux;
		this.logicalRomCodeFile = logicalRomCodeFile;
		this.romName = romName;
		this.outDir = outDir;
		this.tempDir = tempDir;
	}

	public void setRomCodeFormat(String romCodeFormat) {
		// Enum valueOf needs the exact constant name and throws IllegalArgumentException for any
		// other string.
		this.romCodeFormat = RomCode.Format.valueOf(romCodeFormat);
	}

	/**
	 * Both values are used only for the GDS view: the config is copied into the design-data XML,
	 * and the leaf cell name goes to outputGds2View.
	 */
	public void setLayoutRomConfigFile(String layoutConfigFile,
			String gds2LeafCell) {
		this.layoutConfigFile = layoutConfigFile;
		this.gds2LeafCell = gds2LeafCell;
	}

	/**
	 * Used only when a SPICE or gate-level view is enabled: the config feeds RomNetlistGenerator,
	 * and the prefix goes to its write call.
	 */
	public void setNetlistRomConfigFile(String netlistConfigFile,
			String prefixRomCell) {
		this.netlistConfigFile = netlistConfigFile;
		this.prefixRomCell = prefixRomCell;
	}

	public void setConvertRuleFile(String convertRuleFile) {
		this.convertRuleFile = convertRuleFile;
	}

	public void setGdsView() {
		gdsView = true;
	}

	public void setSpiceView() {
		spiceView = true;
	}

	public void setGateLevelNetlistView() {
		glnView = true;
	}

	public Size generate() throws Exception {

		// The temp directory is created first because the debug dumps and the DTD and XML copies
		// are written into it.
		File tpDir = new File(tempDir);
		tpDir.mkdirs();

		// Convert rules and the logical code are required on every run, even with no view
		// selected, because the physical code is always built.
		if (convertRuleFile == null)
			throw new Exception("No convert rule file is set");
		if (logicalRomCodeFile == null)
			throw new Exception("No logical rom code file is set");

		ConvertRuleHandler crh = new ConvertRuleHandler(convertRuleFile, word,
				bit, mux);
		ConvertRule converter = crh.converter;

		RomCode romCode = RomCodeFactory.getRomCode(logicalRomCodeFile, word,
				bit, romCodeFormat);
		LogicalToPhysicalConverter l2pc = new LogicalToPhysicalConverter(
				romCode, converter);
		RomCode physicalRomCode = l2pc.convert();

		if (logicalRomCodeOutFile != null)
			RomCodeUtils.printRomCode(romCode, logicalRomCodeOutFile);

		if (physicalRomCodeOutFile != null)
			RomCodeUtils.printRomCode(physicalRomCode, physicalRomCodeOutFile);

		// Debug dumps go to the temp directory as romName plus "_p" and "_l" with the "rc"
		// extension; the physical code is printed with reverse line numbers.
		if (debug) {
			RomCodeUtils
					.printWithReverseLineNumber(physicalRomCode, FileUtils
							.mkfile(tempDir, romName + "_p", "rc"));
			RomCodeUtils.printWithLineNumber(romCode, FileUtils.mkfile(tempDir,
					romName + "_l", "rc"));
		}

		// Stays an empty Size when the GDS view is off; only the layout step gives the ROM a real
		// size.
		Size romSize = new Size();
		if (gdsView) {
			long startTime = System.currentTimeMillis();
			Logger.logger.debug("Start time: " + CommonUtils.currentTime()
					+ ".");

			Logger.logger.info("Generating ROM layout ...");
			// The DTD is written before the XML copy is made, and its file URI is handed to
			// RomHandler as the system ID along with the XML path.
			String systemID = writeDTD();
			String rDDNewPath = FileUtils.mkfile(tempDir, ROM_DESIGN_DATA_NAME)
					.toString();
			FileUtils.cat(rDDNewPath, layoutConfigFile);
			romHandler = new RomHandler(rDDNewPath, systemID, word, bit, mux);
			gdsOutFile = FileUtils.mkfile(outDir, romName, "gds");
			romSize = romHandler.outputGds2View(gds2LeafCell, physicalRomCode,
					romName, gdsOutFile);

			long elapseTime = System.currentTimeMillis() - startTime;
			Logger.logger.debug("Total execution time: "
					+ (double) elapseTime / 1000 + " s");
			Logger.logger.debug("Finish time: " + CommonUtils.currentTime()
					+ ".");
		}

		// Each enabled netlist view adds one writer on a new file in outDir (".ckt" for SPICE,
		// ".v" for gate level). All writers get the same netlist in one write pass and are closed
		// afterwards so their files are flushed.
		List<NetlistWriter> writers = new ArrayList<NetlistWriter>();
		if (spiceView) {
			spiceOutputFile = FileUtils.mkfile(outDir, romName, "ckt");
			writers.add(new SpiceWriter(new FileWriter(spiceOutputFile)));
		}
		if (glnView) {
			glnOutputFile = FileUtils.mkfile(outDir, romName, "v");
			writers.add(new GateLevelWriter(new FileWriter(glnOutputFile)));
		}

		if (writers.size() > 0) {
			long startTime = System.currentTimeMillis();
			Logger.logger.debug("Start time: " + CommonUtils.currentTime()
					+ ".");

			RomNetlistGenerator rnl = RomNetlistGenerator
					.parseNetlistConfigFile(netlistConfigFile, physicalRomCode,
							word, bit, mux);
			// corePortOrder is null if setCorePortOrder was never called; it is passed on
			// unchanged.
			rnl.setCorePortOrder(this.corePortOrder);
			rnl.write(prefixRomCell, writers);

			for (NetlistWriter writer : writers)
				writer.close();

			long elapseTime = System.currentTimeMillis() - startTime;
			Logger.logger.debug("Total execution time: "
					+ (double) elapseTime / 1000 + " s");
			Logger.logger.debug("Finish time: " + CommonUtils.currentTime()
					+ ".");
		}
		return romSize;
	}

	/**
	 * Copies the rom_design_data.dtd resource, resolved relative to RomMain's package, into the
	 * temp directory and returns that copy as a file URI string.
	 */
	private String writeDTD() throws IOException {
		File file = FileUtils.mkfile(tempDir, ROM_DESIGN_DATA_DTD);
		InputStream in = RomMain.class.getResourceAsStream(ROM_DESIGN_DATA_DTD);
		FileUtils.cat(file.toString(), in);
		in.close();
		return file.toURI().toString();
	}

}
