/*
 * Runs the GDS, SPICE and Verilog uniquify implementations on one memory's generated files at
 * fixed absolute paths, each writing a sibling path ending in _uni. The tests assert nothing, so
 * they fail only when a parse or I/O exception escapes. They depend on those files existing on the
 * machine that runs them. Every case passes prefix "b8" with postfix true.
 */
package com.lansabex.tools.mc.util;

import com.lansabex.tools.mc.gds.GDSCellNameUniquification;
import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.spice.SpiceSubcktNameUniquification;
import com.lansabex.tools.mc.verilog.VerilogModuleNameUniquification;

import java.io.IOException;

import org.junit.Test;

public class CellNameUniquificationTest {

    @Test
    public void testUniqueGDSCellName() throws ParseException, IOException {
        String inputFile = "/nas/projects/mc/sim/usr/user1/test/output/b8hs422hp/mem28_rf4p22_64x4_pgn_8hm_lassen/gds/mem28_rf4p22_64x4_pgn_8hm_lassen.gds";
        String outputFile = "/nas/projects/mc/sim/usr/user1/test/output/b8hs422hp/mem28_rf4p22_64x4_pgn_8hm_lassen/gds/mem28_rf4p22_64x4_pgn_8hm_lassen_uni.gds";
        String memoryName = "mem28_rf4p22_64x4_pgn_8hm_lassen";
        String compilerName = "b8hs422hp";
        // True here is the same choice the -postfix option makes in CellNameUniquification.main.
        boolean postfix = true;

        GDSCellNameUniquification uni = new GDSCellNameUniquification();
        uni.uniquify(inputFile, outputFile, memoryName, compilerName, "b8", postfix);
    }

    @Test
    public void testUniqueSpiceCellName() throws ParseException, IOException {
        String inputFile = "/nas/projects/mc/sim/usr/user1/test/output/b8hs422hp/mem28_rf4p22_64x4_pgn_8hm_lassen/ckt/mem28_rf4p22_64x4_pgn_8hm_lassen.ckt";
        String outputFile = "/nas/projects/mc/sim/usr/user1/test/output/b8hs422hp/mem28_rf4p22_64x4_pgn_8hm_lassen/ckt/mem28_rf4p22_64x4_pgn_8hm_lassen_uni.ckt";
        String memoryName = "mem28_rf4p22_64x4_pgn_8hm_lassen";
        String compilerName = "b8hs422hp";
        boolean postfix = true;

        SpiceSubcktNameUniquification uni = new SpiceSubcktNameUniquification();
        uni.uniquify(inputFile, outputFile, memoryName, compilerName, "b8", postfix);
    }
    
    @Test
    public void testUniqueGLNCellName() throws ParseException, IOException {
        String inputFile = "/nas/projects/mc/sim/usr/user1/test/output/b8hs422hp/mem28_rf4p22_64x4_pgn_8hm_lassen/gln/mem28_rf4p22_64x4_pgn_8hm_lassen.gates.v";
        String outputFile = "/nas/projects/mc/sim/usr/user1/test/output/b8hs422hp/mem28_rf4p22_64x4_pgn_8hm_lassen/gln/mem28_rf4p22_64x4_pgn_8hm_lassen_uni.gates.v";
        // Besides the gate-level netlist, the Verilog case also processes a module library file
        // and writes it to its own _uni path.
        String inputLibFile = "/nas/projects/mc/sim/usr/user1/test/output/b8hs422hp/mem28_rf4p22_64x4_pgn_8hm_lassen/gln/mem28_rf4p22.vlib.v";
        String outputLibFile = "/nas/projects/mc/sim/usr/user1/test/output/b8hs422hp/mem28_rf4p22_64x4_pgn_8hm_lassen/gln/mem28_rf4p22.vlib_uni.v";

        String memoryName = "mem28_rf4p22_64x4_pgn_8hm_lassen";
        String compilerName = "b8hs422hp";
        boolean postfix = true;

        // One instance handles both files, netlist first and library second, so both calls share
        // that object's fields, such as ignoreList.
        VerilogModuleNameUniquification uni = new VerilogModuleNameUniquification();
        uni.uniquify(inputFile, outputFile, memoryName, compilerName, "b8", postfix);
        uni.uniquify(inputLibFile, outputLibFile, memoryName, compilerName, "b8", postfix);
    }

}
