/*
 * Parsing tests that read SPICE netlist files from fixed absolute paths and pass when no exception
 * is thrown, with no assertions. testSubckt drives SpiceParser directly for two subckt calls. The
 * other tests drain a SpiceInputStream until readSubckt returns null.
 */
package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.jj.SpiceParser;
import com.lansabex.tools.mc.spice.SpiceInputStream;

import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;

public class SubcktInputStreamTest {

    @Test
    public void testSubckt() throws IOException, ParseException {
        FileInputStream fis = new FileInputStream("/data/mc/jdoe/workspace/compilers/b7hs111gs/phy/netlist_flat/netlist_b/b7hs111gs_io8_top_r.ckt");
        SpiceParser spice = new SpiceParser(fis);
        // The two calls run the parser's subckt rule twice in a row on the same stream.
        spice.subckt();
        spice.subckt();
    }

    @Test
    public void testFullSubckt() throws IOException, ParseException {
        FileInputStream fis = new FileInputStream("/data/soft-workarea/usr/jdoe/workspace/mc2/output/b7dhd110gs_1024x4x16/ckt/b7dhd110gs_1024x4x16.ckt");
        SpiceInputStream spice = new SpiceInputStream(fis);
        // The loop body is empty: each readSubckt call consumes input, and a null result stops the
        // loop.
        while (spice.readSubckt() != null) {}
    }
    
    @Test
    public void testFullSubckt2() throws IOException, ParseException {
        FileInputStream fis = new FileInputStream("/data/soft-workarea/usr/jdoe/workspace/mc2/output/mem40_rf4p22_8x4_ubn_1hs_white/ckt/mem40_rf4p22_8x4_ubn_1hs_white.ckt");
        SpiceInputStream spice = new SpiceInputStream(fis);
        while (spice.readSubckt() != null) {}
    }
    
    @Test
    public void testFullSubckt3() throws IOException, ParseException {
        FileInputStream fis = new FileInputStream("/data/soft-workarea/usr/jdoe/workspace/mc2/output/mem40_tc1p11_32x12_pbn_1hs_white/ckt/mem40_tc1p11_32x12_pbn_1hs_white.ckt");
        SpiceInputStream spice = new SpiceInputStream(fis);
        while (spice.readSubckt() != null) {}
    }

}
