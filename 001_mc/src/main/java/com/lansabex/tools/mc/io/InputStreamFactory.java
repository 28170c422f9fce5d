/*
 * Provides one shared factory that opens files either as plain streams or through
 * Cryptography.DECRYPT, chosen by initInstance. initInstance must run before getDefault, which
 * otherwise throws IllegalStateException; a later call replaces the shared instance. The private
 * constructor limits subclasses to the two nested ones.
 */
package com.lansabex.tools.mc.io;

import com.lansabex.tools.mc.security.Cryptography;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class InputStreamFactory {

	private static InputStreamFactory inputStreamFactory;

	private InputStreamFactory() {
	}
	
	public static void initInstance(boolean encrypt) {
		inputStreamFactory = encrypt ? new CipherDecryptInputStreamFactory()
				: new PlainTextInputStreamFactory();
	}

	public static InputStreamFactory getDefault() {
		if (inputStreamFactory == null) {
			throw new IllegalStateException(
					"Use initInstance to create InputStreamFactory before use it!");
		}
		return inputStreamFactory;
	}

	public abstract InputStream getInputStream(File file) throws FileNotFoundException;

	private static class PlainTextInputStreamFactory extends
			InputStreamFactory {

		private PlainTextInputStreamFactory() {
		}

		@Override
		public InputStream getInputStream(File file) throws FileNotFoundException {
			return new FileInputStream(file);
		}

	}

	private static class CipherDecryptInputStreamFactory extends
			InputStreamFactory {
		private CipherDecryptInputStreamFactory() {
		}

		@Override
		public InputStream getInputStream(File file) throws FileNotFoundException{
			// Decryption is left entirely to Cryptography; this class only picks the opener.
			return Cryptography.DECRYPT.getInputStream(file);
		}

	}
}
