/*
 * Reads a floorplan XML file with a validating SAX parser and turns it into a Floorplan.
 * loadFloorplan wires a FloorplanLoaderHandler and a RethrowErrorHandler into the parser, and
 * wraps any SAX or I/O failure in FloorplanErrorException. The handler works as a state machine
 * over mutable fields: start tags open tables, rows, instances, xdec blocks, indexing and change
 * lists, and end tags close them. On each cell end tag the pending parts are attached to a new
 * Cell. At document end it checks that the top cell exists, links each cell to the cells its
 * instances name, and collects undefined names as leaf cells.
 */
package com.lansabex.tools.mc.layout.floorplan;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.layout.Cell;
import com.lansabex.tools.mc.layout.IndexRule;
import com.lansabex.tools.mc.layout.Instance;
import com.lansabex.tools.mc.layout.ReIndex;
import com.lansabex.tools.mc.layout.Remove;
import com.lansabex.tools.mc.layout.Rename;
import com.lansabex.tools.mc.layout.exception.FloorplanErrorException;
import com.lansabex.tools.mc.layout.exception.FloorplanParseException;
import com.lansabex.tools.mc.layout.exception.NotFoundSymbolAttributeException;
import com.lansabex.tools.mc.layout.exception.NotFoundTopCellException;
import com.lansabex.tools.mc.layout.layermap.LayerName;
import com.lansabex.tools.mc.layout.xdec.XDecDefinition;
import com.lansabex.tools.mc.layout.xdec.XDecOutOfConnectionNumberException;
import com.lansabex.tools.mc.layout.xdec.XDecRule;
import com.lansabex.tools.mc.util.BusBitCharacters;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 将模板文件转化为floorplan对象 .
 * 
 */
public final class FloorplanLoader {

    /**
     * Private constructor; callers use only the static loadFloorplan.
     */
    private FloorplanLoader() {
    }

    /**
     * 根据给定的inputsource实例化所需的模板类floorplan .
     * 
     * @param input
     *            Floorplan文件
     * @return Floorplan对象
     * @throws FloorplanErrorException
     *             解析异常
     */
    public static Floorplan loadFloorplan(FloorplanInputSource input)
            throws FloorplanErrorException {
        try {
            // A fresh parser and handler are made on each call, so no parse state carries over
            // between loads.
            XMLReader parser = XMLReaderFactory.createXMLReader();
            FloorplanLoaderHandler handler = new FloorplanLoaderHandler();
            parser.setContentHandler(handler);

            // 开启校验
            if (!parser.getFeature("http://xml.org/sax/features/validation")) {
                // With validation on, the parser checks the document against its DTD and sends
                // violations to the error handler, which turns them into exceptions.
                parser.setFeature("http://xml.org/sax/features/validation", true);
            }
            // External general and parameter entities are switched off, so entity references do
            // not cause outside files to be loaded.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // The same error handler goes to the content handler and to the parser. Structural
            // problems the content handler finds therefore end the parse the same way validation
            // errors do.
            ErrorHandler error = new RethrowErrorHandler(input.getFile());
            handler.errorHandler = error;
            parser.setErrorHandler(error);

            // parse accepts the FloorplanInputSource as its InputSource; input.getFile() is used
            // above only to build error messages.
            parser.parse(input);

            // floorplan is assigned only in endDocument, so it is set only when the parse reaches
            // the end without an exception.
            return handler.floorplan;
        } catch (SAXException ex) {
            // SAX errors, including the loader's own SAXException subclasses, become
            // FloorplanErrorException with the original exception as cause. NumberFormatException
            // and IllegalArgumentException from parseInt or valueOf below are not SAXExceptions
            // and pass through unwrapped.
            throw new FloorplanErrorException(ex);
        } catch (IOException e) {
            throw new FloorplanErrorException(e);
        }
    }

    /**
     * 解析Floorplan 文件的handler .
     * 
     */
    private static class FloorplanLoaderHandler extends DefaultHandler {

