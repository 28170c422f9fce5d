/*
 * Character reader over one entry of a zip stream. The constructor advances the ZipInputStream to
 * the entry whose name is the archive's file name without ".zip", so later reads return that
 * entry's decoded content. isZipFile lets callers check a file's leading bytes before choosing
 * this reader.
 */
package com.lansabex.tools.mc.template;

import com.lansabex.tools.mc.io.InputStreamFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipReader extends InputStreamReader {
	public ZipReader(ZipInputStream zin, String name, String encoding) throws UnsupportedEncodingException, IOException{
		super(zin, encoding);
		getZipEntry(zin, name);
	}
	
	private void getZipEntry(ZipInputStream zin, String zipName) throws IOException{
		String name = getName(zipName);
		ZipEntry e;
		// Each getNextEntry moves past the previous entry; reaching the end without a match throws
		// IOException.
		while ((e = zin.getNextEntry()) != null){
			if (e.getName().equals(name)){
				return;
			}
		}
		throw new IOException("Cannot find the entry name " + name + " in the zipped file " + zipName);
	}
	
	private String getName(String zipName){
		String name = zipName;
		// Removes the first ".zip" anywhere in the name, e.g. "top.v.tp.zip" gives "top.v.tp".
		Pattern pattern = Pattern.compile("\\.zip");
		Matcher matcher = pattern.matcher(zipName);
		if (matcher.find()){
			name = matcher.replaceFirst("");
		}
		return name;
	}
	
	public static byte[] MAGIC = {'P','K',0x3,0x4};
	/**
	 * Opens its own stream on the file and compares the leading bytes with MAGIC. A file shorter
	 * than MAGIC yields -1 from read, which as a byte matches none of them, and any IOException
	 * gives false.
	 */
	public static boolean isZipFile(File f) throws IOException{
		InputStream in = InputStreamFactory.getDefault().getInputStream(f);
		
		if (!in.markSupported()){
			in = new BufferedInputStream(in);
		}
		
		boolean isZip = true;
		try {
			in.mark(MAGIC.length);
			for (int i = 0; i < MAGIC.length; i++){
				if (MAGIC[i] != ((byte)in.read())){
					isZip = false;
					break;
				}
			}
			in.reset();
			in.close();
			return isZip;
		} catch(IOException e){
			isZip = false;
		}
		return isZip;
	}
}
