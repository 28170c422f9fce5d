/*
 * Checks that hex2bin turns "1F3" into three zero-padded 4-bit groups, 0001 1111 0011.
 */
package com.lansabex.tools.mc.rom3.code.simple;

import org.junit.Assert;
import org.junit.Test;

public class SimpleIntelHexFileTest {
	
	@Test
	public void testHex2Bin() {
		new SimpleIntelHexFile(null,0,0);
		String bin = SimpleIntelHexFile.hex2bin("1F3");
		Assert.assertEquals("000111110011", bin);
	}
}
