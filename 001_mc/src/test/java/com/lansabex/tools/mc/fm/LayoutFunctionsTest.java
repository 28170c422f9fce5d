package com.lansabex.tools.mc.fm;

import static com.lansabex.tools.mc.main.Generators.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.gds.GDSLeafCellLoader;
import com.lansabex.tools.mc.gds.GDSOutputStream;
import com.lansabex.tools.mc.gds.StructureHandlerAdapter;
import com.lansabex.tools.mc.jj.StructureParser;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LayoutFunctionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Columns are name, purpose, GDS layer and datatype: cell outlines go to 108/0, pin shapes to
     * 16/2, the dec_pgm markers to 127/0 and drawn M1 to 16/0.
     */
    private static final String LAYERMAP = "# name purpose stream datatype\nBORDER drawing 108 0\nXDEC boundary 127 0\n"
            + "M1 drawing 16 0\nM1 pin 16 2\n";

    // TOP: a column of two decoders (nested table) beside ARR, a 2x2 array of bits
    private static final String FLOORPLAN = "<?xml version=\"1.0\"?>\n<!DOCTYPE layout SYSTEM \"layout.dtd\">\n"
            + "<layout core=\"TOP\">\n"
            + "<cell name=\"ARR\"><table><row><column><instance name=\"B\" cell=\"bit\" rows=\"2\" columns=\"2\"/>"
            + "</column></row></table></cell>\n"
            + "<cell name=\"TOP\"><buschar type=\"SQUARE\"/><table><row>"
            + "<column><table>[#list 0..1 as i]<row><column><instance name=\"D${i}\" cell=\"dec\"/></column></row>"
            + "[/#list]</table></column>"
            + "<column><instance name=\"A\" cell=\"${ARRAY!'ARR'}\"/></column></row></table>${XDEC!''}</cell>\n"
            + "</layout>\n";

    /**
     * The 7 x 2 rectangle reads back as 0,0 7000,2000, so 1 um is 1000 units. The array of bit at
     * (0, 2) reads back as aref bit 3x1 with corners (0,2000), (6000,2000) and (0,3000).
     */
    private static final String TOPCELL = "[#assign mem = CreateCell(\"MEM\")/]"
            + "[#assign void = CreateRect(mem, \"M1\", \"drawing\", 0, 0, 7, 2)/]"
            + "[#assign void = CreateInst(mem, \"TOP\", 0, 0)/]"
            + "[#assign void = CreateArrayInst(mem, \"bit\", 0, 2, \"R0\", 1, 3, 1, 2)/]"
            + "[#assign void = Save(mem)/]";

    private static String path(File file) {
        return file.getAbsolutePath();
    }

    // A leaf cell 1 um high with pins "name x y": a 0.1 x 0.2 um box on M1 pin with its label
    private static void cell(GDSOutputStream out, String name, int width, String... pins) throws IOException {
        out.writeBgnstr(name);
        out.writeBoundary((short) 108, (short) 0, new int[] { 0, 0, width, 0, width, 1000, 0, 1000, 0, 0 });
        for (String pin : pins) {
            String[] p = pin.split(" ");
            int x = Integer.parseInt(p[1]);
            int y = Integer.parseInt(p[2]);
            out.writeBoundary((short) 16, (short) 2, new int[] { x, y, x + 100, y, x + 100, y + 200, x, y + 200, x, y });
            out.writeText((short) 16, (short) 2, (byte) 0, (byte) 1, (byte) 1, (short) 0, 0, false, false, false, 1.0,
                    0.0, x + 50, y + 100, p[0]);
        }
        out.writeEndstr();
    }

    // A library of the leaf cells: bit (2x1 um, WL pins at both sides) and dec (3x1 um, A and B at its left side,
    // WL at its right side); dec_pgm marks where a via connects WL to A and the end of A's line; via1
    private File leafCells() throws IOException {
        File file = tmp.newFile("leaf.gds");
        GDSOutputStream out = new GDSOutputStream(file, true);
        out.writeHeader();
        out.writeBgnlib("leaf");
        // 1e-3 user units and 1e-9 m per database unit: 1000 units make 1 um, the scale behind
        // every coordinate below.
        out.writeUnits(1e-3, 1e-9);
        cell(out, "bit", 2000, "WL 0 400", "WL 1900 400");
        cell(out, "dec", 3000, "B 0 600", "A 0 100", "WL 2900 400");
        out.writeBgnstr("dec_pgm");
        for (String text : new String[] { "WL-A", "A_marker" }) {
            // Each marker is a 0.2 x 0.2 um box on 127/0 at x 1000..1200, WL-A at y 100 and
            // A_marker at y 600, labelled at its centre.
            int y = text.equals("WL-A") ? 100 : 600;
            out.writeBoundary((short) 127, (short) 0, new int[] { 1000, y, 1200, y, 1200, y + 200, 1000, y + 200, 1000, y });
            out.writeText((short) 127, (short) 0, (byte) 0, (byte) 1, (byte) 1, (short) 0, 0, false, false, false, 1.0,
                    0.0, 1100, y + 100, text);
        }
        out.writeEndstr();
        // via1 is empty; the xdec rule test checks only where its references land.
        out.writeBgnstr("via1");
        out.writeEndstr();
        out.writeEndlib();
        out.close();
        return file;
    }

    // Reads one structure back, one line an element.
    private static List<String> read(File file) throws Exception {
        return read(new FileInputStream(file));
    }

    private static List<String> read(InputStream in) throws Exception {
        final List<String> items = new ArrayList<String>();
        new StructureParser(in, new StructureHandlerAdapter() {
            public void boundary(short layer, short datatype, int[] xy) {
                // Only the first and third vertices are kept: for the rectangles written here, the
                // lower-left and upper-right corners.
                items.add("boundary " + layer + "/" + datatype + " " + xy[0] + "," + xy[1] + " " + xy[4] + "," + xy[5]);
            }

            public void sref(String sname, boolean mx, double mag, double angle, int x, int y) {
                items.add("sref " + sname + " " + x + "," + y);
            }

            public void aref(String sname, boolean mx, double mag, double angle, short col, short row, int[] xy) {
                items.add("aref " + sname + " " + col + "x" + row + " " + Arrays.toString(xy));
            }

            public void text(short layer, short texttype, byte font, byte vjust, byte hjust, short pathtype,
                    int width, boolean mx, boolean absMag, boolean absAngle, double mag, double angle, int x,
                    int y, String string) {
                items.add("text " + string + " " + x + "," + y);
            }
        }).parse();
        // Closes the stream after parsing, including the one opened by read(File).
        in.close();
        return items;
    }

    private static final String GENERATE = "[#assign void = lg.generate()/]\n";

    // Runs a generator.ftl that creates the layout generator lg of the floorplan, then the given body.
    private String generate(File dir, String body, String model, String topcell) throws IOException {
        write(new File(dir, "top.ftl"), "[#ftl]\n" + topcell);
        // The model goes before the floorplan so its assigns set ARRAY and XDEC, which the
        // floorplan reads with the defaults ARR and empty.
        return generate(dir, model + FLOORPLAN, leafCells(), body);
    }

    // Runs a generator.ftl that creates the layout generator of the floorplan template and leaf library, then body
    private String generate(File dir, String floorplan, File leaf, String body) throws IOException {
        write(new File(dir, "floorplan.ftl"), "[#ftl]\n" + floorplan);
        File layermap = write(new File(dir, "layermap"), LAYERMAP);
        // The floorplan is named relative to dir; the per-cell results land in dir/tmp, where the
        // tests read them back.
        return Generators.run(dir, "[#ftl]\n[#assign lg = CreateLayoutGenerator(\"floorplan.ftl\", \"" + path(leaf) + "\", \""
                + path(layermap) + "\", \"" + path(new File(dir, "tmp")) + "\")/]\n" + body);
    }

    @Test
    public void generateWritesTheCellsAndTheInstanceXml() throws Exception {
        File dir = tmp.newFolder("compiler");
        File gds = new File(dir, "out/mem.gds");
        File xml = new File(dir, "out/mem.xml");

        String log = generate(dir, "[#assign void = lg.setTopCellFile(\"top.ftl\")/]"
                + "[#assign void = lg.setGds(\"" + path(gds) + "\", \"mem_gds\")/]"
                + "[#assign void = lg.setXMLInstance(\"" + path(xml) + "\")/]\n" + GENERATE, "", TOPCELL);

        // The mem_gds licence is refused: the run ends with one error and no mem.gds, yet the XML
        // and the per-cell files in tmp are still written.
        assertTrue(log, log.contains("refused 1 license(s) of feature \"mem_gds\""));
        assertTrue(log, log.contains("Program finished with 1 error"));
        assertFalse(gds.exists());
        // Bits are 2000 wide and 1000 high, so B_0_1 is at x 2000 and B_1_0 at y 1000; ARR starts
        // at x 3000, right of the 3 um decoders, and D1 one cell height above D0.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<layout>\n"
                + "<cell lib=\"memory_name\" name=\"ARR\" >\n"
                + "    <instance lib=\"all_cell\" master=\"bit\" inst=\"B_0_0\" x=\"0\" y=\"0\" rotation=\"R0\" />\n"
                + "    <instance lib=\"all_cell\" master=\"bit\" inst=\"B_0_1\" x=\"2000\" y=\"0\" rotation=\"R0\" />\n"
                + "    <instance lib=\"all_cell\" master=\"bit\" inst=\"B_1_0\" x=\"0\" y=\"1000\" rotation=\"R0\" />\n"
                + "    <instance lib=\"all_cell\" master=\"bit\" inst=\"B_1_1\" x=\"2000\" y=\"1000\" rotation=\"R0\" />\n"
                + "</cell>\n"
                + "<cell lib=\"memory_name\" name=\"TOP\" >\n"
                + "    <instance lib=\"all_cell\" master=\"dec\" inst=\"D0\" x=\"0\" y=\"0\" rotation=\"R0\" />\n"
                + "    <instance lib=\"all_cell\" master=\"dec\" inst=\"D1\" x=\"0\" y=\"1000\" rotation=\"R0\" />\n"
                + "    <instance lib=\"memory_name\" master=\"ARR\" inst=\"A\" x=\"3000\" y=\"0\" rotation=\"R0\" />\n"
                + "</cell>\n</layout>\n", FileUtils.getFileContent(xml));
        File tmpDir = new File(dir, "tmp");
        // Only pins on TOP's outer edge are labelled: A and B of the decoders at x 0, and WL of
        // the right bits at 7000 = 3000 + 2 x 2000; the WL pins where decoders meet the array are
        // not. SQUARE gives each decoder row its [i].
        assertEquals(Arrays.asList("sref dec 0,0", "sref dec 0,1000", "sref ARR 3000,0", "text A[1] 0,1100",
                "text A[0] 0,100", "text B[0] 0,600", "text B[1] 0,1600", "text WL[0] 7000,400",
                "text WL[1] 7000,1400", "boundary 108/0 0,0 7000,2000"), read(new File(tmpDir, "TOP.gds")));
        assertEquals(Arrays.asList("boundary 16/0 0,0 7000,2000", "sref TOP 0,0",
                "aref bit 3x1 [0, 2000, 6000, 2000, 0, 3000]"), read(new File(tmpDir, "MEM.gds")));
    }

    @Test
    public void instanceTurnedR90IsPlacedAtItsOwnFootprint() throws Exception {
        File dir = tmp.newFolder("compiler");
        File xml = new File(dir, "out/mem.xml");

        // A: bit (2x1 um) turned R90 beside the 3 um wide decoders; its origin is its master's height to their right
        generate(dir, "[#assign void = lg.setGds(\"" + path(new File(dir, "mem.gds")) + "\", \"mem_gds\")/]"
                + "[#assign void = lg.setXMLInstance(\"" + path(xml) + "\")/]" + GENERATE,
                "[#assign ARRAY = 'bit\" rotation=\"R90'/]", "");

        // The ARRAY value closes the cell attribute and adds rotation="R90" to instance A. The
        // third element is A's reference: 3000 + the bit height 1000 = 4000.
        assertEquals("sref bit 4000,0", read(new File(dir, "tmp/TOP.gds")).get(2));
        assertTrue(FileUtils.getFileContent(xml).contains("inst=\"A\" x=\"4000\" y=\"0\" rotation=\"R90\""));
    }

    @Test
    public void unknownCellIsReported() throws Exception {
        String log = generate(tmp.newFolder("compiler"), GENERATE, "[#assign ARRAY = \"nosuch\"/]", "");

        assertTrue(log, log.contains("ERROR Could not find cell nosuch"));
    }

    @Test
    public void pinAndGeometryFunctions() throws Exception {
        File dir = tmp.newFolder("compiler");
        // The LEF repeats dec's GDS pins in um: A 0.1..0.3, B 0.6..0.8, WL 0.4..0.6, in a 3 by 1
        // macro.
        write(new File(dir, "dec.lef"), "MACRO dec\n  SIZE 3 BY 1 ;\n"
                + "  PIN B\n    USE SIGNAL ;\n    PORT\n      LAYER M1 ;\n        RECT 0 0.6 0.1 0.8 ;\n    END\n  END B\n"
                + "  PIN A\n    USE SIGNAL ;\n    PORT\n      LAYER M1 ;\n        RECT 0 0.1 0.1 0.3 ;\n    END\n  END A\n"
                + "  PIN WL\n    USE SIGNAL ;\n    PORT\n      LAYER M1 ;\n        RECT 2.9 0.4 3 0.6 ;\n    END\n  END WL\n"
                + "END dec\nEND LIBRARY\n");
        String log = generate(dir, "[#assign void = lg.setTopCellFile(\"top.ftl\")/]" + GENERATE, "",
                "[#function names pins][#local s = \"\"/][#list pins as p][#local s = s + p.getName(\"NONE\") + \" \"/][/#list]"
                + "[#return s/][/#function]"
                + "[#assign left = GetPin(GetCell(\"dec\"), \"LEFT\", \"M1\")/]"
                + "[#assign right = GetPin(GetCell(\"bit\"), \"RIGHT\", \"M1\")/]"
                + "[#assign tree = CreateIntervalTree(left)/]"
                + "[#assign void = Info(\"search %s %s %s\", SearchIntersect(0.3, 0.5, tree).getName(\"NONE\"), "
                + "IsPin(SearchIntersect(0.31, 0.59, tree)), IsPin(left[0]))/]"
                + "[#assign void = Info(\"check %s %s %s %s %s\", CheckIntersect(0.1, 0.3, left), CheckIntersect(0.1, 0.25, left), "
                + "CheckPinIntersect(0.25, 0.35, left), CheckPinIntersect(0.35, 0.55, left), CheckIntersect(0.10, 0.30, left))/]"
                + "[#assign void = Info(\"opposite %s %s\", GetPinOpposite(GetPin(GetCell(\"bit\"), \"LEFT\", \"M1\")[0], right)"
                + ".getName(\"NONE\"), GetPinOpposite(left[0], right)?c)/]"
                + "[#assign lef = GetPinLEF(\"" + path(new File(dir, "dec.lef")) + "\", \"M1\", \"LEFT\", left)/]"
                + "[#assign void = Info(\"lef %s %s%s\", lef[0], names(lef[1]), lef[2])/]"
                + "[#assign top = NewRectangle(0, 0, 10, 10)/][#assign blocks = [NewRectangle(2, 2, 4, 4)]/]"
                + "[#assign void = Info(\"partition %s %s\", PartitionRectangle(top, blocks), "
                + "PartitionRectangle(top, blocks, \"horizontal\"))/]");

        assertTrue(log, log.contains("Program finished without errors"));
        // A (0.1..0.3) touches 0.3..0.5; nothing lies within 0.31..0.59, between A and B.
        assertTrue(log, log.contains("INFO  search A false true\n"));
        assertTrue(log, log.contains("INFO  check true false true false true\n"));
        // bit's left WL faces its right WL; dec's A has no pin opposite on bit's right side.
        assertTrue(log, log.contains("INFO  opposite WL false\n"));
        // Pin centres A 0.2 and B 0.7, the names in that order, then the macro size 3 by 1.
        assertTrue(log, log.contains("INFO  lef [0.2, 0.7] A B [3, 1]\n"));
        // The 2..4 um block splits the 10 um square, in database units, into four rectangles: by
        // default vertical strips 0..2000, 2000..4000 below and above the block, and 4000..10000;
        // "horizontal" cuts bands instead.
        assertTrue(log, log.contains("INFO  partition [[0, 0, 2000, 10000], [2000, 0, 4000, 2000], [2000, 4000, 4000, 10000], "
                + "[4000, 0, 10000, 10000]] [[0, 0, 10000, 2000], [0, 2000, 2000, 4000], [4000, 2000, 10000, 4000], "
                + "[0, 4000, 10000, 10000]]\n"));
    }

    @Test
    public void gateLevelModulesAreCatenatedAndEmptyOnesRemoved() throws Exception {
        File dir = tmp.newFolder("compiler");
        File leaf = new File(dir, "leaf");
        leaf.mkdirs();
        write(new File(leaf, "bit.v"), "module bit (WL);\n  inout WL;\nendmodule\n");
        write(new File(leaf, "dec.v"), "module dec (A, B, WL);\n  input A, B;\n  output WL;\n  AN2 g0 (.Z(WL), .A(A), .B(B));\nendmodule\n");
        write(new File(leaf, "AN2.v"), "module AN2 (Z, A, B);\n  output Z;\n  input A, B;\nendmodule\n");
        write(new File(leaf, "notes.txt"), "not verilog\n");
        File all = new File(dir, "out/all.v");
        File clean = new File(dir, "out/clean.v");

        String log = generate(dir, "[#assign void = lg.setGateLevel(\"MEM\", \"SQUARE\", \"" + path(leaf) + "\", \""
                + path(new File(dir, "out/mem.v")) + "\", \"mem_gln\")/]" + GENERATE
                + "[#assign void = CatAllVerilogFiles(\"" + path(leaf) + "\", \"" + path(all) + "\")/]"
                + "[#assign void = VerilogRemoveEmptyModule(\"GLN\", \"" + path(all) + "\", \"" + path(clean) + "\")/]", "", "");

        // The mem_gln licence is refused, yet tmp/TOP.v is still written.
        assertTrue(log, log.contains("refused 1 license(s) of feature \"mem_gln\""));
        // the empty arrays of bits are left out
        assertEquals("module TOP (A[0], A[1], B[0], B[1], WL[0], WL[1]);\n"
                + "    inout A[0], A[1], B[0], B[1], WL[0], WL[1];\n"
                + "    dec xD0 (.A(A[0]), .B(B[0]), .WL(WL[0]));\n    dec xD1 (.A(A[1]), .B(B[1]), .WL(WL[1]));\n"
                + "endmodule // TOP\n", FileUtils.getFileContent(new File(dir, "tmp/TOP.v")));
        // Only the .v files are joined, in name order AN2, bit, dec; notes.txt is left out.
        assertEquals(FileUtils.getFileContent(new File(leaf, "AN2.v")) + FileUtils.getFileContent(new File(leaf, "bit.v")) + FileUtils.getFileContent(new File(leaf, "dec.v")),
                FileUtils.getFileContent(all));
        // AN2 and bit contain no instances and are removed; dec, which instances AN2, stays.
        assertEquals(FileUtils.getFileContent(new File(leaf, "dec.v")), FileUtils.getFileContent(clean));
    }

    @Test
    public void leafCellLoaderGathersTheReferencedCells() throws Exception {
        File file = tmp.newFile("lib.gds");
        GDSOutputStream out = new GDSOutputStream(file, true);
        out.writeHeader();
        out.writeBgnlib("lib");
        out.writeUnits(1e-3, 1e-9);
        for (String name : new String[] { "top", "mid", "leaf", "other" }) {
            out.writeBgnstr(name);
            if (name.equals("top")) {
                out.writeSref("mid", false, false, false, 1.0, 0.0, 0, 0);
            } else if (name.equals("mid")) {
                out.writeAref("leaf", false, false, false, 1.0, 0.0, (short) 2, (short) 1, new int[] { 0, 0, 20, 0, 0, 10 });
            }
            out.writeEndstr();
        }
        out.writeEndlib();
        out.close();

        GDSLeafCellLoader loader = GDSLeafCellLoader.getInstance(path(file));
        loader.addReference("top");

        // References are followed through sref and aref down from top; other is never reached.
        assertEquals(new HashSet<String>(Arrays.asList("top", "mid", "leaf")), loader.getReferences());
        assertEquals(Arrays.asList("aref leaf 2x1 [0, 0, 20, 0, 0, 10]"), read(loader.getCellDataStream("mid")));
    }

    @Test
    public void xdecRuleDropsViasAndMetal() throws Exception {
        File dir = tmp.newFolder("compiler");

        String log = generate(dir, "[#assign void = lg.setGds(\"" + path(new File(dir, "mem.gds")) + "\", \"mem_gds\")/]"
                + GENERATE, "[#assign XDEC = '<xdec><index><element name=\"D0\"/><element name=\"D1\"/></index>"
                + "<connection><rule xdec=\"WL\" address=\"A\" index=\"0\" number=\"1\" cycle=\"1\" via=\"via1\" "
                + "metal=\"M1\" lineend=\"0.05\"/></connection></xdec>'/]", "");

        assertFalse(log, log.contains("No position found"));
        List<String> top = read(new File(dir, "tmp/TOP.gds"));
        // Vias sit at the centre (1100, 200) of each decoder's WL-A marker, D1's 1000 higher. The
        // metal runs from 50 units (lineend 0.05 um) below that marker at y 100 up to the top of
        // A_marker at 800.
        assertEquals(Arrays.asList("sref via1 1100,200", "sref via1 1100,1200", "boundary 16/0 1000,50 1200,800",
                "boundary 16/0 1000,1050 1200,1800"), top.subList(3, 7));
    }

    @Test
    public void routeToTheNearestGridOfBothSidesEndingAtTheLastGrid() throws Exception {
        String log = generate(tmp.newFolder("compiler"), "[#assign void = lg.setTopCellFile(\"top.ftl\")/]" + GENERATE, "",
                "[#assign r = Route([1, 3], [0, 2, 4], 0.5, 0.5, true, true)/]"
                + "[#assign void = Info(\"route %s %s\", r[0].getDestIndex(), r[1].getDestIndex())/]");

        // Grid 1 goes to index 1 (2) and grid 3 to index 2 (4), the last grid.
        assertTrue(log, log.contains("INFO  route 1 2\n"));
        assertTrue(log, log.contains("Program finished without errors"));
    }

    // Generates the layout of the given floorplan cells (core TOP) and leaf library
    private String generateFloorplan(File dir, String cells, File leaf, String body) throws IOException {
        return generate(dir, "<?xml version=\"1.0\"?>\n<!DOCTYPE layout SYSTEM \"layout.dtd\">\n"
                + "<layout core=\"TOP\">\n" + cells + "</layout>\n", leaf, body + GENERATE);
    }

    @Test
    public void nestedTableEndingInAnEmptyColumnKeepsTheColumnCount() throws Exception {
        File dir = tmp.newFolder("compiler");
        File xml = new File(dir, "out/mem.xml");
        // a row of a nested table (a decoder and an empty column) and a bit, below a row of a decoder and a bit
        String rows = "<row><column><table><row><column><instance name=\"D0\" cell=\"dec\"/></column><column/></row></table>"
                + "</column><column><instance name=\"B0\" cell=\"bit\"/></column></row>"
                + "<row><column><instance name=\"D1\" cell=\"dec\"/></column><column><instance name=\"B1\" cell=\"bit\"/></column></row>";

        String log = generateFloorplan(dir, "<cell name=\"TOP\"><table>" + rows + "</table></cell>\n", leafCells(),
                "[#assign void = lg.setXMLInstance(\"" + path(xml) + "\")/]");

        assertTrue(log, log.contains("Program finished without errors"));
        // B1 must land at x 3000, just past the 3 um decoder D1; the empty column ending the
        // nested table must not shift the outer columns.
        assertTrue(FileUtils.getFileContent(xml).contains("inst=\"B1\" x=\"3000\" y=\"1000\""));
    }

    @Test
    public void busPinWhoseBaseNameEndsInADigitIsIndexed() throws Exception {
        File dir = tmp.newFolder("compiler");
        File leaf = tmp.newFile("bus.gds");
        GDSOutputStream out = new GDSOutputStream(leaf, true);
        out.writeHeader();
        out.writeBgnlib("leaf");
        out.writeUnits(1e-3, 1e-9);
        cell(out, "dec", 3000, "A1[0] 0 100");
        out.writeEndlib();
        out.close();

        generateFloorplan(dir, "<cell name=\"TOP\"><buschar type=\"SQUARE\"/><table>[#list 0..1 as i]<row><column>"
                + "<instance name=\"D${i}\" cell=\"dec\"/></column></row>[/#list]</table></cell>\n", leaf,
                "[#assign void = lg.setGds(\"" + path(new File(dir, "mem.gds")) + "\", \"mem_gds\")/]");

        // The pin A1[0] is indexed per decoder row, A1[0] for D0 and A1[1] for D1; the digit
        // ending the base name A1 is kept.
        assertEquals(Arrays.asList("sref dec 0,0", "sref dec 0,1000", "text A1[0] 0,100", "text A1[1] 0,1100",
                "boundary 108/0 0,0 3000,2000"), read(new File(dir, "tmp/TOP.gds")));
    }

    @Test
    public void removeWithWildcardMatchesBusNets() throws Exception {
        File dir = tmp.newFolder("compiler");

        generate(dir, "[#assign void = lg.setGds(\"" + path(new File(dir, "mem.gds")) + "\", \"mem_gds\")/]" + GENERATE,
                "[#assign XDEC = '<change><remove name=\"WL[*]\"/></change>'/]", "");

        // The TOP list of generateWritesTheCellsAndTheInstanceXml without the WL[0] and WL[1]
        // labels, which WL[*] removed.
        assertEquals(Arrays.asList("sref dec 0,0", "sref dec 0,1000", "sref ARR 3000,0", "text A[1] 0,1100",
                "text A[0] 0,100", "text B[0] 0,600", "text B[1] 0,1600", "boundary 108/0 0,0 7000,2000"),
                read(new File(dir, "tmp/TOP.gds")));
    }

    @Test
    public void compositeModelOfAReplacedCellSkipsPortsMissingInTheLayout() throws Exception {
        File dir = tmp.newFolder("compiler");
        File leaf = new File(dir, "leaf");
        File replace = new File(dir, "replace");
        write(new File(leaf, "bit.v"), "module bit (WL);\n  inout WL;\nendmodule\n");
        // VDD is no pin of the layout of dec
        write(new File(leaf, "dec.v"), "module dec (A, B, WL, VDD);\n  input A, B, VDD;\n  output WL;\nendmodule\n");
        write(new File(replace, "decx.v"), "module decx (A, B, WL);\n  input A, B;\n  output WL;\nendmodule\n");

        String log = generate(dir, "[#assign map = NewHash()/][#assign void = HashPut(map, \"dec\", \"decx\")/]"
                + "[#assign void = lg.setCompositeGateModel(\"MEM\", \"SQUARE\", \"" + path(leaf) + "\", \"" + path(replace)
                + "\", map, \"" + path(new File(dir, "out/mem.cv")) + "\", \"mem_cgm\")/]" + GENERATE, "", "");

        assertTrue(log, log.contains("refused 1 license(s) of feature \"mem_cgm\""));
        // The map swaps dec for decx, and VDD, declared in dec.v but no pin of the layout, gets no
        // port connection.
        assertTrue(FileUtils.getFileContent(new File(dir, "tmp/TOP.composite.v"))
                .contains("decx xD0 (.A(A[0]), .B(B[0]), .WL(WL[0]));"));
    }
}
