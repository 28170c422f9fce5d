/*
 * Runs VerilogParser over one leaf cell Verilog file and calls getModule; with no assertions, the
 * test passes whenever parsing and getModule throw nothing.
 */
package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.jj.VerilogParser;

import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;

public class VerilogInputStreamTest {
	@Test
	public void testGetModule() throws IOException, ParseException {
		FileInputStream fis = new FileInputStream(
				"/data/soft-workarea/usr/someuser/workspace/mc_new/data/b7hs422gs/gln/leafcell/b7hs422_padding.v");

		VerilogParser verilog = new VerilogParser(fis);
		verilog.parse();
		verilog.getModule();
	}
}
