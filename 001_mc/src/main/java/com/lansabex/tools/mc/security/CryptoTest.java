package com.lansabex.tools.mc.security;

import org.junit.Test;

/**
 * JUnit test that only reads both Cryptography constants, which forces that class to initialize.
 */
public class CryptoTest {
	@Test
	public void testCrypto() {
		Cryptography crypt = Cryptography.DECRYPT;
		Cryptography crypt2 = Cryptography.ENCRYPT;
	}

}