        // error handler
        private org.xml.sax.ErrorHandler errorHandler;
        /**
         * Stays null until endDocument finishes building it.
         */
        private Floorplan floorplan; //解析得到的Floorplan对象
        /**
         * LinkedHashMap keeps cells in document order, so endDocument links them in file order. A
         * repeated cell name replaces the earlier Cell but keeps its first position.
         */
        private Map<String, Cell> cells = new LinkedHashMap<String, Cell>();
        // 保存每个cell中instance所引用的cell名
        private Map<String, Set<String>> instanceNames =
        		new HashMap<String, Set<String>>();
        // 保存当前cell中instance所引用的cell名
        private Set<String> curInsNames = null;
        // 存储所有的leafcell
        private Set<String> leafcells = new HashSet<String>();
        // 当前table中的row
        private FloorplanTableRow currentRow;
        // 存储当前的表格
        private FloorplanTable floorplanTable = null;
        // 判断当前列是否为空cell
        private boolean isEmptyCell = true;
        // 当前单元名字
        private String currentCellName;
        // 当前xdec的index元素名
        private List<String> currentXdecElements;
        // 存储change中的重命名列表
        private List<Rename> renameList;
        // 存储change中的重索引列表
        private List<ReIndex> reindexList;
        // 存储change中的删除列表
        private List<Remove> removeList;
        //存储当前xdec的连接关系
        private List<XDecRule> currentXdecConnection;
        //顶层单元名称
        private String topCellName;
        //找到异常的位置
        private Locator locator;
        //索引方向，true表示升序，false为降序
        private boolean order;
        //排除的网络名
        private Set<String> excludes;
        //包含的网络名
        private Set<String> includes;
        //母线字符
        private BusBitCharacters currentBusChar;
        //xdec定义 
        private List<XDecDefinition> xdecList;
        //索引规则
        private IndexRule indexRule;
        //remove的排除的名字
        private ArrayList<String> rmExcludes;
        //remove的层名
        private LayerName layer;
        //移除方向，top bottom left right
        private Edge edge;
        //移除的网络名
        private String rmname;

        /**
         * Every instance with an absent or empty name attribute gets this same name, so several
         * unnamed instances in one cell share it.
         */
        private static final String INSTANCE_NAME_DEFAULT = "I";
        // floorplan 和 layout整体的tag
        private static final String LAYOUT_TAG = "layout";
        /**
         * The top cell's name is read from this attribute of the layout element.
         */
        private static final String LAYOUT_SCORE_ATTR = "core";
        // Cell 的 tag
        private static final String CELL_TAG = "cell";
        private static final String TABLE_TAG = "table";
        private static final String CELL_NAME_ATTR = "name";
        // buschar的attribute tag
        private static final String BITBUSCHARACTER_TAG = "buschar";
        // buschar的type attribute tag
        private static final String BITBUSTYPE_ATTR = "type";
        // row标签
        private static final String ROW_TAG = "row";
        // column 标签
        private static final String COLUMN_TAG = "column";
        // instance的tag
        private static final String INSTANCE_TAG = "instance";
        // instance的name attribute的tag
        private static final String INSTANCE_NAME_ATTR = "name";
        // instance的cell attribute的tag
        private static final String INSTANCE_CELL_ATTR = "cell";
        // instance的rows attribute的tag
        private static final String INSTANCE_ROWS_ATTR = "rows";
        // instance的columns attribute的tag
        private static final String INSTANCE_COLUMNS_ATTR = "columns";
        // instance的rotation attribute的tag
        private static final String INSTANCE_ROTATION_ATTR = "rotation";
        // xdec的tag,tag为index 和 connection的父节点
        private static final String XDEC_TAG = "xdec";
        // xdec的index tag
        private static final String XDEC_INDEX_TAG = "index";
        // xdec的connection tag
        private static final String XDEC_CONNECTION_TAG = "connection";
        // xdec的rule tag
        private static final String XDEC_RULE_TAG = "rule";
        // xdec的element tag
        private static final String XDEC_ELEMENT_TAG = "element";
        // rule的xdec tag, 表示与哪个xdec相连
        private static final String RULE_XDEC_ATTR = "xdec";
        // rule的address tag, 表示与xdec的element的哪个连接
        private static final String RULE_ADDRESS_ATTR = "address";
        // rule的index tag, xdec的address中的第几位
        private static final String RULE_INDEX_ATTR = "index";
        // rule的number tag, Xdec的地址中的那些位相连
        private static final String RULE_NUMBER_ATTR = "number";
        // rule的cycle tag, 相同的情况下相连几次
        private static final String RULE_CYCLE_ATTR = "cycle";
        // rule的via tag, 连接所用的via
        private static final String RULE_VIA_ATTR = "via";
        // rule的metal tag, 连接所用的的线层
        private static final String RULE_METAL_ATTR = "metal";
        // rule的line end tag, 线端间距
        private static final String RULE_LINE_END_ATTR = "lineend";
        // xdec的element tag的name属性
        private static final String ELEMENT_NAME_ATTR = "name";
        // 索引规则标签
        private static final String INDEXING_TAG = "indexing";
        // 网表修改标签
        private static final String CHANGE_TAG = "change";
        // 重命名标签
        private static final String RENAME_TAG = "rename";
        // 重索引标签 
        private static final String REINDEX_TAG = "reindex";
        // 移除标签
        private static final String REMOVE_TAG = "remove";
        // 重命名原名称属性
        private static final String RENAME_OLDNAME_ATTR = "oldname";
        // 重命名新名称属性
        private static final String RENAME_NEWNAME_ATTR = "newname";
        // 移除名字属性
        private static final String REMOVE_NAME_ATTR = "name";
        // 移除方向属性
        private static final String REMOVE_EDGE_ATTR = "edge";
        // 移除层名属性
        private static final String REMOVE_LAYER_ATTR = "layer";
        // 重索引网络属性
        private static final String REINDEX_BASENAME_ATTR = "basename";
        // 重索引新编号属性
        private static final String REINDEX_NEWINDEX_ATTR = "newindex";
        // 重索引旧编号属性
        private static final String REINDEX_OLDINDEX_ATTR = "oldindex";
        
