/*
 * Records a file that is written once into the package: its name, the first source file found, and
 * every instance name that had a file of that name.
 */
package com.lansabex.tools.mc.util.pkglib;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NonCatFile {
	public String fileName;
	public File file;
	public List<String> instNames;
	
	public NonCatFile() {
		this.fileName = null;
		this.file = null;
		this.instNames = new ArrayList<String>();
	}
	
	public NonCatFile(String fileName, String instName, File file) {
		this.fileName = fileName;
		this.file = file;
		this.instNames = new ArrayList<String>(Arrays.asList(instName));
	}
	
	public void addInstName(String instName) {
		instNames.add(instName);
	}
}
