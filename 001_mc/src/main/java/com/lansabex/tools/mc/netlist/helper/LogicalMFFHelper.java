package com.lansabex.tools.mc.netlist.helper;

import com.lansabex.tools.mc.netlist.Block;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class LogicalMFFHelper {
	private LogicalMFFLoaderHandler handler;
	
	/**
	 * Load an logical MFF file.
	 * 
	 * It will load only schematic and floor plan. 
	 * 
	 * @throws SAXException
	 * @throws IOException
	 */
	public Block loadFloorplan(InputSource input) throws SAXException, IOException {
		XMLReader parser = XMLReaderFactory.createXMLReader();
		// A new handler is made per call, so getSchematicHash reflects only the most recent load.
		handler = new LogicalMFFLoaderHandler();
		parser.setContentHandler(handler);
		if (!parser.getFeature("http://xml.org/sax/features/validation")) {
			parser.setFeature("http://xml.org/sax/features/validation", true); // turn on validation
		}
		// do not resolve external general entities
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		
		parser.parse(input);
		return handler.getTopCell();
	}
	
	/**
	 * Get the Map collection of Block in logical MFF file.
	 */
	public final Map<String, Block> getSchematicHash() {
		// Throws NullPointerException if called before loadFloorplan, because handler is assigned
		// only there.
		return handler.getSchematicHash();
	}
}