        /**
         * 构造一个handler.
         */
        public FloorplanLoaderHandler() {
        }

        /**
         * Each parse starts with empty cell and leaf-cell collections.
         */
        public void startDocument() throws SAXException {
            cells.clear();
            leafcells.clear();
        }

        @Override
        public void setDocumentLocator(Locator documentLocator) {
            // The parser hands over its locator before any element callback. The exceptions below
            // use it to report the current line and column.
            locator = documentLocator;
        }

        public void startElement(String namespaceURI, String localName,
                String qualifiedName, Attributes atts) throws SAXException {
            // Tags are matched by localName alone, so the namespace URI plays no part.
            if (localName.equals(LAYOUT_TAG)) {
                // 顶层单元名
                topCellName = atts.getValue(LAYOUT_SCORE_ATTR);
            } else if (localName.equals(CELL_TAG)) {
                // 单元名
                currentCellName = atts.getValue(CELL_NAME_ATTR);
                // Each cell starts a new xdec list; the previous cell's list was handed to its
                // Cell in endElement.
                xdecList = new ArrayList<XDecDefinition>();
                // 存储当前cell的instance name
                curInsNames = new HashSet<String>();
                // The set is registered under the cell name before any instance is read, and
                // instances add to it through curInsNames. endDocument later reads it to link
                // parents and children.
                instanceNames.put(currentCellName, curInsNames);
            } else if (localName.equals(TABLE_TAG)) {
                // 加入到Cell中,如果为顶层表格
                if (floorplanTable == null) {
                    // With no open table, this one becomes the cell's top-level table.
                    floorplanTable = new FloorplanTable();
                } else { // 表格嵌套
                    // Nested table: it is added to the current row as an item and becomes the
                    // current table. Its parent link lets the table end tag step back out.
                    FloorplanTable sTable = new FloorplanTable();
                    sTable.setParentTable(floorplanTable);
                    currentRow.add(sTable);
                    floorplanTable = sTable;
                }
            } else if (localName.equals(BITBUSCHARACTER_TAG)) {
                // An empty type keeps the previous value. Otherwise the upper-cased text must name
                // a BusBitCharacters constant, or valueOf throws IllegalArgumentException. The
                // value stays pending until the cell end tag attaches it.
                if (!atts.getValue(BITBUSTYPE_ATTR).equals("")) {
                    currentBusChar = BusBitCharacters.valueOf(atts.getValue(
                            BITBUSTYPE_ATTR).toUpperCase());
                }
            } else if (localName.equals(ROW_TAG)) {
                // The new row is current until the next row starts or a nested table ends.
                currentRow = new FloorplanTableRow();
                // A row outside any table goes to the error handler. RethrowErrorHandler.error
                // always throws, so the add below is not reached in that case.
                if (floorplanTable == null) {
                    errorHandler.error(new SAXParseException(
                                    "The <cell> tag is required", locator));
                }
                floorplanTable.add(currentRow);
            } else if (localName.equals(COLUMN_TAG)) {
                // Each column starts out empty. An instance, or the end of a nested table, clears
                // the flag, and the column end tag fills a still-empty column with an empty
                // instance.
                isEmptyCell = true;
            } else if (localName.equals(INSTANCE_TAG)) {
                String insName = atts.getValue(INSTANCE_NAME_ATTR);
                if (insName == null || insName.equals("")) {
                    insName = INSTANCE_NAME_DEFAULT;
                }
                String rotationValue = atts.getValue(INSTANCE_ROTATION_ATTR);
                // Rotation defaults to R0. A given value must exactly match a Rotation constant
                // name, or valueOf throws IllegalArgumentException.
                Rotation rotation = Rotation.R0;
                if (rotationValue != null && !rotationValue.equals("")) {
                    rotation = Rotation.valueOf(rotationValue);
                }
                
                String leafcell = atts.getValue(INSTANCE_CELL_ATTR);
                // The cell attribute is the one required instance attribute; without it the parse
                // stops with NotFoundSymbolAttributeException at the current line.
                if (leafcell == null || leafcell.equals("")) {
                    throw new NotFoundSymbolAttributeException(locator);
                }

                String rowValue = atts.getValue(INSTANCE_ROWS_ATTR);
                // rows and columns each default to 1. Non-numeric text makes Integer.parseInt
                // throw NumberFormatException.
                int row = 1;
                if (rowValue != null && !rowValue.equals("")) {
                    row = Integer.parseInt(rowValue);
                }

                String colValue = atts.getValue(INSTANCE_COLUMNS_ATTR);
                int col = 1;
                if (colValue != null && !colValue.equals("")) {
                    col = Integer.parseInt(colValue);
                }
                
                Instance inst =
                        new Instance(insName, leafcell, row, col, rotation);
                currentRow.add(inst);
                // Marks the column as filled and records the referenced cell name. endDocument
                // uses that name to link this cell to a sub-cell or to list the name as a leaf
                // cell.
                isEmptyCell = false;
    			//存储当前cell中所有cell
    			curInsNames.add(leafcell);
            } else if (localName.equals(XDEC_INDEX_TAG)) {
                // A new element list opens for each index block. Element tags append to whichever
                // list is current, so they must follow an index start tag.
                currentXdecElements = new ArrayList<String>();
            } else if (localName.equals(XDEC_ELEMENT_TAG)) {
                // 方便写入cell的xdec中
                currentXdecElements.add(atts.getValue(ELEMENT_NAME_ATTR));
            } else if (localName.equals(XDEC_CONNECTION_TAG)) {
                // 开始收集当前xdec的连接规则
                currentXdecConnection = new ArrayList<XDecRule>();
            } else if (localName.equals(XDEC_RULE_TAG)) {
                XDecRule xdecRule;
                try {
                    // index, number and cycle are parsed as integers. A missing or non-numeric
                    // value raises NumberFormatException, since Integer.parseInt(null) throws it
                    // too. That exception, like XDecRule's XDecOutOfConnectionNumberException, is
                    // wrapped in FloorplanParseException so it stays a SAXException.
                    xdecRule = new XDecRule(atts.getValue(RULE_XDEC_ATTR),
                            atts.getValue(RULE_ADDRESS_ATTR),
                            Integer.parseInt(atts.getValue(RULE_INDEX_ATTR)),
                            Integer.parseInt(atts.getValue(RULE_NUMBER_ATTR)),
                            Integer.parseInt(atts.getValue(RULE_CYCLE_ATTR)),
                            atts.getValue(RULE_VIA_ATTR));
                    String metal = atts.getValue(RULE_METAL_ATTR);
                    //处理xdec的可选信息：metal、lineend
                    if (metal != null && metal.length() > 0) {
                        xdecRule.setMetal(LayerName.valueOf(metal));
                    }
                    String lineEnd = atts.getValue(RULE_LINE_END_ATTR);
                    if (lineEnd != null && lineEnd.length() > 0) {
                        xdecRule.setLineEnd(new BigDecimal(lineEnd));
                    }                   
                } catch (NumberFormatException e) {
                    throw new FloorplanParseException(e);
                } catch (XDecOutOfConnectionNumberException e) {
                    throw new FloorplanParseException(e);
                }
                // This add sits after the try, so it runs only once every attribute has been read.
                // A rule tag must come after a connection tag that created the list.
                currentXdecConnection.add(xdecRule);
                
            } else if (localName.equals(INDEXING_TAG)) {
				// Each indexing block starts new include and exclude sets, which IndexRule
				// receives when the block ends.
				includes = new HashSet<String>();
				excludes = new HashSet<String>();
			} else if (localName.equals(CHANGE_TAG)) {
				// A change block replaces all three lists. They stay non-null until the cell end
				// tag moves them into the Cell, so rename, reindex and remove tags must follow a
				// change tag in the same cell.
				renameList = new ArrayList<Rename>();
				removeList = new ArrayList<Remove>();
				reindexList = new ArrayList<ReIndex>();
			} else if (localName.equals(RENAME_TAG)) {
				// Attribute values are passed as read, so a missing one arrives as null.
				renameList.add(new Rename(atts.getValue(RENAME_OLDNAME_ATTR),
						atts.getValue(RENAME_NEWNAME_ATTR)));
			} else if (localName.equals(REINDEX_TAG)) {
				reindexList.add(new ReIndex(atts.getValue(REINDEX_BASENAME_ATTR),
						atts.getValue(REINDEX_OLDINDEX_ATTR),
						atts.getValue(REINDEX_NEWINDEX_ATTR)));
			} else if (localName.equals(REMOVE_TAG)) {
				// Name, edge and layer are held in fields until the remove end tag builds the
				// Remove. edge and layer are reset to null first so an earlier remove's values do
				// not carry over.
				rmname = atts.getValue(REMOVE_NAME_ATTR);
				String rmedge = atts.getValue(REMOVE_EDGE_ATTR);
				edge = null;
				if (rmedge != null && rmedge.length() > 0) {
					// A given edge must exactly match an Edge constant name, or valueOf throws
					// IllegalArgumentException.
					edge = Edge.valueOf(rmedge);
				}
				String rmlayer = atts.getValue(REMOVE_LAYER_ATTR);
				layer = null;
				if (rmlayer != null && rmlayer.length() > 0) {
					layer = LayerName.valueOf(rmlayer);
				}
				// Exclusions for this remove are collected from its nested exclude tags into a new
				// list.
				rmExcludes = new ArrayList<String>();
			} else if (localName.equals("exclude")) {
				// Each exclude tag appends to the most recent remove's list, so it belongs inside
				// a remove element.
				rmExcludes.add(atts.getValue("name"));
			}
        }

