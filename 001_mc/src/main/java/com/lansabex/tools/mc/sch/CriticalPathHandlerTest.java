/*
 * Holds one JUnit test, testLoad, whose body only throws an Error with a fixed message whenever it
 * runs.
 */
package com.lansabex.tools.mc.sch;

import java.io.IOException;

import org.junit.Test;
import org.xml.sax.SAXException;

public class CriticalPathHandlerTest {

	@Test
	public void testLoad() throws SAXException, IOException {
		throw new Error("Unresolved compilation problems: \n\tCriticalCell cannot be resolved to a type\n\tCriticalPathHandler cannot be resolved\n");
	}

}
