/*
 * Holds one merge group: an output file name and, for each instance name, the source file to
 * merge.
 */
package com.lansabex.tools.mc.util.pkglib;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class CatFile {
	private String fileName;
	//InstName, File
	private Map<String, File> instFile;
	
	public CatFile() {
		this.fileName = null;
		this.instFile = new TreeMap<String, File>();
	}
	
	public CatFile(String fileName) {
		this.fileName = fileName;
		this.instFile = new TreeMap<String, File>();
	}
	
	public CatFile(String fileName, Map<String, File> instFile) {
		this.fileName = fileName;
		// Keeps the caller's map as it is, so that map's ordering sets the merge order and later
		// changes to it are seen here.
		this.instFile = instFile;
	}
	
	public void addInstFile(String instName, File file) {
		// Adding an instance name that is already present replaces its earlier file.
		instFile.put(instName, file);
	}
	
	// getName
	public String getName() {
		return fileName;
	}
	
	// getInstFile
	public Map<String, File> getInstFile() {
		return instFile;
	}
}