        public void endElement(String namespaceURI, String localName,
                String qualifiedName) throws SAXException {
        	
            // A column with neither an instance nor a nested table is padded with an empty
            // instance, so every column adds at least one item to its row and row widths can be
            // compared.
            if (localName.equals(COLUMN_TAG)) {
                // 如果有空cell用空instance补齐
                if (isEmptyCell) {
                    currentRow.add(Instance.emptyInstance());
                }
            } else if (localName.equals(ROW_TAG)) {
                // Each finished row is compared with the row before it in the same table, nested
                // or not. Example: rows of 3 and 4 items give lastRowIndex 1, and the message
                // names rows 0 and 1. A first row, at index 0, has nothing to compare against.
                int lastRowIndex = floorplanTable.size() - 1;
                // 检查上行和新增行的列数是否相等
                if (lastRowIndex > 0
                        && floorplanTable.get(lastRowIndex).size() != floorplanTable
                                .get(lastRowIndex - 1).size()) {
                    // This is thrown directly rather than through the error handler, so the file
                    // path is not added. loadFloorplan still wraps it.
                    throw new SAXParseException("Column numbers of row "
                        + (lastRowIndex - 1) + " and " + lastRowIndex
                        + " do not equal together at line "
                        + locator.getLineNumber() + " and column "
                        + locator.getColumnNumber(), locator);
                }
            } else if (localName.equals(TABLE_TAG)) {
                // 嵌套表格结束，回到父表格
                if (floorplanTable.getParentTable() != null) {
                    // The parent's last row is the row the nested table was added to, since that
                    // row stays last while the nested table is open. Marking the column filled
                    // keeps the column end tag from adding an empty instance beside the table.
                    floorplanTable = floorplanTable.getParentTable();
                    currentRow = floorplanTable.getLastRow();
                    isEmptyCell = false;
                }
            } else if (localName.equals(CELL_TAG)) {
            	// A cell without a table goes to the error handler, which throws, so the code
            	// below runs only with a table present.
            	if (floorplanTable == null) {
                    errorHandler.error(new SAXParseException(
                                    "The <cell> tag is required", locator));
                }
            	
        		// Climbs from the current table to its outermost ancestor, which becomes the
        		// cell's layout.
        		while (floorplanTable.getParentTable() != null) {
        			floorplanTable = floorplanTable.getParentTable();
        		}
                Cell cell = new Cell(currentCellName, floorplanTable);
                
                // Pending bus characters, index rule, xdec list and change lists belong to this
                // cell. Each is handed to the Cell and then cleared or replaced, so the next cell
                // starts without them.
                if (currentBusChar != null) {
                    cell.setBusBitCharacters(currentBusChar);
                    currentBusChar = null;
                }
                if (indexRule != null) {
                	cell.setIndexRule(indexRule);
                	indexRule = null;
                }
                if (xdecList != null) {
                	cell.setXdecDefinition(xdecList);
                	xdecList = new ArrayList<XDecDefinition>();
                }
                if (renameList != null) {
                	cell.setRenameList(renameList);
                	renameList = null;
                }
                if (reindexList != null) {
                	cell.setReIndexList(reindexList);
                	reindexList = null;
                }
                if (removeList != null) {
                	cell.setRemoveList(removeList);
                	removeList = null;
                }
                
                // A later cell with the same name replaces this one in the map.
                cells.put(cell.getName(), cell);
                // Clearing the table lets the next cell's first table start as a top-level table
                // instead of being nested.
                floorplanTable = null;
            } else if (localName.equals(XDEC_TAG)) {
                //一个xdec结束, 加入到cell的xdec表中
                XDecDefinition xdec = new XDecDefinition(currentXdecElements,
                        currentXdecConnection);
                // Pairs the element names and connection rules gathered since the latest index and
                // connection start tags, and adds the result to the current cell's list.
                xdecList.add(xdec);
            } else if (localName.equals(INDEXING_TAG)) {
				// The rule stays pending until the enclosing cell ends, then is attached to that
				// cell.
				indexRule = new IndexRule(order, includes, excludes);
			} else if (localName.equals(REMOVE_TAG)) {
				// The Remove combines the values captured at its start tag with the exclude names
				// gathered in between.
				removeList.add(new Remove(rmname, edge, layer, rmExcludes));
			}
        }

