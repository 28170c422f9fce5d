/*
 * Groups one view's files by output name: merge groups go in catFiles and single-copy files in
 * nonCatFiles, both TreeMaps keyed by file name, so iteration is sorted. The add methods key each
 * entry by the file's own name, while the addInst methods require that name to be present already.
 */
package com.lansabex.tools.mc.util.pkglib;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class View {
	private String viewName;
	// catFiles: Map<fileName, CatFile>
	private Map<String, CatFile> catFiles;
	// nonCatFiles: Map<fileName, NonCatFile>
	private Map<String, NonCatFile> nonCatFiles;
	
	public View() {
		this.viewName = null;
		this.catFiles = new TreeMap<String, CatFile>();
		this.nonCatFiles = new TreeMap<String, NonCatFile>();
	}
	
	public View(String viewName) {
		this.viewName = viewName;
		this.catFiles = new TreeMap<String, CatFile>();
		this.nonCatFiles = new TreeMap<String, NonCatFile>();
	}
	
	public View(String viewName, Map<String, CatFile> catFiles, Map<String, NonCatFile> nonCatFiles) {
		this.viewName = viewName;
		this.catFiles = catFiles;
		this.nonCatFiles = nonCatFiles;
	}
	
	// setName
	public void setName(String viewName) {
		this.viewName = viewName;
	}
	
	// getName
	public String getName() {
		return viewName;
	}
	
	// getCatFiles
	public Map<String, CatFile> getCatFiles() {
		return catFiles;
	}
	
	// getNonCatFiles
	public Map<String, NonCatFile> getNonCatFiles() {
		return nonCatFiles;
	}
	
	// addCatFile
	public void addCatFile(CatFile file) {
		catFiles.put(file.getName(), file);
	}
	
	// addNonCatFile
	public void addNonCatFile(NonCatFile file) {
		nonCatFiles.put(file.fileName, file);
	}
	
	public void addInstCatFile(String name, String instName, File file) {
		// A name not yet added makes get return null, and this line then throws
		// NullPointerException; listf checks containsKey first.
		catFiles.get(name).addInstFile(instName, file);
	}
	
	public void addInstNonCatFile(String name, String instName) {
		nonCatFiles.get(name).addInstName(instName);
	}
	
	public class ViewInfo {
		public String name;
		public String path;
	}
}
