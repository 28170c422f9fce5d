package com.lansabex.tools.mc.fm;

import static com.lansabex.tools.mc.main.Generators.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.main.Generators;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetlistFunctionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The ports vdd and vss of m64_core sit on a "+" continuation line, cmp_leaf ends with a bare
     * .ends, and keep matches neither name. The constant is public because NetlistParsersTest
     * reuses it.
     */
    public static final String CKT = "* m64 netlist\n"
            + ".subckt m64_core a b\n+ vdd vss\n"
            + "xleaf a b vdd vss cmp_leaf\n"
            + ".ends m64_core\n"
            + ".subckt cmp_leaf a b vdd vss\nm1 a b vss vss nch w=1\n.ends\n"
            + ".subckt keep a\n.ends keep\n";

    private String run(String ftl) throws IOException {
        return Generators.run(tmp.newFolder(), "[#ftl]\n" + ftl);
    }

    private String out() throws IOException {
        return FileUtils.getFileContent(new File(tmp.getRoot(), "out"));
    }

    // memory m64, compiler cmp, prefix b8, postfix
    private String uniquify(String function, String text) throws IOException {
        File in = write(tmp.newFile(), text);
        String log = run("[#assign void = " + function + "(\"" + in + "\", \"" + tmp.getRoot()
                + "/out\", \"m64\", \"cmp\", \"b8\", true)/]");
        assertTrue(log, log.contains("Program finished without errors"));
        return out();
    }

    @Test
    public void spiceUniquificationRenamesSubcktsAndInstancesButNotOtherNames() throws Exception {
        // A name starting with the memory name has it replaced by the prefix and gets _m64
        // appended (m64_core becomes b8_core_m64). A name starting with the compiler name only
        // gets the suffix (cmp_leaf becomes cmp_leaf_m64), and keep stays as it is.
        assertEquals("* m64 netlist\n"
                + ".subckt b8_core_m64 a b\n+ vdd vss\n"
                + "xleaf a b vdd vss cmp_leaf_m64\n"
                + ".ends b8_core_m64\n"
                + ".subckt cmp_leaf_m64 a b vdd vss\nm1 a b vss vss nch w=1\n.ends\n"
                + ".subckt keep a\n.ends keep\n", uniquify("SpiceSubcktNameUniquification", CKT));
    }

    @Test
    public void verilogUniquificationRenamesModulesAndInstancesButNotOtherNames() throws Exception {
        String v = "module m64_core (a, b);\n    m64_leaf xleaf (.a(a),\n        .b(b));\nendmodule // m64_core\n"
                + "module m64_leaf (a, b);\nendmodule // m64_leaf\n"
                + "module keep (a);\n    keep xk (.a(a));\nendmodule // keep\n";
        assertEquals(v.replace("m64_core", "b8_core_m64").replace("m64_leaf", "b8_leaf_m64"),
                uniquify("VerilogModuleNameUniquification", v));
    }

    @Test
    public void renameSpiceSubcktRenamesDefinitionAndInstances() throws Exception {
        File in = write(tmp.newFile(), CKT);
        String log = run("[#assign void = RenameSpiceSubckt(\"" + in + "\", \"" + tmp.getRoot()
                + "/out\", {\"cmp_leaf\": \"leaf2\"})/]");
        assertTrue(log, log.contains("Program finished without errors"));
        assertEquals(CKT.replace("cmp_leaf", "leaf2"), out());
    }

    @Test
    public void renameSpiceSubcktRenamesTheMasterAfterANetNameHoldingAnotherKey() throws Exception {
        // The net NAND2_o holds the key NAND2, but only the master, the last field, is expected to
        // change.
        File in = write(tmp.newFile(), "xi NAND2_o Y VDD VSS INV\n");
        String log = run("[#assign void = RenameSpiceSubckt(\"" + in + "\", \"" + tmp.getRoot()
                + "/out\", {\"NAND2\": \"ND2R\", \"INV\": \"INVR\"})/]");
        assertTrue(log, log.contains("Program finished without errors"));
        assertEquals("xi NAND2_o Y VDD VSS INVR\n", out());
    }

    /**
     * The old_inv instance in mid spans two lines, and unused is reachable from no module.
     */
    static final String GATES = "module top (a, y);\n    input a;\n    output y;\n"
            + "    mid xm (.a(a),\n        .y(y));\nendmodule // top\n"
            + "module mid (a, y);\n    input a;\n    output y;\n"
            + "    old_inv xi (\n        .A(a), .Y(y));\nendmodule // mid\n"
            + "module old_inv (A, Y);\n    input A;\n    output Y;\nendmodule // old_inv\n"
            + "module unused (A);\n    input A;\nendmodule // unused\n";

    // GLNReplaceModule(gates, [dir], {old_inv: new_inv}, out, "", "", reduce), in one template for each
    // gates text (gates.v to out, gates1.v to out1, ...)
    private String replace(String newInv, boolean reduce, String... gates) throws IOException {
        write(new File(tmp.getRoot(), "lib/new_inv.v"), newInv);
        String ftl = "";
        for (int i = 0; i < gates.length; i++) {
            // The first gates file and its output take no number; later ones are numbered from 1.
            String n = i == 0 ? "" : "" + i;
            File in = write(tmp.newFile("gates" + n + ".v"), gates[i]);
            ftl += "[#assign void = GLNReplaceModule(\"" + in + "\", [\"" + tmp.getRoot() + "/lib\"], "
                    + "{\"old_inv\": \"new_inv\"}, \"" + tmp.getRoot() + "/out" + n + "\", \"\", \"\", "
                    + reduce + ")/]";
        }
        return run(ftl);
    }

    static final String NEW_INV = "module new_inv (Y, A);\n    input A;\n    output Y;\n";
    /**
     * MID is GATES cut before the old_inv instance, plus that instance rewritten on one tab-led
     * line with its ports in new_inv's header order (Y, A).
     */
    static final String MID = GATES.substring(0, GATES.indexOf("    old_inv xi")) + "\tnew_inv xi (.Y(y), .A(a));\n";
    static final String UNUSED = GATES.substring(GATES.indexOf("module unused"));

    @Test
    public void glnReplaceModuleReplacesBodyAndInstancesAndDropsUnreachableModules() throws Exception {
        String newInv = NEW_INV + "    not (Y, A);\nendmodule // new_inv\n";
        String log = replace(newInv, true, GATES);
        assertTrue(log, log.contains("Program finished without errors"));
        // With reduce, old_inv and unused are dropped because top no longer reaches them.
        assertEquals(MID + "endmodule // mid\n" + newInv, out());
    }

    @Test
    public void glnReplaceModuleReportsAParseErrorWithTheFileAndLine() throws Exception {
        String log = replace("module new_inv (Y, A)\n    input A;\nendmodule\n", false, GATES);
        assertTrue(log, log.contains("new_inv.v: Line 2: \";\" expected after the header of module new_inv, "
                + "found \"input\""));
    }

    @Test
    public void glnReplaceModuleReadsALibraryModuleWithASpecifyBlock() throws Exception {
        String newInv = NEW_INV + "    not (Y, A);\n    specify\n        (A => Y) = (0.1, 0.1);\n    endspecify\n"
                + "endmodule // new_inv\n";
        String log = replace(newInv, false, GATES);
        assertTrue(log, log.contains("Program finished without errors"));
        assertEquals(MID + "endmodule // mid\n" + newInv + UNUSED, out());
    }

    @Test
    public void glnReplaceModuleRewritesOneLineInstances() throws Exception {
        String newInv = NEW_INV + "endmodule // new_inv\n";
        replace(newInv, false, GATES.replace("endmodule // mid", "    old_inv xj (.A(y), .Y(a));\nendmodule // mid"));
        assertEquals(MID + "\tnew_inv xj (.Y(a), .A(y));\nendmodule // mid\n" + newInv + UNUSED, out());
    }

    @Test
    public void glnReplaceModuleReduceKeepsAModuleUsedByTheNewModule() throws Exception {
        String newInv = NEW_INV + "    unused xu (.A(A));\nendmodule // new_inv\n";
        replace(newInv, true, GATES);
        // unused survives reduce only because new_inv instantiates it.
        assertEquals(MID + "endmodule // mid\n" + newInv + UNUSED, out());
    }

    @Test
    public void glnReplaceModuleSecondReduceCallKeepsItsOwnTopModule() throws Exception {
        String newInv = NEW_INV + "endmodule // new_inv\n";
        // The second call in the same template must keep top2, not the top of the first call.
        replace(newInv, true, GATES, GATES.replace("top", "top2"));
        assertEquals((MID + "endmodule // mid\n" + newInv).replace("top", "top2"),
                FileUtils.getFileContent(new File(tmp.getRoot(), "out1")));
    }

    @Test
    public void glnReplaceModuleCutsACrlfNetlistAtItsLines() throws Exception {
        String newInv = NEW_INV + "endmodule // new_inv\n";
        String log = replace(newInv, false, GATES.replace("\n", "\r\n"));
        assertTrue(log, log.contains("Program finished without errors"));
        // Only the rewritten instance line ends in LF. Every other netlist line keeps CRLF, and
        // the library module keeps its own LF text.
        assertEquals((MID + "endmodule // mid\n").replace("\n", "\r\n").replace(".A(a));\r\n", ".A(a));\n")
                + newInv + UNUSED.replace("\n", "\r\n"), out());
    }

    @Test
    public void glnReplaceModuleConnectsThePortsOfAnAnsiHeader() throws Exception {
        // An ANSI header with types and a range still yields the ports Y, A.
        String newInv = "module new_inv (output wire Y, input [0:0] A);\n    not (Y, A);\nendmodule // new_inv\n";
        replace(newInv, false, GATES);
        assertEquals(MID + "endmodule // mid\n" + newInv + UNUSED, out());
    }

    @Test
    public void verilogUniquificationWithoutPostfixPutsTheMemoryNameForTheCompilerName() throws Exception {
        File in = write(tmp.newFile(), "module cmp_top (a);\n    cmp_leaf xl (.a(a));\nendmodule // cmp_top\n"
                + "module m64_core (a);\nendmodule // m64_core\n");
        String log = run("[#assign void = VerilogModuleNameUniquification(\"" + in + "\", \"" + tmp.getRoot()
                + "/out\", \"m64\", \"cmp\", \"b8\", false)/]");
        assertTrue(log, log.contains("Program finished without errors"));
        // Without postfix, the compiler name cmp_ is replaced by m64_ with no suffix, and m64_core
        // keeps its name.
        assertEquals("module m64_top (a);\n    m64_leaf xl (.a(a));\nendmodule // m64_top\n"
                + "module m64_core (a);\nendmodule // m64_core\n", out());
    }
}
