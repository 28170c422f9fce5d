package com.lansabex.tools.mc.rom3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.gds.GDSOutputStream;
import com.lansabex.tools.mc.gds.StructureHandlerAdapter;
import com.lansabex.tools.mc.jj.StructureParser;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Generators;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A ROM of 8 words x 4 bits, mux 2, built by RomMain and by a template's RomGenerator.
 * The physical code (4 rows of 8 columns, row r column 2j+k = word 2r+1-k bit j) is
 * 00001001 / 10010000 / 01010101 / 01100110.
 */
public class RomMainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String dir;

    /**
     * Writes under the temporary folder and returns the path.
     */
    private String file(String name, String text) throws IOException {
        return Generators.write(new File(dir, name), text).getPath();
    }

    @Before
    public void setUp() throws IOException {
        // Errors of an earlier test must not count in this one.
        Logger.resetErrorCount();
        System.setProperty("log4j.properties.file", new File("../example/log4j.properties").getAbsolutePath());
        dir = tmp.getRoot().getPath();
        // The same eight words as code.bin, in Intel form. Row 0 column 4 is word 1 bit 2;
        // counting bits from the left of 0010 gives the 1 in 00001001.
        file("code.intel", "@0 1\n@1 2\n@2 4\n@3 8\n@4 F\n@5 0\n@6 A\n@7 5\n");
        file("code.bin", "0001\n0010\n0100\n1000\n1111\n0000\n1010\n0101\n");
        file("rule.xml", "<convert_rule><rule ncx=\"2\" column_index_order=\"0..1\"/></convert_rule>\n");
        // a 1 bit below a 1 bit is B1T1, else B1 (a gap or the edge above reads s or x); a 0 bit is B0
        file("design.xml", "<!DOCTYPE rom_design_data SYSTEM \"rom_design_data.dtd\">\n<rom_design_data>\n"
                + "<pattern_map><cluster x=\"1\" y=\"1\" width=\"50000\" height=\"100000\"/>\n"
                + "<center value=\"0\"><around cell=\"B0\"/></center>\n"
                + "<center value=\"1\"><around top=\"1\" cell=\"B1T1\"/><around top=\"[0xs]\" cell=\"B1\"/></center>\n"
                + "</pattern_map>\n<gap><ygap space=\"20000\" start=\"2\" last=\"false\" cycle=\"10\" priority=\"0\"/>\n"
                + "<xgap space=\"30000\" start=\"4\" last=\"false\" cycle=\"10\" priority=\"0\"/></gap>\n</rom_design_data>\n");
        // 1 bits are programmed and get an nch device whose drain goes to BL, connected to LBL; 0
        // bits get none.
        file("net.xml", "<rule><devices><device name=\"n\" value=\"nch\" interface=\"dgsb\" glnValue=\"nmos\" invisibility=\"no\"/></devices>\n"
                + "<localmux num_lml=\"2\" num_dev_lml=\"1\" num_local_block=\"4\"><instance device=\"n\" b=\"VSS\" d=\"LBL\" g=\"YS\" s=\"GBL\"/></localmux>\n"
                + "<subckt bit_per_blk=\"2\" wl_per_blk=\"1\" remove_empty_subckt=\"true\"/>\n"
                + "<rule_specification bit=\"1\"><single>\n"
                + "<single_case bit=\"programmed\" pin=\"BL\"><instance device=\"n\" b=\"VSS\" d=\"BL\" g=\"WL\" s=\"VSS\"/></single_case>\n"
                + "<single_case bit=\"unprogrammed\" pin=\"\"/><pin name=\"BL\" connected=\"LBL\"/>\n"
                + "</single></rule_specification></rule>\n");
        // Each leaf cell is a 500 by 1000 box, which makes the cell pitch of the expected
        // positions.
        GDSOutputStream gds = new GDSOutputStream(new File(dir, "leaf.gds"), true);
        gds.writeHeader();
        gds.writeBgnlib("leaf");
        gds.writeUnits(1e-3, 1e-9);
        for (String cell : new String[] {"B0", "B1", "B1T1"}) {
            gds.writeBgnstr(cell);
            // Five points: a GDS boundary repeats its first point to close.
            gds.writeBoundary((short) 1, (short) 0, new int[] {0, 0, 500, 0, 500, 1000, 0, 1000, 0, 0});
            gds.writeEndstr();
        }
        gds.writeEndlib();
        // Closed before any test reads it.
        gds.close();
    }

    // The structures and SREFs of a GDS file, one line an item.
    private static List<String> read(File file) throws Exception {
        final List<String> items = new ArrayList<String>();
        InputStream in = new FileInputStream(file);
        new StructureParser(in, new StructureHandlerAdapter() {
            public void bgnstr(String name) {
                items.add("cell " + name);
            }

            public void sref(String sname, boolean mx, double mag, double angle, int x, int y) {
                items.add(sname + " " + x + "," + y);
            }
        }).streamin();
        in.close();
        return items;
    }

    // RomMain on the ROM of setUp with the netlist config ncf and the name, then the further options
    private void romMain(String ncf, String name, String... options) throws Exception {
        // 8 words, 4 bits and mux 2 must fit the code files of setUp.
        List<String> args = new ArrayList<String>(Arrays.asList("-w", "8", "-b", "4", "-m", "2", "-code", dir + "/code.intel",
                "-design_data", dir + "/design.xml", "-gds", dir + "/leaf.gds", "-crf", dir + "/rule.xml",
                "-ncf", dir + "/" + ncf, "-name", name));
        args.addAll(Arrays.asList(options));
        RomMain.main(args.toArray(new String[args.size()]));
    }

    /**
     * One device per 1 bit of the physical code: 2 + 2 + 4 + 4 = 12 lines.
     */
    private static final String CORE_INSTANCES = "xn_1_0 VSS WL1 LBL0 ROM1__2_0\nxn_2_0 VSS WL2 LBL1 ROM1__1_1\n"
            + "xn_3_0 VSS WL3 LBL1 ROM1__1_1\nxn_1_1 VSS WL1 LBL3 ROM1__1_1\nxn_2_1 VSS WL2 LBL3 ROM1__1_1\n"
            + "xn_3_1 VSS WL3 LBL2 ROM1__2_0\nxn_0_2 VSS WL0 LBL4 ROM1__2_0\nxn_2_2 VSS WL2 LBL5 ROM1__1_1\n"
            + "xn_3_2 VSS WL3 LBL5 ROM1__1_1\nxn_0_3 VSS WL0 LBL7 ROM1__1_1\nxn_2_3 VSS WL2 LBL7 ROM1__1_1\n"
            + "xn_3_3 VSS WL3 LBL6 ROM1__2_0\n";

    @Test
    public void romMainWritesTheCellOfEachBitWithTheGapsAndTheCoreNetlists() throws Exception {
        String out = dir + "/out";
        romMain("net.xml", "ROM1", "-v", "gds", "-v", "spice", "-v", "gln", "-out_dir", out);

        // Rows go up in y and the top neighbour is the next row. Row 2 column 1 has a 1 above and
        // is B1T1; row 1 column 3 also has a 1 above, but across the gap before row 2, which reads
        // s, so it is B1.
        String[] cells = {"B0 B0 B0 B0 B1 B0 B0 B1", "B1 B0 B0 B1 B0 B0 B0 B0",
                "B0 B1T1 B0 B1 B0 B1T1 B0 B1", "B0 B1 B1 B0 B0 B1 B1 B0"};
        // 1500 + 500 pitch + 300 gap = 2300.
        int[] xs = {0, 500, 1000, 1500, 2300, 2800, 3300, 3800}; // 300 before column 4
        int[] ys = {0, 1000, 2200, 3200}; // 200 before row 2
        List<String> expected = new ArrayList<String>();
        expected.add("cell ROM1");
        for (int r = 0; r < ys.length; r++) {
            String[] row = cells[r].split(" ");
            for (int c = 0; c < xs.length; c++)
                expected.add(row[c] + " " + xs[c] + "," + ys[r]);
        }
        List<String> items = read(new File(out, "ROM1.gds"));
        // Item 0 is the top cell and 1 to 32 its SREFs row by row; the leaf cells copied after
        // them may come in any order.
        assertEquals(expected, items.subList(0, 33));
        assertEquals(new HashSet<String>(Arrays.asList("cell B0", "cell B1", "cell B1T1")),
                new HashSet<String>(items.subList(33, items.size())));

        String ckt = FileUtils.getFileContent(new File(out, "ROM1.ckt"));
        // Cut out so the instances are checked only inside ROM1_core, where the local mux instance
        // follows them.
        String core = ckt.substring(ckt.indexOf(".subckt ROM1_core"), ckt.indexOf(".ends ROM1_core"));
        assertTrue(ckt, core.contains(CORE_INSTANCES + "xROM1_lm_i0 VSS YS0 YS1"));
        String v = FileUtils.getFileContent(new File(out, "ROM1.v"));
        assertTrue(v, v.contains(" ROM1__2_0 xn_1_0 (.VSS(VSS), .WL(WL1), .BL0(LBL0));") && v.contains("endmodule //ROM1_core"));
    }

    @Test
    public void romMainMergesIntoACopyBesideTheBaseNetlistInTheOutputFolder() throws Exception {
        String base = ".subckt TOP A\nxc A MYCORE\n.ends TOP\n.subckt MYCORE A\nxold A DUMMY\n.ends MYCORE\n";
        String baseFile = file("out/base.ckt", base);
        romMain("net.xml", "ROM1", "-v", "spice", "-out_dir", dir + "/out", "-baseSpiceFile", baseFile, "-corename", "MYCORE");

        // The base netlist itself is left unchanged; the merge goes to a new file.
        assertEquals(base, FileUtils.getFileContent(new File(baseFile)));
        String merged = FileUtils.getFileContent(new File(dir, "out/ROM1_base.ckt"));
        // The old MYCORE body is replaced by the core instances while TOP stays first.
        assertTrue(merged, merged.startsWith(".subckt TOP A\nxc A MYCORE\n.ends TOP\n")
                && merged.contains(".subckt MYCORE ") && merged.contains(CORE_INSTANCES) && !merged.contains("xold"));
    }

    @Test
    public void programmedZeroBitsWithTwoWordLinesABlockHaveTheirDrainsOnBlockPins() throws Exception {
        // With bit 0 the 0 bits get devices, and two word lines make each block 2 by 2.
        file("net0.xml", FileUtils.getFileContent(new File(dir, "net.xml")).replace("bit=\"1\"", "bit=\"0\"")
                .replace("wl_per_blk=\"1\"", "wl_per_blk=\"2\""));
        romMain("net0.xml", "ROM0", "-v", "spice", "-out_dir", dir + "/out");

        // a device for each 0 bit of the 6 different 2x2 blocks of the physical code, 16 in all
        String[] blocks = FileUtils.getFileContent(new File(dir, "out/ROM0.ckt")).split("\\.subckt ROM0__");
        int devices = 0;
        // Starts at 1 because the text before the first block header belongs to no block.
        for (int i = 1; i < blocks.length; i++) {
            String block = blocks[i].substring(0, blocks[i].indexOf(".ends"));
            // The header line keeps the block's pins; the node after each device name must be one
            // of them.
            List<String> pins = Arrays.asList(block.split("\n")[0].split(" "));
            for (String line : block.split("\n"))
                if (line.startsWith("xn_")) {
                    assertTrue(block, pins.contains(line.split(" ")[1]));
                    devices++;
                }
        }
        assertEquals(16, devices);
    }

    @Test
    public void templateRomGeneratorReadsABinCodeIntoTheCoreNetlist() throws Exception {
        // The BIN file holds the same words as code.intel, so the core must equal CORE_INSTANCES.
        String log = Generators.run(new File(dir, "compiler"),
                "[#assign rg = CreateRomGenerator(8, 4, 2, \"" + dir + "/code.bin\", \"ROM1\", \"" + dir + "\", \"" + dir + "/tmp\")/]\n"
                + "[#assign void = rg.setNetlistRomConfigFile(\"" + dir + "/net.xml\", \"ROM1\")/]\n"
                + "[#assign void = rg.setConvertRuleFile(\"" + dir + "/rule.xml\")/]\n"
                + "[#assign void = rg.setRomCodeFormat(\"BIN\")/]\n"
                + "[#assign void = rg.setSpiceView()/]\n"
                + "[#assign void = rg.generate()/]\n");

        assertTrue(log, log.contains("Program finished without errors"));
        String ckt = FileUtils.getFileContent(new File(dir, "ROM1.ckt"));
        assertTrue(ckt, ckt.contains(CORE_INSTANCES));
    }

    @Test
    public void aroundPatternsWithAnySideAllGiveTheirCells() throws Exception {
        // top, bottom, left: the second pattern's bottom 0 is already under the first's top s only
        file("design.xml", FileUtils.getFileContent(new File(dir, "design.xml")).replace(
                "<around top=\"1\" cell=\"B1T1\"/><around top=\"[0xs]\" cell=\"B1\"/>",
                "<around top=\"s\" bottom=\"0\" left=\"0\" cell=\"B1T1\"/><around top=\"*\" bottom=\"0\" left=\"[1xs]\" cell=\"B1\"/>"
                + "<around top=\"*\" bottom=\"[1xs]\" left=\"*\" cell=\"B1\"/><around top=\"[01x]\" bottom=\"0\" left=\"0\" cell=\"B1\"/>"));
        romMain("net.xml", "ROM1", "-v", "gds", "-out_dir", dir + "/out");

        List<String> cells = new ArrayList<String>();
        // Skips the top cell to get the 32 placed cells row by row.
        for (String item : read(new File(dir, "out/ROM1.gds")).subList(1, 33))
            cells.add(item.split(" ")[0]);
        // Only row 1 column 3 is B1T1: a 1 with the gap, read as s, above, a 0 below and a 0 on
        // its left.
        assertEquals(Arrays.asList(("B0 B0 B0 B0 B1 B0 B0 B1 B1 B0 B0 B1T1 B0 B0 B0 B0 "
                + "B0 B1 B0 B1 B0 B1 B0 B1 B0 B1 B1 B0 B0 B1 B1 B0").split(" ")), cells);
    }

    @Test
    public void chainBitsOfTheSecondLocalBlockAreOnItsLocalBitLines() throws Exception {
        file("chain.xml", FileUtils.getFileContent(new File(dir, "net.xml")).replace("num_local_block=\"4\"", "num_local_block=\"2\"")
                .replaceAll("(?s)<single>.*</single>", "<chain dummy_word=\"0\">\n"
                + "<chain_case bit=\"programmed\" pin=\"LBL\"><instance device=\"n\" b=\"VSS\" d=\"LBL\" g=\"WL\" s=\"VSS\"/></chain_case>\n"
                + "<chain_case bit=\"unprogrammed\" prev_chain_bit=\"programmed\" pin=\"\"/>"
                + "<chain_case bit=\"unprogrammed\" prev_chain_bit=\"unprogrammed\" pin=\"\"/></chain>"));
        romMain("chain.xml", "ROM1", "-v", "spice", "-out_dir", dir + "/out");

        // rows 2 and 3 are the second local block: its local mux instance takes LBL8 to LBL15
        String ckt = FileUtils.getFileContent(new File(dir, "out/ROM1.ckt"));
        // Against CORE_INSTANCES these bits sit 8 local bit lines higher: LBL1 becomes LBL9 and
        // LBL6 becomes LBL14.
        assertTrue(ckt, ckt.contains("xn_2_0 VSS WL2 LBL9 ") && ckt.contains("xn_3_3 VSS WL3 LBL14 "));
    }
}
