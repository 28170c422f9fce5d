package com.lansabex.tools.mc.jj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.layout.lef.DIRECTION;
import com.lansabex.tools.mc.layout.lef.PIN;
import com.lansabex.tools.mc.layout.lef.RECT;
import com.lansabex.tools.mc.layout.lef.USE;
import com.lansabex.tools.mc.main.Generators;
import com.lansabex.tools.mc.spice.SpiceSubcktLoader2;
import com.lansabex.tools.mc.spice.Subckt;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.verilog.Module;
import com.lansabex.tools.mc.verilog.VerilogModuleLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetlistParsersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void init() throws IOException {
        InputStreamFactory.initInstance(false);
        Generators.initLogger();
    }

    private File write(String name, String text) throws IOException {
        return Generators.write(new File(tmp.getRoot(), name), text);
    }

    private static final String LEF = "VERSION 5.7 ;\nDIVIDERCHAR \"/\" ;\nBUSBITCHARS \"[]\" ;\n"
            + "MACRO mem\n  CLASS BLOCK ;\n  FOREIGN mem 0 0 ;\n  ORIGIN 0 0 ;\n  SIZE 12.5 BY 30 ;\n"
            + "  SYMMETRY X Y ;\n"
            + "  PIN A[0]\n    DIRECTION INPUT ;\n    USE SIGNAL ;\n    PORT\n      LAYER M2 ;\n"
            + "        RECT 0 1.0 0.5 1.2 ; # pin\n    END\n  END A[0]\n"
            + "  PIN VDD\n    DIRECTION INOUT ;\n    USE POWER ;\n    PORT\n      LAYER M4 ;\n"
            + "        RECT 1 1 2 29 ;\n    END\n  END VDD\n"
            + "  OBS\n    LAYER M1 ;\n      RECT 0 0 12.5 30 ;\n  END\nEND mem\nEND LIBRARY\n";

    private static LEFParser lef(String text) throws ParseException {
        LEFParser lp = new LEFParser(new ByteArrayInputStream(text.getBytes()));
        lp.parse();
        return lp;
    }

    @Test
    public void lefParserReadsSizeAndPinRects() throws Exception {
        LEFParser lp = lef(LEF);
        // Numbers are expected as written: 30, not 30.0.
        assertEquals("12.5 30", lp.getWidth() + " " + lp.getHeight());
        List<PIN> pins = lp.getPins();
        // The OBS block is not a pin, so only A[0] and VDD count.
        assertEquals(2, pins.size());
        PIN a = pins.get(0);
        assertEquals("A[0] SIGNAL INPUT", a.getName() + " " + a.getUse() + " " + a.getDirection());
        RECT r = a.getLayer("M2").getRects().get(0);
        assertEquals("0 1.0 0.5 1.2", r.getLeft() + " " + r.getBottom() + " " + r.getRight() + " " + r.getTop());
        assertEquals(USE.POWER, pins.get(1).getUse());
        assertEquals(DIRECTION.INOUT, pins.get(1).getDirection());
    }

    @Test
    public void lefParserErrorsNameTheLine() throws Exception {
        // Each entry is {text replaced, replacement, expected message}.
        for (String[] bad : new String[][] { { "0.5 1.2 ;", "x 1.2 ;", "Line 15: number expected, found \"x\"" },
                { "LAYER M2", "LAYER ME2", "Line 15: unknown layer ME2" } }) {
            try {
                lef(LEF.replace(bad[0], bad[1]));
                fail(bad[2]);
            } catch (ParseException e) {
                assertEquals(bad[2], e.getMessage());
            }
        }
    }

    @Test
    public void spiceSubcktLoader2SlicesEachSubcktAndLoadsItsMasters() throws Exception {
        String ckt = com.lansabex.tools.mc.fm.NetlistFunctionsTest.CKT;
        SpiceSubcktLoader2 loader = new SpiceSubcktLoader2(write("all.ckt", ckt).getPath());
        Subckt core = loader.getSubckt("m64_core");
        // vdd and vss come from the "+" continuation line.
        assertEquals(Arrays.asList("a", "b", "vdd", "vss"), core.getPorts());
        assertEquals(Arrays.asList("cmp_leaf", "m64_core"), loader.getReferences());
        assertFalse(loader.getSubcktByName("cmp_leaf").isEmpty());
        // keep holds no lines, while cmp_leaf holds m1.
        assertTrue(loader.getSubckt("keep").isEmpty());
        for (String name : new String[] { "m64_core", "cmp_leaf", "keep" }) {
            String text = new String(FileUtils.dump(loader.getInputStream(name)));
            int begin = ckt.indexOf(".subckt " + name);
            // Each subckt's stream runs from its .subckt line through its .ends line, without the
            // newline; the bare ".ends" of cmp_leaf also closes it.
            assertEquals(ckt.substring(begin, ckt.indexOf('\n', ckt.indexOf(".ends", begin))), text);
        }
    }

    @Test
    public void spiceParserErrorNamesTheLine() throws Exception {
        try {
            new SpiceSubcktLoader2(write("bad.ckt", "* bad\n.subckt a x\nx1 x b\nx2 r=1\n").getPath());
            fail();
        } catch (ParseException e) {
            assertEquals("Line 4: master of instance x2 expected", e.getMessage());
        }
        try {
            // A file ending inside a subckt is reported at its last line.
            new SpiceSubcktLoader2(write("bad.ckt", ".subckt a x\nx1 x b\n").getPath());
            fail();
        } catch (ParseException e) {
            assertEquals("Line 2: .ends of subckt a expected", e.getMessage());
        }
    }

    @Test
    public void verilogModuleLoaderLoadsMastersByInstance() throws Exception {
        // The timescale, the comments and the {Y, Y} concatenation must all be passed over or kept
        // as text.
        write("top.v", "`timescale 1ns/1ps\n// top\nmodule top (A[0], A[1], Y);\n  inout A[0], A[1], Y;\n"
                + "  leaf xl0 (.A(A[0]), .Y(Y));\n  leaf xl1 (.A(A[1]), /* second */ .Y({Y, Y}));\nendmodule\n");
        write("leaf.v", "module leaf (A, Y);\n  input A;\n  output Y;\nendmodule\n");
        VerilogModuleLoader loader = new VerilogModuleLoader(tmp.getRoot().getPath(), true);
        Module top = loader.getModule("top");
        assertEquals(Arrays.asList("A[0]", "A[1]", "Y"), top.getPorts());
        // Instances are keyed by master name, so of the two leaf instances the map holds xl1, the
        // later one.
        Module.Instance inst = top.getInstances().get("leaf");
        assertEquals("leaf xl1 {A=A[1], Y={Y, Y}}", inst.toString());
        assertFalse(top.isEmpty());
        // leaf has no instances, so it is empty.
        assertTrue(loader.getModuleByName("leaf").isEmpty());
        assertEquals(Arrays.asList("leaf", "top"), loader.getReferences());
    }

    @Test
    public void verilogParserPassesOverSpecifyBeginCaseFunctionTaskAndGenerateBlocks() throws Exception {
        // The specify, function, task, always and generate blocks are passed over. The primitive
        // not adds no instance, so only xi is expected.
        VerilogParser vp = new VerilogParser(new ByteArrayInputStream(("module INVX1 (Y, A);\n  output Y;\n"
                + "  input A;\n  not (Y, A);\n  specify\n    (A => Y) = (0.1, 0.1);\n  endspecify\nendmodule\n"
                + "module DFF (Q, D, CK);\n  output Q;\n  input D, CK;\n  reg Q;\n"
                + "  function f;\n    input a;\n    begin f = a; end\n  endfunction\n"
                + "  task t;\n    begin end\n  endtask\n"
                + "  always @(posedge CK) begin\n    case (D) 1'b0: Q <= 0; default: Q <= f(D); endcase\n  end\n"
                + "  generate if (1) begin : g\n  end endgenerate\n"
                + "  INVX1 xi (.A(D), .Y(Q));\nendmodule\n").getBytes()));
        vp.parse();
        List<Module> modules = vp.getAllModule();
        assertEquals(2, modules.size());
        assertEquals("INVX1 [Y, A] {}", modules.get(0).getName() + " " + modules.get(0).getPorts() + " "
                + modules.get(0).getInstances());
        assertEquals("DFF [Q, D, CK] {INVX1=INVX1 xi {A=D, Y=Q}}", modules.get(1).getName() + " "
                + modules.get(1).getPorts() + " " + modules.get(1).getInstances());
    }
}
