package com.lansabex.tools.mc.gds.dao;

import com.lansabex.tools.mc.gds.GDSOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A GDSII structure: its name and elements. It is streamed out as BGNSTR ...
 * ENDSTR only, to be put into a library.
 */
public class Cell {
	private String name;
	private List<Element> elements = new ArrayList<Element>();

	public Cell(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addElement(Element element) {
		elements.add(element);
	}

	public void streamOut(OutputStream out) throws IOException {
		GDSOutputStream gdsStream = new GDSOutputStream(out);
		gdsStream.writeBgnstr(name);
		for (Element element : elements) {
			element.streamOut(gdsStream);
		}
		gdsStream.writeEndstr();
		gdsStream.flush();
	}
}
