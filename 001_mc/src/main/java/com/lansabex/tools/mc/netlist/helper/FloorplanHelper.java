/*
 * Reads a floorplan XML document with a validating SAX parser and builds blocks whose rows hold
 * placed instances. loadFloorplan creates a fresh handler on each call, so the block map and
 * leaf-cell map read afterwards belong to the latest parse, and those getters must only be used
 * after a load. The handler fills one block at a time as elements open and close, turning nested
 * row and column elements into a row-major grid with empty placeholders. When the document ends,
 * it links each block to the blocks it places and records unknown symbols as leaf cells. It then
 * rejects cyclic placement and warns about blocks that have no parent.
 */
package com.lansabex.tools.mc.netlist.helper;

import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.netlist.Block;
import com.lansabex.tools.mc.netlist.IndexRule;
import com.lansabex.tools.mc.netlist.Instance;
import com.lansabex.tools.mc.netlist.Remove;
import com.lansabex.tools.mc.netlist.Rename;
import com.lansabex.tools.mc.netlist.exception.FloorplanParseException;
import com.lansabex.tools.mc.netlist.exception.InvalidColumnNumOrRowNumException;
import com.lansabex.tools.mc.netlist.exception.NotFoundColumnsAttributeException;
import com.lansabex.tools.mc.netlist.exception.NotFoundRowsAttributeException;
import com.lansabex.tools.mc.netlist.exception.NotFoundSymbolAttributeException;
import com.lansabex.tools.mc.netlist.exception.NotFoundTopCellException;
import com.lansabex.tools.mc.netlist.exception.NotHaveParentsBlockException;
import com.lansabex.tools.mc.netlist.xdec.XDecDefinition;
import com.lansabex.tools.mc.netlist.xdec.XDecOutOfConnectionNumberException;
import com.lansabex.tools.mc.netlist.xdec.XDecRule;
import com.lansabex.tools.mc.util.BusBitCharacters;
import com.lansabex.tools.mc.util.concurrent.exception.RecursivePlacementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class FloorplanHelper {
	private FloorplanLoaderHandler handler;
	public FloorplanHelper(){
	}
	
	/**
	 * Returns the block named by the netlist element's schematic attribute. Any parse, validation
	 * or structural error surfaces as a SAXException, including a wrapped recursive-placement
	 * error.
	 */
	public Block loadFloorplan(InputSource input) throws SAXException, IOException{
		XMLReader parser = XMLReaderFactory.createXMLReader();
		handler = new FloorplanLoaderHandler();
		parser.setContentHandler(handler);
		// Validation makes the parser check the document against its declared grammar. With the
		// error handler below, any validity problem ends the parse.
		if (!parser.getFeature( "http://xml.org/sax/features/validation" )) {
			parser.setFeature("http://xml.org/sax/features/validation",true);
		}
		// External general and parameter entities are not resolved; DTD validation still applies
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		ErrorHandler error = new FloorplanErrorHandler();
		parser.setErrorHandler(error);
		parser.parse(input);
		return handler.getTopCell();
	}

	/**
	 * Returns the handler's own map of block name to block, not a copy.
	 */
	public final Map<String, Block> getMapBlock() {
		return handler.mapBlock;
	}

	/**
	 * Keys and values are the same symbol name, with one entry for each symbol that is placed
	 * somewhere but not defined as a block.
	 */
	public final Map<String, String> getLeafCellList() {
		return handler.leafCellList;
	}
	
	
	/**
	 * Rethrows every report, warnings included, so the first diagnostic of any severity aborts
	 * parse() with that SAXParseException.
	 */
	private static class FloorplanErrorHandler implements ErrorHandler {
		@Override
		public void warning(SAXParseException exception) throws SAXException {
			throw exception;
		}
		@Override
		public void error(SAXParseException exception) throws SAXException {
			throw exception;
		}
		@Override
		public void fatalError(SAXParseException exception) throws SAXException {
			throw exception;
		}
	}
	
	/**
	 * Stateful SAX callback; its fields carry context from startElement to endElement, so the
	 * result depends on the document's nesting order.
	 */
	private static class FloorplanLoaderHandler extends DefaultHandler {
		private Map<String, Block> mapBlock;
		private Map<String, String> leafCellList;
		private Block topCell;
		/**
		 * Block whose body is being parsed; it is replaced at each block start and used by every
		 * element nested inside it.
		 */
		private Block currentCell; 
		/**
		 * Element names and rules of the xdec element currently open; each list is replaced at its
		 * index or connection start and consumed when xdec closes.
		 */
		private List<String> currentXdecElements;
		private List<Rename> renameList;
		private List<Remove> removeList;
		private List<XDecRule> currentXdecConnection;
		private String topCellName;
		/**
		 * Records which grouping opened first inside the current outer element: -1 when a row came
		 * first (rows contain columns), 1 when a column came first (columns contain rows), 0
		 * between groups.
		 */
		private int flagRowColumn = 0;
		/**
		 * Zero-based positions of the current row and column; -1 means none has been entered yet.
		 */
		private int rowIndex = -1;
		private int columnIndex = -1;
		/**
		 * Last row index reached in the first column, or last column index reached in the first
		 * row. Every later outer group must end on the same index.
		 */
		private int maxRowIndex = 0;
		private int maxColumnIndex = 0;
		/**
		 * Set by the parser before element events and used for the line numbers in
		 * missing-attribute messages.
		 */
		private Locator locator;
		private Set<String> decreases;
		private Set<String> increases;
		private Set<String> keeps;
		private static final String INSTANCE_NAME_DEFAULT = "I";
		// Netlist tag
		private static final String NETLIST_TAG = "netlist";
		private static final String NETLIST_SCHEMATIC_ATTR = "schematic";
		// Cell tag
		private static final String BLOCK_TAG = "block";
		private static final String BLOCK_NAME_ATTR = "name";
		//BitBusCharacters tag
		private static final String BITBUSCHARACTER_TAG = "buschar";
		private static final String BITBUSTYPE_ATTR = "type";
		// Row, column tag
		private static final String ROW_TAG = "row";
		private static final String COLUMN_TAG = "column";
		// Instance tag
		private static final String INSTANCE_TAG = "instance";
		private static final String INSTANCE_NAME_ATTR = "name";
		private static final String INSTANCE_SYMBOL_ATTR = "symbol";
		private static final String INSTANCE_ROWS_ATTR = "rows";
		private static final String INSTANCE_COLUMNS_ATTR = "columns";
		private static final String INSTANCE_ROTATION_ATTR = "rotation";
		// XDEC tag, attribute for each tag
		private static final String XDEC_TAG = "xdec";
		private static final String XDEC_INDEX_TAG = "index";
		private static final String XDEC_CONNECTION_TAG = "connection";
		private static final String XDEC_RULE_TAG = "rule";
		private static final String XDEC_ELEMENT_TAG = "element";
		private static final String RULE_XDEC_ATTR = "xdec";
		private static final String RULE_ADDRESS_ATTR = "address";
		private static final String RULE_INDEX_ATTR = "index";
		private static final String RULE_NUMBER_ATTR = "number";
		private static final String RULE_CYCLE_ATTR = "cycle";
		private static final String ELEMENT_NAME_ATTR = "name";
		//Indexing tag, attribute for each tag
		private static final String INDEXING_TAG = "indexing";
		private static final String INCREASE_TAG = "increase";
		private static final String DECREASE_TAG = "decrease";
		private static final String KEEP_TAG = "keep";
		private static final String BASE_NAME_ATTR = "basename";
		private static final String CHANGE_TAG = "change";
		private static final String RENAME_TAG = "rename";
		private static final String REMOVE_TAG = "remove";
		private static final String RENAME_OLDNAME_ATTR = "oldname";
		private static final String RENAME_NEWNAME_ATTR = "newname";
		private static final String REMOVE_NAME_ATTR = "name";
			
		public FloorplanLoaderHandler() {
			mapBlock = new HashMap<String, Block>();
			leafCellList = new HashMap<String, String>();
		}

		@Override
		public void startDocument() throws SAXException {
			mapBlock.clear();
			leafCellList.clear();
		}
		
		@Override
		public void setDocumentLocator(Locator lctor) {
			locator = lctor;
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qualifiedName, Attributes atts) throws SAXException {
			if(localName.equals(NETLIST_TAG)) {
				topCellName = atts.getValue(NETLIST_SCHEMATIC_ATTR);
			} else if(localName.equals(BLOCK_TAG)) {
				currentCell = new Block(atts.getValue(BLOCK_NAME_ATTR));
			} else if(localName.equals(BITBUSCHARACTER_TAG)) {
				// An empty type attribute leaves the block's bus bit characters unchanged.
				// Otherwise the value is upper-cased and must name a BusBitCharacters constant, or
				// valueOf throws IllegalArgumentException.
				if(!atts.getValue(BITBUSTYPE_ATTR).equals("")) {
					currentCell.setBusBitCharacters(BusBitCharacters.valueOf(atts.getValue(BITBUSTYPE_ATTR).toUpperCase()));
				}
			}else if (localName.equals(ROW_TAG)) {
				// Each row or column start advances its counter. The flag is set only while it is
				// 0, so the first of the two opened after a reset fixes which one is the outer
				// grouping.
				rowIndex++;
				if(flagRowColumn == 0) {
					flagRowColumn =-1;	
				}
			} else if(localName.equals(COLUMN_TAG)) {
				columnIndex++;
				if(flagRowColumn == 0) {
					flagRowColumn = 1;
				}
			}else if(localName.equals(INSTANCE_TAG)) {
				String insName = INSTANCE_NAME_DEFAULT;
				if((atts.getValue(INSTANCE_NAME_ATTR)!=null) && !(atts.getValue(INSTANCE_NAME_ATTR).equals(""))) {
					insName = atts.getValue(INSTANCE_NAME_ATTR);
				}
				Rotation insRotation = Rotation.R0;
				if((atts.getValue(INSTANCE_ROTATION_ATTR)!=null) && !(atts.getValue(INSTANCE_ROTATION_ATTR).equals(""))) {
					// Rotation.valueOf is case sensitive, so the attribute must match a Rotation
					// constant name exactly.
					insRotation = Rotation.valueOf(atts.getValue(INSTANCE_ROTATION_ATTR));
				}
				// Symbol, rows and columns are required; a missing or empty value aborts the parse
				// and reports the locator's line number.
				if(atts.getValue(INSTANCE_SYMBOL_ATTR) == null) {
					throw new NotFoundSymbolAttributeException(locator);
				} else if(atts.getValue(INSTANCE_SYMBOL_ATTR).equals("")) {
					throw new NotFoundSymbolAttributeException(locator);
				}
				
				if(atts.getValue(INSTANCE_ROWS_ATTR) == null) {
					throw new NotFoundRowsAttributeException(locator);
				}
				
				else if (atts.getValue(INSTANCE_ROWS_ATTR).equals("")) {
					throw new NotFoundRowsAttributeException(locator);
				}
				
				if(atts.getValue(INSTANCE_COLUMNS_ATTR) == null) {
					throw new NotFoundColumnsAttributeException(locator);
				}
				else if (atts.getValue(INSTANCE_COLUMNS_ATTR).equals("")) {
					throw new NotFoundColumnsAttributeException(locator);
				}
				Instance ins = new Instance(insName,
						atts.getValue(INSTANCE_SYMBOL_ATTR), 
						Integer.parseInt(atts.getValue(INSTANCE_ROWS_ATTR)), 
						Integer.parseInt(atts.getValue(INSTANCE_COLUMNS_ATTR)), 
						insRotation);
				// The grid is stored row-major whichever way the XML nests it. With columns
				// outermost, column 0 creates each row list and later columns append to it. For
				// example, column 1, row 0 lands at rows.get(0).get(1). A row index more than one
				// past the list count cannot be placed and is rejected.
				if (currentCell.getRows().size() == rowIndex) {
					List<Instance> columns = new ArrayList<Instance>();
					columns.add(ins);
					currentCell.getRows().add(columns);
				} else if (currentCell.getRows().size() > rowIndex) {
					currentCell.getRows().get(rowIndex).add(ins);
				} else {
					throw new InvalidColumnNumOrRowNumException(currentCell.getName(), rowIndex);
				}
			} else if(localName.equals(XDEC_INDEX_TAG)) {
				currentXdecElements = new ArrayList<String>();
			} else if(localName.equals(XDEC_ELEMENT_TAG)){
				currentXdecElements.add(atts.getValue(ELEMENT_NAME_ATTR));
			} else if(localName.equals(XDEC_CONNECTION_TAG)) {
				currentXdecConnection = new ArrayList<XDecRule>();
			} else if(localName.equals(XDEC_RULE_TAG)) {
				XDecRule xdecRule;
				// Number errors and out-of-range connection numbers are wrapped in
				// FloorplanParseException because startElement may only throw SAXException.
				try {
					xdecRule = new XDecRule(atts.getValue(RULE_XDEC_ATTR),
											atts.getValue(RULE_ADDRESS_ATTR), 
										  Integer.parseInt(atts.getValue(RULE_INDEX_ATTR)), 
										  Integer.parseInt(atts.getValue(RULE_NUMBER_ATTR)), 
										  Integer.parseInt(atts.getValue(RULE_CYCLE_ATTR)));
				} catch (NumberFormatException e) {
					throw new FloorplanParseException(e);
				} catch (XDecOutOfConnectionNumberException e) {
					throw new FloorplanParseException(e);
				}
				currentXdecConnection.add(xdecRule);
			}else if(localName.equals(INDEXING_TAG)) {
				// These collections are recreated at each indexing or change start, so a block
				// gets only the entries inside its own element. Duplicate base names collapse in
				// the sets.
				increases = new HashSet<String>();
				decreases = new HashSet<String>();
				keeps = new HashSet<String>();
			}else if(localName.equals(INCREASE_TAG)) {
				increases.add(atts.getValue(BASE_NAME_ATTR));	
			} else if(localName.equals(DECREASE_TAG)) {
				decreases.add(atts.getValue(BASE_NAME_ATTR));
			} else if(localName.equals(KEEP_TAG)){
				keeps.add(atts.getValue(BASE_NAME_ATTR));
			}else if(localName.equals(CHANGE_TAG)) {
				renameList = new ArrayList<Rename>();
				removeList = new ArrayList<Remove>();
			} else if(localName.equals(RENAME_TAG)) {
				renameList.add(new Rename(atts.getValue(RENAME_OLDNAME_ATTR), 
											atts.getValue(RENAME_NEWNAME_ATTR)));
			} else if(localName.equals(REMOVE_TAG)) {
				removeList.add(new Remove(atts.getValue(REMOVE_NAME_ATTR)));
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException {
			// A row or column that closes without adding an instance at the current position gets
			// an empty placeholder, so every grid slot is filled. For example, columnIndex 1 with
			// a row list of size 1 means column 1 stayed empty.
			if (localName.equals(COLUMN_TAG) || localName.equals(ROW_TAG)) {
				if (currentCell.getRows().size() > rowIndex) {
					if (currentCell.getRows().get(rowIndex).size() == columnIndex) {
						currentCell.getRows().get(rowIndex).add(Instance.emptyInstance());
					}
				} else if (currentCell.getRows().size() == rowIndex) {
					currentCell.getRows().add(new ArrayList<Instance>());
					currentCell.getRows().get(rowIndex).add(Instance.emptyInstance());
				} else {
					throw new IndexOutOfBoundsException();
				}
			}
			// Closing a column when columns are outermost: the first column fixes maxRowIndex, and
			// each later column must reach the same last row index. Row counting then restarts for
			// the next column.
			if(localName.equals(COLUMN_TAG) && flagRowColumn==1) {
				if(columnIndex==0) {
					maxRowIndex = rowIndex;
				} else if(rowIndex!=maxRowIndex) {
					throw new InvalidColumnNumOrRowNumException(currentCell.getName(), rowIndex);
				}
				rowIndex=-1;
				flagRowColumn=0;
			} else if(localName.equals(ROW_TAG) && flagRowColumn==-1) {
				if(rowIndex==0) {
					maxColumnIndex = columnIndex;
				} else if (columnIndex!=maxColumnIndex) {
					throw new InvalidColumnNumOrRowNumException(currentCell.getName(), rowIndex);
				}
				columnIndex = -1;
				flagRowColumn=0;
			} else if(localName.equals(BLOCK_TAG)) {
				// Resetting the grid state lets the next block start its own layout. A later block
				// with the same name replaces the earlier one in the map.
				rowIndex=-1;
				columnIndex=-1;
				flagRowColumn=0;
				try {
				mapBlock.put(currentCell.getName(), currentCell);
				} catch (NullPointerException e) {
					throw e;
				}
			} else if(localName.equals(XDEC_TAG)) {
				// Uses whichever element and rule lists were opened last, so the index and
				// connection elements must come before the xdec end tag.
				XDecDefinition xdec = new XDecDefinition(currentXdecElements, currentXdecConnection);
				currentCell.addXDEC(xdec);
			} else if(localName.equals(INDEXING_TAG)) {
				IndexRule indexRule = new IndexRule(increases, decreases, keeps);
				currentCell.setIndexRule(indexRule);
			} else if(localName.equals(CHANGE_TAG)) {
				currentCell.setRenameList(renameList);
				currentCell.setRemoveList(removeList);
			}
		}

		@Override
		public void endDocument() throws SAXException {
			if (!mapBlock.containsKey(topCellName)) {
				throw new NotFoundTopCellException(topCellName);
			}
			// Every block is registered by now, so each placement can be resolved in a single
			// pass.
			for (String cellName : mapBlock.keySet()) {
				currentCell = mapBlock.get(cellName);
				for (List<Instance> columns : currentCell.getRows()) {
					for (Instance ins : columns) {
						// Empty placeholders mark vacant grid slots and carry no symbol.
						if (ins.isEmpty()) {
							continue;
						}
						String name = ins.getSymbolCellName();
						Block b = mapBlock.get(name);
						// A symbol that names a defined block makes that block a child of the
						// placing block. Any other symbol is recorded once as a leaf cell.
						if(b!=null) {
							currentCell.addChild(b);
						} else {
							leafCellList.put(name, name);				
						}
					}
				}
			}
			topCell = mapBlock.get(topCellName);
			// Any cycle found from the top cell aborts the load, and the message lists the
			// offending block paths.
			List<List<Block>> paths = topCell.cycles();
			if (paths.size() > 0) {
				throw new SAXException(new RecursivePlacementException("Recursive placement of cell not allowed."+ paths.toString()));
			}
			for (String cellName : mapBlock.keySet()) {
				Block cell = mapBlock.get(cellName);
				// Blocks other than the top whose hasParent() is false are only logged, so the
				// load still succeeds.
				if(!cellName.equals(topCellName) && !cell.hasParent()) {
					Exception ex = new NotHaveParentsBlockException(cell.getName());
					Logger.logger.warn(ex.getMessage());
				} 
			}
	
		}

		/**
		 * Null until a document has been fully parsed.
		 */
		public Block getTopCell() {
			return topCell;
		}

	}
	
}
