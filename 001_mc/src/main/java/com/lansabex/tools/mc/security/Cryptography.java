/*
 * Wraps files in cipher streams that encrypt on write or decrypt on read, using one secret key
 * deserialized from an embedded byte array when the class initializes. The singletons DECRYPT and
 * ENCRYPT differ only in the mode passed to Cipher.init. Each stream request builds a fresh Cipher
 * through getCipher, so streams share no cipher state. Key loading and cipher setup failures are
 * rethrown as Error instead of checked exceptions.
 */
package com.lansabex.tools.mc.security;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public abstract class Cryptography {

	/**
	 * Loaded once during static initialization, and a deserialization failure here aborts that
	 * initialization.
	 */
	private static final SecretKey SECRET_KEY = getSecretKey();
	
	abstract Cipher getCipher();
	
	public static final Cryptography DECRYPT = new Decryption(); 
	public static final Cryptography ENCRYPT = new Encryption();
	/**
	 * Assigned after both instances are built, which works because ALGORITHM is read only inside
	 * getCipher.
	 */
	private static final String ALGORITHM = getAlgorithm();
	
	private Cryptography(){
		
	}

	/**
	 * The returned stream transforms bytes as they are read, and closing it also closes the
	 * underlying file.
	 */
	public InputStream getInputStream(File file) throws FileNotFoundException{
		Cipher cipher = getCipher();
		FileInputStream in = new FileInputStream(file);
		CipherInputStream cis = new CipherInputStream(in, cipher);
		return cis;		
	}
	
	public OutputStream getOutputStream(File file) throws FileNotFoundException{
		Cipher cipher = getCipher();
		FileOutputStream out = new FileOutputStream(file);
		CipherOutputStream cis = new CipherOutputStream(out, cipher);
		return cis;		
	}
	
	private static String getAlgorithm(){
		char[] aes = new char[]{'A', 'E', 'S'};
		return new String(aes);
	}
	
	private static SecretKey getSecretKey(){
		try {
			// The cast fails with ClassCastException if the stored object is not a SecretKey.
			InputStream in = new ByteArrayInputStream(SecretKeyObjectStream.data);
			ObjectInputStream ois = new ObjectInputStream(in);
			Object obj = ois.readObject();
			return (SecretKey) obj;
		} catch (IOException e) {
			throw new Error(e);
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		}
	}
	
	private static class Decryption extends Cryptography{

		private Decryption(){
			super();
		}

		Cipher getCipher() {
			Cipher cipher;
			try {
				cipher = Cipher.getInstance(ALGORITHM);
			}catch(NoSuchAlgorithmException e){
				throw new Error(e);
			}catch(NoSuchPaddingException e){
				throw new Error(e);
			}

			try {
				cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY);
			}catch(InvalidKeyException e){
				throw new Error(e);
			}
			return cipher;
		}
		
	}

	private static class Encryption extends Cryptography{

		private Encryption(){
			super();
		}

		Cipher getCipher() {
			Cipher cipher;
			try {
				cipher = Cipher.getInstance(ALGORITHM);
			}catch(NoSuchAlgorithmException e){
				throw new Error(e);
			}catch(NoSuchPaddingException e){
				throw new Error(e);
			}

			try {
				cipher.init(Cipher.ENCRYPT_MODE, SECRET_KEY);
			}catch(InvalidKeyException e){
				throw new Error(e);
			}
			return cipher;
		}
		
	}

}
