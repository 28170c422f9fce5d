/*
 * JUnit check that reads a fixed GDS file into memory and hands its bytes to GDSCellManager.
 */
package com.lansabex.tools.mc.jj;

import com.lansabex.tools.mc.util.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class GDSSyntaxChecker {
	@Test
	public void testSyntax() throws ParseException, IOException {
		InputStream gdsin = new FileInputStream(
				"/sim/mc/usr/testuser/tmp/db2vs110lm4ai_8192x2x8_gsp7m4_merged.gds");
		byte[] b = FileUtils.dump(gdsin);
		// The returned instance is discarded, so the test passes whenever parsing throws nothing.
		GDSCellManager.getInstance(b);
	}
}