        public void endDocument() throws SAXException {
            // The name from the layout core attribute must match a parsed cell, or loading stops
            // here.
            if (!cells.containsKey(topCellName)) {
                throw new NotFoundTopCellException(topCellName);
            }
            
            //设置每个cell的父层次关系，即家谱建树
            Set<String> cellNs = cells.keySet();
            // Each name a cell references that is also a parsed cell becomes that cell's child and
            // sub-cell; names with no cell definition are collected as leaf cells. Example: cell A
            // with instances of B and X, where only B is defined, makes B a child of A and X a
            // leaf.
            for (String cellName : cellNs) {
            	Cell cell = cells.get(cellName);
            	// The set was registered under this name at the cell's start tag, so the lookup
            	// finds one for each parsed cell.
            	Set<String> subCellNames = instanceNames.get(cellName);
            	// The set holds each referenced name once, so a cell used by several instances in
            	// one parent is linked to it a single time.
            	for (String name : subCellNames) {
            		Cell subCell = cells.get(name);
            		if (subCell == null) {
            			leafcells.add(name);
            		} else {
            			cell.addChild(subCell);
            			cell.addSubCell(subCell);
            		}
            	}
            }
           
           // The containsKey check above guarantees this lookup finds the top cell.
           Cell topCell = cells.get(topCellName);
     
           floorplan = new Floorplan(topCell, cells, leafcells);
        }
    }

    /**
     * Turns every warning, error and fatal error into a SAXException that names the line, so the
     * parse stops at the first problem of any level. Warnings and errors name the given file's
     * absolute path, while fatal errors use the exception's system id.
     */
    private static class RethrowErrorHandler implements ErrorHandler {

        private File file;

        public RethrowErrorHandler(File file) {
            this.file = file;
        }

        public void warning(SAXParseException exception) throws SAXException {
            throw new SAXException("Errors apprear at line "
                            + exception.getLineNumber() + " in the file "
                            + file.getAbsolutePath() + ".", exception);
        }

        public void error(SAXParseException exception) throws SAXException {
            throw new SAXException("Errors apprear at line "
                            + exception.getLineNumber() + " in the file "
                            + file.getAbsolutePath() + ".", exception);
        }

        public void fatalError(SAXParseException exception) throws SAXException {
            throw new SAXException("Errors apprear at line "
                            + exception.getLineNumber() + " in the file "
                            + exception.getSystemId() + ".", exception);
        }
    }

}
