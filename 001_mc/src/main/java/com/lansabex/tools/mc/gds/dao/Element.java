/*
 * Abstract element that each layout record subclasses to write itself to a GDSOutputStream.
 */
package com.lansabex.tools.mc.gds.dao;

import com.lansabex.tools.mc.gds.GDSOutputStream;

import java.io.IOException;

public abstract class Element {

	public abstract void streamOut(GDSOutputStream gdsStream)
			throws IOException;

}
