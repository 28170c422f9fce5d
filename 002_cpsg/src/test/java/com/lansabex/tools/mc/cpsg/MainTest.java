package com.lansabex.tools.mc.cpsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Paths are relative to the temporary folder, which JUnit deletes after each test.
	 */
	private void write(String name, String text) throws IOException {
		FileWriter w = new FileWriter(new File(tmp.getRoot(), name));
		w.write(text);
		w.close();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
	}

	// leaf symbols (1.0 x 1.0 and 1.0 x 1.5), a 2x2 mat of bc whose upper row is mirrored, and a core holding a driver and the mat
	private void writeInput() throws IOException {
		new File(tmp.getRoot(), "in").mkdir();
		write("in/bc.xml", "<ROOT><symbol name=\"symbol\"><frame x=\"0\" y=\"0\" width=\"1.0\" height=\"1.0\"/>"
				+ "<edge name=\"left\"><pin name=\"WL\"/></edge><edge name=\"right\"><pin name=\"WL\"/></edge>"
				+ "<edge name=\"bottom\"><pin name=\"BL\"/></edge><edge name=\"top\"><pin name=\"BL\"/></edge>"
				+ "<edge name=\"center\"><pin name=\"VDD\"/></edge></symbol></ROOT>");
		write("in/drv.xml", "<ROOT><symbol name=\"layout\"/><symbol name=\"symbol\"><frame x=\"0\" y=\"0\" width=\"1.0\" height=\"1.5\"/>"
				+ "<edge name=\"left\"><pin name=\"IN\"/></edge><edge name=\"bottom\"><pin name=\"EN\"/></edge>"
				+ "<edge name=\"right\"><pin name=\"WL0\"/><pin name=\"WL1\"/></edge></symbol></ROOT>");
		write("in/mat.schematic.xml", "<schematic cellName=\"mat\">"
				+ "<instance name=\"I00\" master=\"bc\" orient=\"R0\" row=\"0\" column=\"0\"/>"
				+ "<instance name=\"I01\" master=\"bc\" orient=\"R0\" row=\"0\" column=\"1\"/>"
				+ "<instance name=\"I10\" master=\"bc\" orient=\"MX\" row=\"1\" column=\"0\"/>"
				+ "<instance name=\"I11\" master=\"bc\" orient=\"MX\" row=\"1\" column=\"1\"/>"
				+ "<connection inst=\"I00\" adjInst=\"I01\" direction=\"horizontal\"><pin name=\"WL\" adjPin=\"WL\" net=\"WL0\"/></connection>"
				+ "<connection inst=\"I10\" adjInst=\"I11\" direction=\"horizontal\"><pin name=\"WL\" adjPin=\"WL\" net=\"WL1\"/></connection>"
				+ "<connection inst=\"I00\" adjInst=\"I10\" direction=\"vertical\"><pin name=\"BL\" adjPin=\"BL\" net=\"BL0\"/></connection>"
				+ "<connection inst=\"I01\" adjInst=\"I11\" direction=\"vertical\"><pin name=\"BL\" adjPin=\"BL\" net=\"BL1\"/></connection>"
				+ "<interface edge=\"left\"><pin inst=\"I00\" name=\"WL\" newName=\"WL0\"/><pin inst=\"I10\" name=\"WL\" newName=\"WL1\"/></interface>"
				+ "<interface edge=\"top\"><pin inst=\"I10\" name=\"BL\" newName=\"BL0\"/></interface>"
				+ "</schematic>");
		write("in/core.schematic.xml", "<schematic cellName=\"core\">"
				+ "<instance name=\"D\" master=\"drv\" orient=\"R0\" row=\"0\" column=\"0\"/>"
				+ "<instance name=\"M\" master=\"mat\" orient=\"R0\" row=\"0\" column=\"1\"/>"
				+ "<connection inst=\"D\" adjInst=\"M\" direction=\"horizontal\">"
				+ "<pin name=\"WL0\" adjPin=\"WL0\" net=\"wl0\"/><pin name=\"WL1\" adjPin=\"WL1\" net=\"wl1\"/></connection>"
				+ "<xdec inst=\"D\" pin=\"EN\" net=\"en\"/>"
				+ "<interface edge=\"left\"><pin inst=\"D\" name=\"IN\" newName=\"A\"/></interface>"
				+ "</schematic>");
		write("pintype.xml", "<pintype><leafcell cellName=\"bc\"><pin name=\"WL\" type=\"inputOutput\"/>"
				+ "<pin name=\"BL\" type=\"inputOutput\"/><pin name=\"VDD\" type=\"inputOutput\"/></leafcell>"
				+ "<leafcell cellName=\"drv\"><pin name=\"IN\" type=\"input\"/><pin name=\"EN\" type=\"input\"/>"
				+ "<pin name=\"WL0\" type=\"output\"/><pin name=\"WL1\" type=\"output\"/></leafcell></pintype>");
	}

	/**
	 * Arguments in order: input folder of cell XML files, pin type file, top script, folder for
	 * the per-cell scripts.
	 */
	private void run() throws Exception {
		File root = tmp.getRoot();
		Main.main(new String[] {root + "/in", root + "/pintype.xml", root + "/out/run.tcl", root + "/out/cells"});
	}

	@Test
	public void writesTopScriptAndOneScriptPerCell() throws Exception {
		writeInput();
		run();

		String top = read("out/run.tcl");
		// mat must be built before core, because core instantiates mat's symbol from $destLib.
		assertTrue(top, top.indexOf("\tmat $srcLib $destLib mat\n") < top.indexOf("\tcore $srcLib $destLib core\n"));

		String mat = read("out/cells/mat.tcl");
		assertTrue(mat.startsWith("proc mat {srcLib destLib cellName} {"));
		assertTrue(mat, mat.contains("cpsg::createSymbol $srcLib bc symbol_mat schematicSymbol symInfo"));
		// 1.0 x 1.0 symbols one unit apart; a mirrored instance has its origin at its top
		assertTrue(mat.contains("se::createInst I00 -design $design -origin {0.0000 0.0000} -libName $srcLib \\\n\t\t\t-cellName bc -viewName symbol_mat -orient R0"));
		// I01 starts at x 2.0: the 1.0 width of I00 plus a one-unit gap.
		assertTrue(mat.contains("se::createInst I01 -design $design -origin {2.0000 0.0000}"));
		// The row above starts at y 2.0; mirrored with MX, I10 takes its origin at its top, 2.0 +
		// 1.0 = 3.0.
		assertTrue(mat.contains("se::createInst I10 -design $design -origin {0.0000 3.0000}"));
		assertTrue(mat.contains("se::createInst I11 -design $design -origin {2.0000 3.0000} -libName $srcLib \\\n\t\t\t-cellName bc -viewName symbol_mat -orient MX"));
		assertTrue(mat.contains("cpsg::createWire $design [list [oa::Point 1.0000 0.3750] [oa::Point 2.0000 0.3750]] WL0"));
		// WL1 at 2.625 is WL's 0.375 measured down from the mirrored row's top at 3.0.
		assertTrue(mat.contains("cpsg::createWire $design [list [oa::Point 1.0000 2.6250] [oa::Point 2.0000 2.6250]] WL1"));
		// The bit line runs from I00's top at 1.0 to the mirrored I10's bottom at 2.0.
		assertTrue(mat.contains("cpsg::createWire $design [list [oa::Point 0.3750 1.0000] [oa::Point 0.3750 2.0000]] BL0"));
		assertTrue(mat.contains("cpsg::createWire $design [list [oa::Point 2.3750 1.0000] [oa::Point 2.3750 2.0000]] BL1"));
		// The center VDD pin of I00 at (0.5, 0.5) gets a 0.01-long power stub.
		assertTrue(mat.contains("cpsg::createPowerWire $design [list [oa::Point 0.5000 0.5000] [oa::Point 0.5000 0.5100]] VDD"));
		assertTrue(mat.contains("cpsg::createSchPin $design left [oa::Point 0.0000 0.3750] WL0 inputOutput"));
		assertTrue(mat.contains("cpsg::createSchPin $design left [oa::Point 0.0000 2.6250] WL1 inputOutput"));
		assertTrue(mat.contains("cpsg::createSchPin $design top [oa::Point 0.3750 3.0000] BL0 inputOutput"));
		assertTrue(mat.contains("cpsg::putPowerPin $design VDD inputOutput -1.0000 -1.0000"));

		// the mat's symbol is made from its interface pins
		String core = read("out/cells/core.tcl");
		// In the symbol, the interface pins are respaced from the bottom at 0.375 and 0.5, not
		// kept at their layout heights of 0.375 and 2.625.
		assertTrue(core, core.contains("set symInfo(left) [list [list WL0 0.0000 0.3750 inputOutput] [list WL1 0.0000 0.5000 inputOutput]]"));
		assertTrue(core.contains("set symInfo(center) [list [list VDD 0.3750 0.4375 inputOutput]]"));
		assertTrue(core.contains("cpsg::createSymbol $destLib mat symbol schematicSymbol symInfo"));
		// M starts at x 2.0: the driver's 1.0 width plus a one-unit gap.
		assertTrue(core.contains("se::createInst M -design $design -origin {2.0000 0.0000} -libName $destLib \\\n\t\t\t-cellName mat -viewName symbol -orient R0"));
		// The y values 0.375 and 0.5 are both the driver's right-edge pins and mat's symbol pins,
		// so each word line is one straight segment.
		assertTrue(core.contains("cpsg::createWire $design [list [oa::Point 1.0000 0.3750] [oa::Point 2.0000 0.3750]] wl0"));
		assertTrue(core.contains("cpsg::createWire $design [list [oa::Point 1.0000 0.5000] [oa::Point 2.0000 0.5000]] wl1"));
		// The xdec net gets a stub of 0.3125 down from EN on the driver's bottom edge.
		assertTrue(core.contains("cpsg::createWire $design [list [oa::Point 0.3750 0.0000] [oa::Point 0.3750 -0.3125]] en"));
		assertTrue(core.contains("cpsg::createSchPin $design left [oa::Point 0.0000 0.3750] A input"));
		// mat's center VDD at (0.375, 0.4375) in the symbol, moved by M's origin x 2.0.
		assertTrue(core.contains("cpsg::createPowerWire $design [list [oa::Point 2.3750 0.4375] [oa::Point 2.3750 0.4475]] VDD"));
		// Only the two schematics get scripts; the leaf cells bc and drv get none.
		assertEquals(2, new File(tmp.getRoot(), "out/cells").list().length);
	}

	@Test
	public void missingPinTypeFileIsReported() throws Exception {
		writeInput();
		new File(tmp.getRoot(), "pintype.xml").delete();
		try {
			run();
			fail();
		} catch (FileNotFoundException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("pintype.xml"));
		}
		// Inputs are read before any output is made, so a failed run leaves no out folder.
		assertFalse(new File(tmp.getRoot(), "out").exists());
	}

	@Test
	public void instanceWithAnEmptyCellOnItsLeftIsPlacedAboveTheOneItConnects() throws Exception {
		writeInput();
		new File(tmp.getRoot(), "in/core.schematic.xml").delete();
		write("in/mat.schematic.xml", "<schematic cellName=\"mat\">"
				+ "<instance name=\"I00\" master=\"bc\" orient=\"R0\" row=\"0\" column=\"0\"/>"
				+ "<instance name=\"I01\" master=\"bc\" orient=\"R0\" row=\"0\" column=\"1\"/>"
				+ "<instance name=\"I11\" master=\"bc\" orient=\"MX\" row=\"1\" column=\"1\"/>"
				+ "<connection inst=\"I00\" adjInst=\"I01\" direction=\"horizontal\"><pin name=\"WL\" adjPin=\"WL\" net=\"WL0\"/></connection>"
				+ "<connection inst=\"I01\" adjInst=\"I11\" direction=\"vertical\"><pin name=\"BL\" adjPin=\"BL\" net=\"BL1\"/></connection>"
				+ "<interface edge=\"left\"><pin inst=\"I00\" name=\"WL\" newName=\"WL0\"/></interface>"
				+ "</schematic>");
		run();

		String mat = read("out/cells/mat.tcl");
		assertTrue(mat, mat.contains("se::createInst I11 -design $design -origin {2.0000 3.0000}"));
		assertTrue(mat.contains("cpsg::createWire $design [list [oa::Point 2.3750 1.0000] [oa::Point 2.3750 2.0000]] BL1"));
	}

	@Test
	public void numbersAreWrittenWithADecimalPointWhateverTheLocale() throws Exception {
		writeInput();
		Locale locale = Locale.getDefault();
		// The default locale is global to the JVM and is restored in finally so that later tests
		// are unaffected; German formatting would write 0,3750.
		Locale.setDefault(Locale.GERMANY);
		try {
			run();
		} finally {
			Locale.setDefault(locale);
		}

		String mat = read("out/cells/mat.tcl");
		// This is bc's own symbol info written into mat.tcl, with its single WL pin.
		assertTrue(mat, mat.contains("set symInfo(left) [list [list WL 0.0000 0.3750 inputOutput]]"));
		assertTrue(mat.contains("se::createInst I01 -design $design -origin {2.0000 0.0000}"));
		assertTrue(mat.contains("cpsg::createWire $design [list [oa::Point 1.0000 0.3750] [oa::Point 2.0000 0.3750]] WL0"));
	}
}
