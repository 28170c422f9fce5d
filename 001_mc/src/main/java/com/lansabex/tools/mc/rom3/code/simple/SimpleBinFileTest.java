/*
 * Checks that each reader's isValid accepts a sample file at a fixed absolute path, with word 128
 * and bit 2. Because isValid reads only the first line, each result depends on that line alone and
 * not on word or bit. A missing file fails the test with an IOException.
 */
package com.lansabex.tools.mc.rom3.code.simple;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class SimpleBinFileTest {
	
	@Test
	public void testIsValid() throws IOException {
		SimpleBinFile sbf = new SimpleBinFile("/dump/workstation/jdoe/code/128x2x8.bin", 128, 2);
		boolean b = sbf.isValid();
		Assert.assertTrue(b);
		
	}
	
	@Test
	public void testIsValid2() throws IOException {
		SimpleHexFile sbf = new SimpleHexFile("/dump/workstation/jdoe/code/128x2x8.hex", 128, 2);
		boolean b = sbf.isValid();
		Assert.assertTrue(b);
		
	}
	
	@Test
	public void testIsValid3() throws IOException {
		SimpleIntelHexFile sbf = new SimpleIntelHexFile("/dump/workstation/jdoe/code/128x2x8.hex", 128, 2);
		boolean b = sbf.isValid();
		Assert.assertTrue(b);
		
	}
	
	@Test
	public void testIsValid4() throws IOException {
		SimpleIntelHexFile sbf = new SimpleIntelHexFile("/dump/workstation/jdoe/code/128x2x8.hex", 128, 2);
		boolean b = sbf.isValid();
		Assert.assertTrue(b);
		
	}
}
