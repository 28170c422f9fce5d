package com.lansabex.tools.mc.fm;

import static com.lansabex.tools.mc.main.Generators.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.main.Generators;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogicalMFFGeneratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // arr: 2x2 bit cells, the upper row mirrored; top: a driver beside arr, its EN tied to its tieh
    private static final String LMFF = "[#ftl]\n<?xml version=\"1.0\"?>\n<!DOCTYPE lmff SYSTEM \"schematic.dtd\">\n"
            + "<lmff topCell=\"top\">\n<schematic cellName=\"arr\"><floorplan>[#list 0..1 as r]<row>[#list 0..1 as c]"
            + "<column><instance instName=\"I${r}${c}\" cellName=\"bc\"[#if r == 1] orient=\"MX\"[/#if]/></column>"
            + "[/#list]</row>[/#list]</floorplan></schematic>\n"
            + "<schematic cellName=\"top\"><floorplan><row><column><instance instName=\"D\" cellName=\"drv\"/></column>"
            + "<column><instance instName=\"A\" cellName=\"arr\"/></column></row></floorplan></schematic>\n"
            + "<connectivity cellName=\"top\"><tie instName=\"D\" toPin=\"EN\" fromPin=\"tieh\"/></connectivity>\n"
            + "</lmff>\n";

    private File dir;

    @Before
    public void compilerDir() throws IOException {
        dir = tmp.newFolder("compiler");
    }

    private String path(String name) {
        return new File(dir, name).getAbsolutePath();
    }

    private String read(String name) throws IOException {
        return FileUtils.getFileContent(new File(dir, name));
    }

    // bc (1 x 0.5 um): WL across, BL upwards, VDD inside; drv (1 x 1 um): IN at its left, WL0 and WL1 at its
    // right facing WL of the rows of arr (a DUMMY_PIN keeps a slot), EN between them
    private String generate(String lmff, String body) throws IOException {
        write(new File(dir, "sym/bc.xml"), "<cell><symbol name=\"symbol\"><frame x=\"0\" y=\"0\" width=\"1.0\" "
                + "height=\"0.5\"/><edge name=\"left\"><pin name=\"WL\"/></edge><edge name=\"right\"><pin name=\"WL\"/>"
                + "</edge><edge name=\"bottom\"><pin name=\"BL\"/></edge><edge name=\"top\"><pin name=\"BL\"/></edge>"
                + "<edge name=\"center\"><pin name=\"VDD\"/></edge></symbol></cell>");
        write(new File(dir, "sym/drv.xml"), "<cell><symbol name=\"symbol\"><frame x=\"0\" y=\"0\" width=\"1.0\" "
                + "height=\"1.0\"/><edge name=\"left\"><pin name=\"IN\"/></edge><edge name=\"right\"><pin name=\"WL0\"/>"
                + "<pin name=\"DUMMY_PIN\"/><pin name=\"WL1\"/><pin name=\"DUMMY_PIN\"/><pin name=\"EN\"/></edge>"
                + "<edge name=\"center\"><pin name=\"VDD\"/><pin name=\"tieh\"/></edge></symbol></cell>");
        write(new File(dir, "ckt/bc.ckt"), ".subckt bc WL BL VDD\nm1 BL WL VDD VDD pch w=1\n.ends bc\n");
        write(new File(dir, "ckt/drv.ckt"), ".subckt drv IN EN WL0 WL1 tieh VDD\nm1 WL0 IN VDD VDD pch w=1\n"
                + ".ends drv\n");
        write(new File(dir, "v/bc.v"), "module bc (WL, BL, VDD);\n  nd2 g (.a(WL), .b(VDD), .y(BL));\nendmodule\n");
        write(new File(dir, "v/drv.v"), "module drv (IN, EN, WL0, WL1, tieh, VDD);\n  nd2 g (.a(IN), .b(EN), .y(WL0));\n"
                + "endmodule\n");
        write(new File(dir, "v/nd2.v"), "module nd2 (a, b, y);\nendmodule\n");
        write(new File(dir, "lmff.ftl"), lmff);
        // Setters in body run after the generator is made and before generate() is appended.
        return Generators.run(dir, "[#ftl]\n[#assign ng = CreateLogicalMFFGenerator(\"lmff.ftl\", \"" + path("sym")
                + "\", \"" + path("tmp") + "\")/]\n" + body + "[#assign void = ng.generate()/]\n");
    }

    @Test
    public void generateWritesEachBlocksNetlistsAndSchematic() throws Exception {
        String log = generate(LMFF, "[#assign void = ng.setSpice(\"top\", \"NONE\", \"" + path("ckt") + "\", \""
                + path("out/top.ckt") + "\", \"lmff_ckt\")/]"
                + "[#assign void = ng.setGateLevel(\"top\", \"NONE\", \"" + path("v") + "\", \"" + path("out/top.v")
                + "\", \"lmff_gln\")/][#assign void = ng.setLogicalMFF(\"" + path("lmff") + "\")/]\n");

        // The lmff_ckt license is expected to be refused, so no top.ckt appears under out. The
        // netlists checked here are the ones under tmp.
        assertTrue(log, log.contains("refused 1 license(s) of feature \"lmff_ckt\""));
        assertFalse(new File(dir, "out/top.ckt").exists());
        // Each row of arr shares one WL net and each column shares one BL net, so I10 (row 1,
        // column 0) gets WL1 and BL0.
        assertEquals(".subckt arr BL0 BL1 WL0 WL1\nxI00 WL0 BL0 VDD bc\nxI01 WL0 BL1 VDD bc\nxI10 WL1 BL0 VDD bc\n"
                + "xI11 WL1 BL1 VDD bc\n.ends arr\n", read("tmp/arr.ckt"));
        // The xD ports follow the port order of drv.ckt (IN EN WL0 WL1 tieh VDD), and EN takes net
        // tieh from the tie. VDD and tieh are not ports of top.
        assertEquals(".subckt top BL0 BL1 IN WL0 WL1\nxD IN tieh WL0 WL1 tieh VDD drv\nxA BL0 BL1 WL0 WL1 arr\n"
                + ".ends top\n", read("tmp/top.ckt"));
        String v = read("tmp/top.v");
        assertTrue(v, v.contains("drv xD (.IN(IN), .EN(tieh), .WL0(WL0), .WL1(WL1), .tieh(tieh), .VDD(VDD));\n"));
        // Only these lines are pinned, so lines around them may change. The expected order BL1,
        // BL0 is what is produced.
        assertTrue(v, v.contains("arr xA (.BL1(BL1), .BL0(BL0), .WL0(WL0), .WL1(WL1));\n"));

        // D sits in column 0 and A in column 1, as in the floorplan. Only WL0 and WL1 form the
        // horizontal connection, because the DUMMY_PIN slots on drv carry no pin. The tied EN
        // appears as an xdec, and interface edges come in the order bottom, left, top, right.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<schematic cellName=\"top\">\n"
                + "  <instance name=\"D\" master=\"drv\" orient=\"R0\" row=\"0\" column=\"0\"/>\n"
                + "  <instance name=\"A\" master=\"arr\" orient=\"R0\" row=\"0\" column=\"1\"/>\n"
                + "  <connection inst=\"D\" adjInst=\"A\" direction=\"horizontal\">\n"
                + "    <pin name=\"WL0\" adjPin=\"WL0\" net=\"WL0\"/>\n"
                + "    <pin name=\"WL1\" adjPin=\"WL1\" net=\"WL1\"/>\n  </connection>\n"
                + "  <xdec inst=\"D\" pin=\"EN\" net=\"tieh\"/>\n"
                + "  <interface edge=\"bottom\">\n    <pin inst=\"A\" name=\"BL0\" newName=\"BL0\"/>\n"
                + "    <pin inst=\"A\" name=\"BL1\" newName=\"BL1\"/>\n  </interface>\n"
                + "  <interface edge=\"left\">\n    <pin inst=\"D\" name=\"IN\" newName=\"IN\"/>\n  </interface>\n"
                + "  <interface edge=\"top\">\n    <pin inst=\"A\" name=\"BL0\" newName=\"BL0\"/>\n"
                + "    <pin inst=\"A\" name=\"BL1\" newName=\"BL1\"/>\n  </interface>\n"
                + "  <interface edge=\"right\">\n    <pin inst=\"A\" name=\"WL0\" newName=\"WL0\"/>\n"
                + "    <pin inst=\"A\" name=\"WL1\" newName=\"WL1\"/>\n  </interface>\n"
                + "</schematic>\n", read("lmff/top.schematic.xml"));
        String arr = read("lmff/arr.schematic.xml");
        // I11 carries MX because row 1 is mirrored. I00 meets I01 across WL (net WL0) and meets
        // I10 across BL (net BL0).
        assertTrue(arr, arr.contains("  <instance name=\"I11\" master=\"bc\" orient=\"MX\" row=\"1\" column=\"1\"/>\n"
                + "  <connection inst=\"I00\" adjInst=\"I01\" direction=\"horizontal\">\n"
                + "    <pin name=\"WL\" adjPin=\"WL\" net=\"WL0\"/>\n  </connection>\n"
                + "  <connection inst=\"I00\" adjInst=\"I10\" direction=\"vertical\">\n"
                + "    <pin name=\"BL\" adjPin=\"BL\" net=\"BL0\"/>\n  </connection>\n"));
        // The symbol of bc is expected next to the schematics.
        assertTrue(new File(dir, "lmff/bc.xml").exists());
    }

    @Test
    public void compositeGateModelAloneWritesEachBlocksModule() throws Exception {
        String log = generate(LMFF, "[#assign void = ng.setCompositeGateModel(\"top\", \"NONE\", \"" + path("v")
                + "\", \"" + path("v") + "\", {}, \"" + path("out/top.v") + "\", \"lmff_cgm\")/]\n");

        assertTrue(log, log.contains("refused 1 license(s) of feature \"lmff_cgm\""));
        String v = read("tmp/top.composite.v");
        // VDD and tieh are internal to top, so they are expected as wires rather than ports.
        assertTrue(v, v.contains("    wire VDD, tieh;\n"));
        assertTrue(v, v.contains("arr xA (.BL1(BL1), .BL0(BL0), .WL0(WL0), .WL1(WL1));\n"));
    }

    @Test
    public void unknownSymbolIsReported() throws Exception {
        // Only quoted "drv" changes, which is the cellName attribute; the instance name D stays.
        String log = generate(LMFF.replace("\"drv\"", "\"nosuch\""), "");

        assertTrue(log, log.contains("ERROR Could not load the symbol view of symbol nosuch for instance D in block top"));
    }

    /**
     * Writes sel before generate, which writes only the drv and bc fixtures.
     */
    @Test
    public void ignoredSingleBitBusPinIsLeftOutOfTheInterface() throws Exception {
        // The pin name is escaped in XML as A<0>, while the ignore entry names it A0. Only B is
        // expected on the left edge.
        write(new File(dir, "sym/sel.xml"), "<cell><symbol name=\"symbol\"><frame x=\"0\" y=\"0\" width=\"1.0\" "
                + "height=\"1.0\"/><edge name=\"left\"><pin name=\"A&lt;0&gt;\"/><pin name=\"B\"/></edge></symbol></cell>");
        String log = generate("[#ftl]\n<?xml version=\"1.0\"?>\n<!DOCTYPE lmff SYSTEM \"schematic.dtd\">\n<lmff topCell=\"top\">\n"
                + "<schematic cellName=\"top\"><floorplan><row><column><instance instName=\"S\" cellName=\"sel\"/>"
                + "</column></row></floorplan></schematic>\n"
                + "<interface cellName=\"top\"><ignore instName=\"S\" pinName=\"A0\"/></interface>\n</lmff>\n",
                "[#assign void = ng.setLogicalMFF(\"" + path("lmff") + "\")/]\n");

        assertFalse(log, log.contains("ERROR"));
        String top = read("lmff/top.schematic.xml");
        assertTrue(top, top.contains("  <interface edge=\"left\">\n    <pin inst=\"S\" name=\"B\" newName=\"B\"/>\n"
                + "  </interface>\n"));
    }
}
