package com.lansabex.tools.mc.layout.floorplan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.xml.sax.InputSource;

/**
 * The floorplan XML file to load, which error messages name.
 */
public class FloorplanInputSource extends InputSource {
	private File file;

	public FloorplanInputSource(File file) throws FileNotFoundException {
		super(new FileInputStream(file));
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
