/*
 * Builds the cell hierarchy of a logical MFF document as a SAX content handler, one start or end
 * tag at a time. Each schematic element yields a Block whose floorplan rows and columns are filled
 * with Instance objects, and closing the schematic stores the block by cell name. Later
 * connectivity and interface elements select an already stored block, so tie and ignore elements
 * can look up instances placed earlier. At document end, blocks are linked to the blocks their
 * instances use, cycles reachable from the top cell are rejected, and unplaced cells are logged.
 */
package com.lansabex.tools.mc.netlist.helper;

import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.netlist.Block;
import com.lansabex.tools.mc.netlist.Instance;
import com.lansabex.tools.mc.netlist.exception.NotFoundTopCellException;
import com.lansabex.tools.mc.netlist.exception.NotHaveParentsBlockException;
import com.lansabex.tools.mc.netlist.xdec.XDecDefinition;
import com.lansabex.tools.mc.netlist.xdec.XDecOutOfConnectionNumberException;
import com.lansabex.tools.mc.netlist.xdec.XDecRule;
import com.lansabex.tools.mc.util.concurrent.exception.RecursivePlacementException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LogicalMFFLoaderHandler extends DefaultHandler {
	
	private static final String LMFF_MAIN_TAG = "lmff";
	private static final String LMFF_TOPCELL_ATTR = "topCell";
	private static final String LMFF_SCHEMATIC_TAG = "schematic";
	private static final String LMFF_CELLNAME_ATTR = "cellName";
	private static final String LMFF_FLOORPLAN_TAG = "floorplan";
	private static final String LMFF_ROW_TAG = "row";
	private static final String LMFF_COLUMN_TAG = "column";
	private static final String LMFF_INSTANCE_TAG = "instance";
	private static final String LMFF_INSTNAME_ATTR = "instName";
	private static final String LMFF_VIEWNAME_ATTR = "viewName";
	private static final String LMFF_ORIENT_ATTR = "orient";
	private static final String LMFF_XDEC_TAG = "xdec";
	private static final String LMFF_XDEC_INPUT_ATTR = "input";
	private static final String LMFF_XDEC_PREDEC_ATTR = "predec";
	private static final String LMFF_CONNECTIVITY_TAG = "connectivity";
	private static final String LMFF_TIE_TAG = "tie";
	private static final String LMFF_XDECRULE_TAG = "xdecrule";
	private static final String LMFF_FROMPIN_ATTR = "fromPin";
	private static final String LMFF_TOPIN_ATTR = "toPin";
	private static final String LMFF_INTERFACE_TAG = "interface";
	private static final String LMFF_IGNORE_TAG = "ignore";
	private static final String LMFF_PINNAME_ATTR = "pinName";
	
	/**
	 * Set from the lmff root element; endDocument and getTopCell both look the top block up by
	 * this name.
	 */
	private String topCellName;
	/**
	 * Filled only when a schematic element closes; a later schematic with the same cell name
	 * replaces the earlier one.
	 */
	private Map<String, Block> schematicHash = new HashMap<String, Block>();
	/**
	 * Set by instance and xdecrule elements, so an xdec element applies to whichever of them came
	 * last.
	 */
	private String currentInstName;
	/**
	 * Static, like the counters and index map below, so this state is shared by every handler
	 * instance.
	 */
	private static Block currentCell;
	private static int rowIndex;
	private static int columnIndex;
	/**
	 * Maps "cell:instance" to the instance's grid position, so tie and ignore elements can find it
	 * after the schematic has closed.
	 */
	private static Map<String, Index> instNameIndexMap = new HashMap<String, Index>();

	public Map<String, Block> getSchematicHash() {
		return schematicHash;
	}

	@Override
	public void startDocument() throws SAXException {
		this.schematicHash.clear();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts)
			throws SAXException {
		if (localName.equals(LMFF_MAIN_TAG)) {
			
			this.topCellName = atts.getValue(LMFF_TOPCELL_ATTR);
			
		} else if (localName.equals(LMFF_SCHEMATIC_TAG)) {
			
			currentCell = new Block(atts.getValue(LMFF_CELLNAME_ATTR));
			
		} else if (localName.equals(LMFF_FLOORPLAN_TAG)) {
		
			// Both counters start at -1 because each row or column start tag increments first;
			// floorplan, row, column, instance places the instance at row 0, column 0.
			rowIndex = -1;
			columnIndex = -1;
			
		} else if (localName.equals(LMFF_ROW_TAG)) {
			
			rowIndex++;
			// Columns restart for every row.
			columnIndex = -1;
			
		} else if (localName.equals(LMFF_COLUMN_TAG)) {
			
			columnIndex++;
			
		} else if (localName.equals(LMFF_INSTANCE_TAG)) {
			
		    String viewName = atts.getValue(LMFF_VIEWNAME_ATTR);
		    if (viewName ==  null) viewName = "symbol";
		    
			currentInstName = atts.getValue(LMFF_INSTNAME_ATTR);
			Rotation insRotation = Rotation.R0;
			
			// A non-empty orient must name a Rotation constant, or valueOf throws
			// IllegalArgumentException; missing or empty keeps R0.
			if( atts.getValue(LMFF_ORIENT_ATTR) != null
			         && ! atts.getValue(LMFF_ORIENT_ATTR).equals("")){
			    insRotation = Rotation.valueOf(atts.getValue(LMFF_ORIENT_ATTR));
			}
			
			Instance ins = new Instance( currentInstName, atts.getValue(LMFF_CELLNAME_ATTR),viewName, insRotation );
			// A new row list is added only for column 0, so each row must begin with an instance
			// in column 0 and hold one instance per column for get(rowIndex) to reach the matching
			// list.
			if( columnIndex == 0 ){
			    currentCell.getRows().add( new ArrayList<Instance>() );
		    }
			
			currentCell.getRows().get(rowIndex).add(ins);
			// Prefixing the cell name keeps equal instance names in different schematics apart; a
			// repeated name within one cell overwrites the earlier position.
			instNameIndexMap.put(String.format("%s:%s", currentCell.getName(), currentInstName), new Index(rowIndex, columnIndex));
			
		} else if (localName.equals(LMFF_XDEC_TAG)) {
			
			// The predec attribute becomes the rule's xdec pin and input becomes its address pin.
			XDecDefinition xdecDef = makeXdecDef(currentInstName, atts.getValue(LMFF_XDEC_PREDEC_ATTR), atts.getValue(LMFF_XDEC_INPUT_ATTR));
			currentCell.addXDEC(xdecDef);
			
		} else if (localName.equals(LMFF_CONNECTIVITY_TAG) || localName.equals(LMFF_INTERFACE_TAG)) {
			
			// Yields null when that schematic has not closed yet, and a following tie or ignore
			// would then throw NullPointerException.
			currentCell = schematicHash.get(atts.getValue(LMFF_CELLNAME_ATTR));
			
		} else if (localName.equals(LMFF_TIE_TAG)) {
			
			// The instance must have been placed in this cell's floorplan; otherwise index is null
			// and the next line throws.
			Index index = instNameIndexMap.get(String.format("%s:%s", currentCell.getName(), atts.getValue(LMFF_INSTNAME_ATTR)));
			Instance ins = currentCell.getRows().get(index.getRow()).get(index.getColumn());
			// toPin is passed as the xdec pin and fromPin as the address pin.
			XDecDefinition xdecDef = makeXdecDef(ins.instName(), atts.getValue(LMFF_TOPIN_ATTR), atts.getValue(LMFF_FROMPIN_ATTR));
			currentCell.addXDEC(xdecDef);
  
		} else if (localName.equals(LMFF_XDECRULE_TAG)) {
		    
		    // Records the instance name only, so xdec elements that follow use it.
		    currentInstName = atts.getValue(LMFF_INSTNAME_ATTR);
		    
		} else if (localName.equals(LMFF_IGNORE_TAG)) {
		    
		    Index index = instNameIndexMap.get(String.format("%s:%s", currentCell.getName(), atts.getValue(LMFF_INSTNAME_ATTR)));
            Instance ins = currentCell.getRows().get(index.getRow()).get(index.getColumn());
            // Adds the named pin to the instance's ignored pins.
            ins.getIgnoredPins().add(atts.getValue(LMFF_PINNAME_ATTR));
		}
	}
	
	/**
	 * Wraps one instance name and one XDecRule built with fixed numeric arguments; if the rule
	 * constructor throws, the stack trace is printed and the list holds null.
	 */
	private XDecDefinition makeXdecDef(String instName,  String xdecPin, String addressPin){
	    List<String> currentXdecElements = new ArrayList<String>();
        currentXdecElements.add(instName);

        List<XDecRule> currentXdecConnection = new ArrayList<XDecRule>();
        XDecRule xdecRule = null;
        try {
            xdecRule = new XDecRule( xdecPin,
                    addressPin,0, 1, Integer.MAX_VALUE-1 );
        } catch (XDecOutOfConnectionNumberException e) {
            e.printStackTrace();
        }
        currentXdecConnection.add( xdecRule );
        XDecDefinition xdecDef = new XDecDefinition( currentXdecElements, currentXdecConnection);
	    return xdecDef;
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException {
		if (localName.equals(LMFF_SCHEMATIC_TAG)) {
			// A schematic becomes reachable for connectivity and interface elements only after
			// this end tag.
			schematicHash.put(currentCell.getName(), currentCell);
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		
		// The top cell must be one of the parsed schematics before any linking happens.
		if (!schematicHash.containsKey(topCellName)) { throw new NotFoundTopCellException(topCellName); }
		
		// Links each block to the blocks its non-empty instances use; names not found in
		// schematicHash refer to leaf cells and are skipped.
		for (String cellName : schematicHash.keySet()) {
			currentCell = schematicHash.get(cellName);
			for (List<Instance> columns : currentCell.getRows()) {
				for (Instance ins : columns) {
					if(ins.isEmpty()) continue;
					String name = ins.getSymbolCellName();
					Block b = schematicHash.get(name);
					if( b != null)
					    currentCell.addChild(b);
				}
			}
		}
		
		Block topCell = schematicHash.get(topCellName);
		// Any path returned by cycles aborts parsing, wrapping a RecursivePlacementException in a
		// SAXException.
		List<List<Block>> paths = topCell.cycles();
		if (paths.size() > 0) { 
			throw new SAXException(new RecursivePlacementException("Recursive placement of cell not allowed." + paths.toString())); 
		}

		for (String cellName : schematicHash.keySet()) {
		    Block cell = schematicHash.get(cellName);
		    // A non-top cell that no block uses is only warned about, not rejected.
		    if (!cellName.equals(topCellName) && !cell.hasParent()) {
		        Exception ex = new NotHaveParentsBlockException(cell.getName());
		        Logger.logger.warn(ex.getMessage());
		    }
		}

	}
	
	/**
	 * Returns null until a document has been parsed.
	 */
	public Block getTopCell() {
		return schematicHash.get(topCellName);
	}
	
	/**
	 * Row and column of an instance in a cell's rows grid.
	 */
	static class Index {
		
		private int row;
		private int column;
		
		public void setRow(int row) {
			this.row = row;
		}
		
		public int getRow() {
			return row;
		}
		
		public void setColumn(int column) {
			this.column = column;
		}
		
		public int getColumn() {
			return column;
		}
		
		public Index(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}
}
