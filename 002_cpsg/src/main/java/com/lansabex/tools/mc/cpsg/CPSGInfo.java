/*
 * Generates Tcl scripts that build hierarchical schematics from leaf-cell symbols. loadPinType
 * fills pinTypeHash from XML, and it must run before execute because every later step looks up pin
 * types per master. For each cell in interCellNames, execute turns the cell's interface into a
 * symbol and reorders edge pins so they line up with neighbouring instances (updateSymbolHash). It
 * then places the instances on the grid (createInstLocation) and writes symbol, instance, wire,
 * xdec, interface and power-pin commands to <outputPath>/<cell>.tcl. The static lock,
 * instName2Position and connectionHash maps are reset by updateSymbolHash for each schematic, and
 * the later steps of that same schematic read them.
 */
package com.lansabex.tools.mc.cpsg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CPSGInfo {
	/**
	 * Cell name to Symbol, kept in insertion order; execute copies its keys before its loop to
	 * tell leaf cells (already present) from generated cells (added while the loop runs).
	 */
	private Map<String, Symbol> symbolHash;
	private Map<String, Schematic> schematicHash;
	/**
	 * Cells to generate, in insertion order; the same order is used for the per-cell scripts and
	 * for the calls in the top script.
	 */
	private LinkedHashSet<String> interCellNames;
	/**
	 * Cell name to (pin name to pin type string). loadPinType fills it; createInterface adds an
	 * entry for each generated cell, and updateArrangedPinList adds "inputOutput" for pins it
	 * cannot find.
	 */
	private Map<String, Map<String, String>> pinTypeHash;
	private String TCLTopScript;
	private String outputPath;
	private String pinTypeXMLFile;
	/**
	 * Key is master + "_" + edge. A value of 1 means that edge's pin order is fixed. A larger
	 * value comes from a partially arranged edge and equals leftover pins + 1, so value - 1
	 * placeholders are prepended later.
	 */
	private static Map<String, Integer> lock;
	/**
	 * Instance name to its grid row, column and master for the schematic being processed; rebuilt
	 * by updateSymbolHash.
	 */
	private static Map<String, Position> instName2Position;
	/**
	 * "inst,adjInst" to (pin name to ConnectedPair), taken from the schematic in updateSymbolHash;
	 * connect2Inst reads it, so it only holds data for the current schematic once updateSymbolHash
	 * has run.
	 */
	private static Map<String, Map<String, ConnectedPair>> connectionHash;
	/**
	 * Gap added after a predecessor's width or height when calcInstCoord places an instance.
	 */
	protected final static float instSpacing = 1.0f;
	
	public CPSGInfo() {
		symbolHash = new LinkedHashMap<>();
		schematicHash = new LinkedHashMap<>();
		interCellNames = new LinkedHashSet<>();
		pinTypeHash = new HashMap<>();
	}

	public Map<String, Symbol> getSymbolHash() {
		return symbolHash;
	}

	public void setSymbolHash(Map<String, Symbol> symbolHash) {
		this.symbolHash = symbolHash;
	}

	public Map<String, Schematic> getSchematicHash() {
		return schematicHash;
	}

	public void pushSchematicToHash(String cellName, Schematic schObj) {
		this.schematicHash.put(cellName, schObj);
	}

	public void pushSymbolToHash(String cellName, Symbol symObj) {
		this.symbolHash.put(cellName, symObj);
	}

	public LinkedHashSet<String> getInterCellNames() {
		return interCellNames;
	}

	public void setInterCellNames(LinkedHashSet<String> interCellNames) {
		this.interCellNames = interCellNames;
	}

	public String getTCLTopScript() {
		return TCLTopScript;
	}

	public void setTCLTopScript(String topScript) {
		this.TCLTopScript = topScript;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public String getPinTypeFile() {
		return pinTypeXMLFile;
	}

	public void setPinTypeFile(String pinTypeFile) {
		this.pinTypeXMLFile = pinTypeFile;
	}

	public Map<String, Map<String, String>> getPinTypeHash() {
		return pinTypeHash;
	}

	public void setPinTypeHash(Map<String, Map<String, String>> pinTypeHash) {
		this.pinTypeHash = pinTypeHash;
	}

	/**
	 * Stores each intermediate cell's interface as a symbol; every name in interCellNames must
	 * have a schematic in schematicHash, because schObj is dereferenced without a check.
	 */
	public void pushInterSymbolToHash() {
		Iterator<String> iter = this.interCellNames.iterator();
		while (iter.hasNext()) {
			String interCellName = iter.next();
			Schematic schObj = schematicHash.get(interCellName);
			pushSymbolToHash(interCellName, schObj.getInterfaceObj().covertSchInterfaceToSymbol());
		}
	}
	
	/**
	 * Writes the top script first, then one proc file per intermediate cell, and opens each output
	 * file as it goes. outputPath must name an existing directory, because only the top script's
	 * parent directory is created.
	 */
	public void execute() throws FileNotFoundException {
		exportTopScript();
		
		// Snapshot taken before the loop adds generated cells to symbolHash. Masters in it come
		// from srcLib with view "symbol_<parent>"; all other masters come from destLib with view
		// "symbol".
		Set<String> leafCells = new LinkedHashSet<String>(this.symbolHash.keySet());
		
		// Generate TCL script for each schematic
		Iterator<String> iter = this.interCellNames.iterator();
		while (iter.hasNext()) {
			String interCellName = iter.next();
			System.out.println(Utils.getDateTime() + " [INFO] - Processing cell " + interCellName);
			Schematic schObj = schematicHash.get(interCellName);
			// Registering the cell's own symbol lets later cells use it as a master; the power-pin
			// step near the end of the loop also appends to this symbol's center list.
			pushSymbolToHash(interCellName, schObj.getInterfaceObj().covertSchInterfaceToSymbol());
			
			// Reduce size of schematic
			schObj.reduceSize();
			
			// Update horizontal/vertical symbol with pin name based on their schematic displacement
			updateSymbolHash(schObj);
			
			// Create full infomation for each symbol
			Iterator<String> subIter = schObj.getMasters().iterator();
			// Runs after updateSymbolHash has reordered edge pins, so the full symbol info
			// reflects the new order; every master of the schematic must already be in symbolHash.
			while (subIter.hasNext()) {
				String master = subIter.next();
				symbolHash.get(master).createFullInfoSymbol();
			}
			
			// Create location for each instance
			createInstLocation(schObj);

			// Generate tcl script
			PrintStream tclFile = new PrintStream(new FileOutputStream(this.outputPath + "/" + interCellName + ".tcl"));
			// Tcl proc named after the cell; the top script calls it as "<cell> $srcLib $destLib
			// <cell>".
			tclFile.println("proc " + interCellName + " {srcLib destLib cellName} {\n");

			tclFile.printf("\tputs \"\\[INFO\\] - Create schematic %s\"\n", interCellName);

			tclFile.printf("\t# Create symbols used for building up schematic %s\n", interCellName);
			
			// Collects the types of VSS and VDD pins found on any master; they are emitted later
			// as global power pins of this cell.
			Map<String, String> powerHash = new HashMap<>();
			subIter = schObj.getMasters().iterator();
			while (subIter.hasNext()) {
				String master = subIter.next();
				
				// For each master, the symInfo Tcl array holds width, height and one list per
				// edge; it is consumed by cpsg::createSymbol and then unset, so the next master
				// starts from an empty array.
				Symbol symObj = symbolHash.get(master);
				Iterator<String> edgeIter;
				// Edge name to (pin name to Pin) for the master.
				Map<String, Map<String, Pin>> pinHash = symbolHash.get(master).getPinHashTable();
				tclFile.printf("\tset symInfo(width) %.4f\n", symObj.getBoundingBox().getWidth());
				tclFile.printf("\tset symInfo(height) %.4f\n", symObj.getBoundingBox().getHeight());
				
				edgeIter = pinHash.keySet().iterator();
				while (edgeIter.hasNext()) {
					String edge = edgeIter.next();
					tclFile.printf("\tset symInfo(%s) [list", edge);
					Iterator<String> subEdgeIter = pinHash.get(edge).keySet().iterator();
					String str = "";
					int count = 0;
					while (subEdgeIter.hasNext()) {
						String pinName = subEdgeIter.next();
						// Dummy placeholders and pins without a known type are left out of the
						// symbol; pinTypeHash must hold an entry for the master, or the get(...)
						// chain fails.
						if (pinName.startsWith("PIN_DUMMY") || pinTypeHash.get(master).get(pinName) == null) {
							continue;
						}
						str += String.format(" %s", pinHash.get(edge).get(pinName).toTCLInfo(pinTypeHash.get(master).get(pinName)));
						if (pinName.equals("VSS") || pinName.equals("VDD")) {
							powerHash.put(pinName, pinTypeHash.get(master).get(pinName));
						}
						count++;
						// Starts a Tcl continuation line after ten pins or once the pending text
						// reaches 90 characters, then resets both counters; with twelve short
						// pins, ten go on the first line and two follow on the next.
						if (str.length() >= 90 || count%10 == 0) {
							tclFile.printf("%s \\\n\t\t\t\t\t\t", str);
							str = "";
							count = 0;
						}
					}
					// Closes the list; an edge with no kept pins still writes "set symInfo(edge)
					// [list]".
					tclFile.printf("%s]\n", str);
				}
				
				String libName;
				String viewName;
				if (leafCells.contains(master)) {
					libName = "srcLib";
					viewName = "symbol_" + interCellName;
				} else {
					libName = "destLib";
					viewName = "symbol";
				}
				
				tclFile.printf("\tcpsg::createSymbol $%s %s %s schematicSymbol symInfo\n", libName, master, viewName);
				tclFile.printf("\tarray unset symInfo\n\n");
			}
			
			// Open design
			tclFile.printf("\tset design [cpsg::openDesign $destLib $cellName schematic schematic]\n");
			
			// Create instance
			int rows = schObj.getRows();
			int columns = schObj.getColumns();
			Map<String, Point> pinLocationHash = new HashMap<>();
			// Row-major walk of the instance grid; empty cells are null and skipped.
			for (int i = 0; i < rows; ++i) {
				for (int j = 0; j < columns; ++j) {
					InstElem instElem = schObj.getInstElem(i, j);
					if (instElem == null) {
						continue;
					}
					
					String libName;
					String viewName;
					if (leafCells.contains(instElem.getMaster())) {
						libName = "srcLib";
						viewName = "symbol_" + interCellName;
					} else {
						libName = "destLib";
						viewName = "symbol";
					}
					// Origin and orientation come from createInstLocation, which must have run for
					// this schematic.
					tclFile.printf("\tse::createInst %s -design $design -origin {%.4f %.4f} -libName $%s \\\n\t\t\t-cellName %s -viewName %s -orient %s\n", instElem.getName(), instElem.getLocation().getX(), instElem.getLocation().getY(), libName, instElem.getMaster(), viewName, instElem.getOrient());
					
					// Calculate pin location
					Map<String, Map<String, Pin>> pinHashInst = symbolHash.get(instElem.getMaster()).updatePinLocation(instElem.getOrient(), instElem.getLocation());
					// Records every pin's placed coordinate under "instName.edge.pinName", for
					// example "inst_0_0.left.A<3>"; all wire, xdec and interface lookups below use
					// this key form.
					Iterator<String> edgeIter = pinHashInst.keySet().iterator();
					while (edgeIter.hasNext()) {
						String edge = edgeIter.next();
						Iterator<String> subEdgeIter = pinHashInst.get(edge).keySet().iterator();
						while (subEdgeIter.hasNext()) {
							String pinName = subEdgeIter.next();
							pinLocationHash.put(instElem.getName() + "." + edge + "." + pinName, pinHashInst.get(edge).get(pinName).getCoord());
						}
					}
				}
			}
			
			// Create wire connection
			tclFile.printf("\n\t# Create wire connection\n");
			// The wire commands are written inside this transaction, and it is ended just before
			// the design is saved.
			tclFile.printf("\tset tr [de::startTransaction -design $design]\n");

			// Wire lists keyed "instName,horizontal", "instName,vertical" or "instName,center";
			// exportWireConnection reads the direction after the comma.
			Map<String, List<Wire>> wireTable = new HashMap<>();
			Map<String, Integer> horGraph = schObj.getGraph("horizontal");
			Map<String, Integer> verGraph = schObj.getGraph("vertical");
			
			// Horizontal neighbours are joined right edge to left edge and vertical ones top to
			// bottom; power stubs are added last under the center key.
			connect2Inst(schObj, horGraph, "horizontal", pinLocationHash, wireTable);
			connect2Inst(schObj, verGraph, "vertical", pinLocationHash, wireTable);
			createAutoConnectionForPowerPins(schObj, pinLocationHash, wireTable);
			
			// Export connection derived from connection field
			exportWireConnection(wireTable, tclFile, interCellName);
			
			// Create xdec connection
			tclFile.printf("\n\t# Make xdec connection\n");
			for (int i = 0; i < rows; ++i) {
				for (int j = 0; j < columns; ++j) {
					InstElem instElem = schObj.getInstElem(i, j);
					if (instElem == null) {
						continue;
					}
					
					// Only instances whose connection map has an "xdec" entry get stubs. The entry
					// keyed by the instance's own name lists, per pin, the xdec pins and their net
					// names at matching indexes.
					if (instElem.getConnection().get("xdec") != null) {
						Map<String, ConnectedPair> connPairHash = instElem.getConnection().get("xdec").get(instElem.getName()).getConnPairHash();
						
						Iterator<String> iter2 = connPairHash.keySet().iterator();
						while (iter2.hasNext()) {
							String pinName = iter2.next();
							List<String> xdecPins = connPairHash.get(pinName).getAdjPinNames();
							List<String> netNames = connPairHash.get(pinName).getNetNames();
							for (int k = 0; k < xdecPins.size(); k++) {
								if (instElem.getName().equals("inst_0_0") && xdecPins.get(k).equals("row_vld2")) {
									System.out.println("AAAAAAAAAAAAA");
								}
								
								// Finds which edge of the instance carries the xdec pin; a pin
								// found on no edge is reported and skipped.
								String edge = chooseXdecEdge(pinLocationHash, instElem.getName(), xdecPins.get(k));
								if (edge == null) {
									continue;
								}
								// Falls back to the bus form when the plain name is absent, for
								// example "row_vld2" becomes "row_vld<2>".
								Point p = pinLocationHash.get(instElem.getName() + "." + edge + "." + xdecPins.get(k));
								if (p == null) {
									Pattern pa = Pattern.compile("^(\\D+)(\\d+)$");
									Matcher ma = pa.matcher(xdecPins.get(k));
									if (ma.matches()) {
										p = pinLocationHash.get(instElem.getName() + "." + edge + "." + ma.group(1) + "<" + ma.group(2) + ">");
									}
								}
								
								// Emits a zero-length wire at the pin carrying the net name; left
								// and bottom pins use the destination form and top and right pins
								// the start form, each given the edge's direction.
								if (edge.equals("left") || edge.equals("bottom")) {
									tclFile.printf("\t%s\n", new Wire(p, new Point(p), netNames.get(k)).toTCLForDest(Utils.getDirection(edge)));
								} else {
									tclFile.printf("\t%s\n", new Wire(p, new Point(p), netNames.get(k)).toTCLForStart(Utils.getDirection(edge)));
								}
							}
						}
					}
				}
			}

			tclFile.printf("\n\t# Create interface\n");
			// createInterface also stores this cell's pin types in pinTypeHash, which parent cells
			// need when they use this cell as a master.
			createInterface(tclFile, interCellName, schObj.getInterfaceObj(), pinLocationHash);

			tclFile.printf("\n\t# Put global power pins\n");
			// Power pins are stacked at x = -1.0, starting at y = -1.0 and stepping down by 0.125:
			// VSS and VDD land at -1.0 and -1.125, in the order HashMap iteration gives.
			float y = -1.0f;
			Iterator<String> powerIter = powerHash.keySet().iterator();
			while (powerIter.hasNext()) {
				String powerName = powerIter.next();
				tclFile.printf(String.format("\tcpsg::putPowerPin $design %s %s %.4f %.4f\n", powerName, powerHash.get(powerName), -1.0, y));
				y -= 0.125f;
				// Adds each power pin to this cell's symbol center list and pin types, so a parent
				// that uses this cell gets center stubs from createAutoConnectionForPowerPins.
				symbolHash.get(interCellName).getPinHash().get("center").add(powerName);
				pinTypeHash.get(interCellName).put(powerName, powerHash.get(powerName));
			}

			tclFile.printf("\n\tde::endTransaction $tr\n");
			tclFile.printf("\toa::save $design\n");
			tclFile.printf("\toa::close $design\n");
			tclFile.printf("}");
			tclFile.close();
		}
	}

	/**
	 * Two passes over the interface edges. The first decides a type for each interface pin name
	 * and saves the map as this cell's pin types; the second writes one cpsg::createSchPin per pin
	 * at its placed location.
	 */
	private void createInterface(PrintStream tclFile, String cellName, SchInterface interfaceObj, Map<String, Point> pinLocationHash) {
		// Decide pin type
		Map<String, String> pinTypeMap = new HashMap<>();
		for (Edge edge : Edge.values()) {
			Map<String, Map<String, String>> edgePins = interfaceObj.getEdgePins(edge.toString());
			Iterator<String> iter = edgePins.keySet().iterator();
			while (iter.hasNext()) {
				String instName = iter.next();
				if (edgePins.get(instName) == null) {
					continue;
				}
				Iterator<String> subIter = edgePins.get(instName).keySet().iterator();
				while (subIter.hasNext()) {
					String pinName = subIter.next();
					// The type comes from the master of the instance that supplies the interface
					// pin; that instance must be in instName2Position.
					String pinType = pinTypeHash.get(instName2Position.get(instName).getMaster()).get(pinName);

					// Handle net bus
					if (pinType == null) {
						Pattern pa = Pattern.compile("^(\\D+)(\\d+)$");
						Matcher m = pa.matcher(pinName);
						if (m.matches()) {
							pinType = pinTypeHash.get(instName2Position.get(instName).getMaster()).get(m.group(1) + "<" + m.group(2) + ">");
						}
					}
					
					// The interface maps an instance pin to the name the pin gets on this cell;
					// that value is converted by Utils.toPinBus before use.
					String newPinName = Utils.toPinBus(edgePins.get(instName).get(pinName));
					// The first type seen for a name is kept, except that a later "inputOutput"
					// replaces it.
					if (pinTypeMap.get(newPinName) != null) {
						if (! "inputOutput".equals(pinType)) {
							continue;
						}
					}
					pinTypeMap.put(newPinName, pinType);
					// The mapped value may list several comma-separated names, and each one gets
					// the same type; a value without commas yields a single entry.
					String[] pinNames = edgePins.get(instName).get(pinName).split(",");
					if (pinNames.length > 0) {
						for (String string : pinNames) {
							pinTypeMap.put(string, pinType);
						}
					}
				}
			}
		}
		pinTypeHash.put(cellName, pinTypeMap);
		
		// Create all interface
		for (Edge edge : Edge.values()) {
			String e = edge.toString();
			Map<String, Map<String, String>> edgePins = interfaceObj.getEdgePins(e);
			Iterator<String> iter = edgePins.keySet().iterator();
			while (iter.hasNext()) {
				String instName = iter.next();
				if (edgePins.get(instName) == null) {
					continue;
				}
				tclFile.printf(String.format("\t### Use pins from instance %s\n", instName));
				Iterator<String> subIter = edgePins.get(instName).keySet().iterator();
				while (subIter.hasNext()) {
					String pinName = subIter.next();
					// Uses the same "instName.edge.pin" key as the instance loop, with the
					// bus-form fallback; the pin must resolve to a location, because p is
					// dereferenced in the createSchPin line.
					Point p = pinLocationHash.get(instName + "." + e + "." + pinName);
					if (p == null) {
						Pattern pa = Pattern.compile("^(\\D+)(\\d+)$");
						Matcher m = pa.matcher(pinName);
						if (m.matches()) {
							p = pinLocationHash.get(instName + "." + e + "." + m.group(1) + "<" + m.group(2) + ">");
						}
					}
					
					String newPinName = Utils.toPinBus(edgePins.get(instName).get(pinName));
					tclFile.printf(String.format("\tcpsg::createSchPin $design %s [oa::Point %.4f %.4f] %s %s\n", e, p.getX(), p.getY(), newPinName, pinTypeMap.get(newPinName)));
				}
			}
		}
	}

	// Chose which edge or neighbouring edge has xdec pins
	private String chooseXdecEdge(Map<String, Point> pinLocationHash, String instName, String xdecPinName) {
		// Tries the name as given, then its bus form (letters followed by digits, "en3" to
		// "en<3>"); null means no edge of the instance has the pin.
		String edge = chooseXdecEdge1(pinLocationHash, instName, xdecPinName);
		if (edge != null) {
			return edge;
		}		
		
		Pattern p = Pattern.compile("^(\\D+)(\\d+)$");
		Matcher m = p.matcher(xdecPinName);
		if (m.matches()) {
			edge = chooseXdecEdge1(pinLocationHash, instName, m.group(1) + "<" + m.group(2) + ">");
			if (edge != null) {
				return edge;
			}
		}
		
		System.out.println("[ERROR] - There is no xdec info for pinName " + xdecPinName + " of instance " + instName);
		return null;
	}

	/**
	 * Checks the edges in a fixed order, bottom, left, top, right, and returns the first edge
	 * holding the pin, so a pin present on two edges resolves to the earlier one.
	 */
	private String chooseXdecEdge1(Map<String, Point> pinLocationHash, String instName, String xdecPinName) {
		if (pinLocationHash.get(instName + ".bottom." + xdecPinName) != null) {
			return "bottom";
		}
		if (pinLocationHash.get(instName + ".left." + xdecPinName) != null) {
			return "left";
		}
		if (pinLocationHash.get(instName + ".top." + xdecPinName) != null) {
			return "top";
		}
		if (pinLocationHash.get(instName + ".right." + xdecPinName) != null) {
			return "right";
		}
		return null;
	}

	/**
	 * Builds a wire for each connected pin pair between graph neighbours. The start point is on
	 * the instance's right (horizontal) or top (vertical) edge, and the end point is on the
	 * neighbour's opposite edge. connectionHash must hold an entry for every graph key.
	 */
	public void connect2Inst(Schematic schObj, Map<String, Integer> graph, String direction, Map<String, Point> pinLocationHash, Map<String, List<Wire>> wireTable) {
		String instEdge = null;
		if (direction.equals("horizontal")) {
			instEdge = "right";
		} else if (direction.equals("vertical")) {
			instEdge = "top";
		}
		
		String adjInstEdge = Utils.getOppositeEdge(instEdge);
		
		Iterator<String> iter = graph.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			
			// Pair of instance name
			Pattern p = Pattern.compile("(.+),(.+)");
			// The greedy first group splits at the last comma, so "E1_0,E1_1" gives instance
			// "E1_0" and neighbour "E1_1".
			Matcher m = p.matcher(key);
			String instName;
			String adjInstName;
			if (m.matches()){
				instName = m.group(1);
				adjInstName = m.group(2);
			} else {
				System.out.println("[WARN] - Can not match pattern for " + key);
				continue;
			}
			
			// One list per instance and direction collects wires to all of that instance's
			// neighbours in this graph.
			if (wireTable.get(instName + "," + direction) == null) {
				wireTable.put(instName + "," + direction, new ArrayList<>());
			}
			
			// Locate the pin name "pinName" of enter symbol
			Iterator<String> subIter = connectionHash.get(key).keySet().iterator();
			while (subIter.hasNext()) {
				String pinName = subIter.next();
				Point startPoint = pinLocationHash.get(instName + "." + instEdge + "." + pinName);
				if (startPoint == null) {
					Pattern pa = Pattern.compile("^(\\D+)(\\d+)$");
					Matcher ma = pa.matcher(pinName);
					if (ma.matches()) {
						startPoint = pinLocationHash.get(instName + "." + instEdge + "." + ma.group(1) + "<" + ma.group(2) + ">");
					}
				}
				
				List<String> adjPinNames = connectionHash.get(key).get(pinName).getAdjPinNames();
				if (startPoint != null) {
					// One wire per adjacent pin, named by the net at the same index in
					// getNetNames, so both lists must be the same length.
					for (int i = 0; i < adjPinNames.size(); i++) {
						// Locate the corresponding pin of the corresponding symbol
						Point destPoint = pinLocationHash.get(adjInstName + "." + adjInstEdge + "." + adjPinNames.get(i));
						if (destPoint == null) {
							Pattern pa = Pattern.compile("^(\\D+)(\\d+)$");
							Matcher ma = pa.matcher(adjPinNames.get(i));
							if (ma.matches()) {
								destPoint = pinLocationHash.get(adjInstName + "." + adjInstEdge + "." + ma.group(1) + "<" + ma.group(2) + ">");
							}
						}
						
						String wireName = connectionHash.get(key).get(pinName).getNetNames().get(i);
						wireTable.get(instName + "," + direction).add(new Wire(startPoint, destPoint, wireName));
					}
				} else {
					// A pin missing from the expected edge yields no wires, only a warning.
					System.out.println(Utils.getDateTime() + " [WARN] - There not exists " + pinName + " in the " + instEdge + " edge of instance " + instName);
				}
			}
		}
	}

	/**
	 * For every placed instance, adds a short stub wire from each center pin of its master, named
	 * after the pin, to a point transformed by offset (0, 0.01). Every center pin must have a
	 * recorded location, because p1 is dereferenced.
	 */
	public void createAutoConnectionForPowerPins(Schematic schObj, Map<String, Point> pinLocationHash, Map<String, List<Wire>> wireTable) {
		for (int i = 0; i < schObj.getRows(); ++i) {
			for (int j = 0; j < schObj.getColumns(); ++j) {
				InstElem instElem = schObj.getInstElem(i, j);
				if (instElem == null) {
					continue;
				}
				
				if (wireTable.get(instElem.getName() + ",center") == null) {
					wireTable.put(instElem.getName() + ",center", new ArrayList<>());
				}
				
				Iterator<String> iter = symbolHash.get(instElem.getMaster()).getPinHash().get("center").iterator();
				while (iter.hasNext()) {
					String pinName = iter.next();
					Point p1 = pinLocationHash.get(instElem.getName() + ".center." + pinName);
					Point p2 = p1.transform("R0", new Point(0f, 0.01f));
					wireTable.get(instElem.getName() + ",center").add(new Wire(p1, p2, pinName));
				}
			}
		}
	}

	/**
	 * Draws the wires of each key in three stages: wires that can be drawn as they are, then
	 * L-shaped links to an endpoint that is already drawn, then the left-edge track assignment for
	 * what remains. usedHash tracks which endpoints have been drawn within one key.
	 */
	public void exportWireConnection(Map<String, List<Wire>> wireTable, PrintStream tclFile, String cellName) {
		int count = 0;
		Iterator<String> iter = wireTable.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			
			count++;
			
			// Such as E1_0,horizontal, E1_0,vertical, E1_0,center
			Pattern p = Pattern.compile("^(.+),(.+)$");
			Matcher m = p.matcher(key);
			// Keys are always built as "name,kind", so the match succeeds; for example
			// "E1_0,center" gives direction "center".
			m.matches();
			String direction = m.group(2);
			
			List<Wire> wireList = wireTable.get(key);
			List<Integer> remIdx = new ArrayList<>();
			Map<String, Boolean> usedHash = new HashMap<>();
			
			for (int i = 0; i < wireList.size(); i++) {
				Wire wire = wireList.get(i);
				// Every endpoint is registered as false first, so the later usedHash.get calls
				// never unbox a null.
				usedHash.put(wire.getStartPoint().toStringAsKey(), false);
				usedHash.put(wire.getDestPoint().toStringAsKey(), false);

				if (direction.equals("center")) {
					tclFile.printf("\t" + wire.toPowerWireTCL() + "\n");
					usedHash.put(wire.getStartPoint().toStringAsKey(), true);
					usedHash.put(wire.getDestPoint().toStringAsKey(), true);
					// Indexes are prepended so the list is descending, for example [3, 1], and
					// removing from the back keeps the earlier indexes valid.
					remIdx.add(0, i);
				} else if (wire.isLine(direction)) {
					tclFile.printf("\t" + wire.toWireTCL() + "\n");
					usedHash.put(wire.getStartPoint().toStringAsKey(), true);
					usedHash.put(wire.getDestPoint().toStringAsKey(), true);
					remIdx.add(0, i);
				}
			}
			
			for (int i = 0; i < remIdx.size(); i++) {
				// The int cast selects List.remove(int index) rather than remove(Object).
				wireList.remove((int) remIdx.get(i));
			}
			
			// Connect start point or dest point with the current wire using L shape
			remIdx = new ArrayList<>();
			for (int i = 0; i < wireList.size(); i++) {
				Wire wire = wireList.get(i);
				// A wire with exactly one drawn endpoint is completed from the other endpoint; a
				// wire with both or neither drawn stays in the list for the next stage.
				if (usedHash.get(wire.getStartPoint().toStringAsKey()) || usedHash.get(wire.getDestPoint().toStringAsKey())) {
					if (! usedHash.get(wire.getStartPoint().toStringAsKey())) {
						tclFile.printf("\t" + wire.toTCLForStart(direction) + "\n");
						usedHash.put(wire.getStartPoint().toStringAsKey(), true);
						remIdx.add(0, i);
					} else if (! usedHash.get(wire.getDestPoint().toStringAsKey())) {
						tclFile.printf("\t" + wire.toTCLForDest(direction) + "\n");
						usedHash.put(wire.getDestPoint().toStringAsKey(), true);
						remIdx.add(0, i);
					}
				}
			}

			for (int i = 0; i < remIdx.size(); i++) {
				wireList.remove((int) remIdx.get(i));
			}
			
			// Create wires using Left-Edge algorithm
			if (wireList.size() > 0) {
				createWireByLeftEdgeAlgor(tclFile, wireList, direction, usedHash);
			}
		}
	}

	/**
	 * Sorts the wires by the lower x (vertical) or lower y (other directions) in descending order,
	 * then by span in descending order. Collections.sort is stable, so wires of equal span keep
	 * the first ordering.
	 */
	public void createWireByLeftEdgeAlgor(PrintStream tclFile, List<Wire> wireList, String direction, Map<String, Boolean> usedHash) {
		// Sort wires based on their start/dest point
		if (direction.equals("vertical")) {
			Collections.sort(wireList, new Comparator<Wire>() {
				@Override
				public int compare(Wire wire1, Wire wire2) {
					return Double.compare(Math.min(wire2.getStartPoint().getX(), wire2.getDestPoint().getX()), Math.min(wire1.getStartPoint().getX(), wire1.getDestPoint().getX()));
				}
			});
		} else {
			Collections.sort(wireList, new Comparator<Wire>() {
				@Override
				public int compare(Wire wire1, Wire wire2) {
					return Double.compare(Math.min(wire2.getStartPoint().getY(), wire2.getDestPoint().getY()), Math.min(wire1.getStartPoint().getY(), wire1.getDestPoint().getY()));
				}
			});
		}
		
		// Sort wires based on their length
		if (direction.equals("vertical")) {
			Collections.sort(wireList, new Comparator<Wire>() {
				@Override
				public int compare(Wire wire1, Wire wire2) {
					return Double.compare(Math.abs(wire2.getStartPoint().getX() - wire2.getDestPoint().getX()), Math.abs(wire1.getStartPoint().getX() - wire1.getDestPoint().getX()));
				}
			});
		} else {
			Collections.sort(wireList, new Comparator<Wire>() {
				@Override
				public int compare(Wire wire1, Wire wire2) {
					return Double.compare(Math.abs(wire2.getStartPoint().getY() - wire2.getDestPoint().getY()), Math.abs(wire1.getStartPoint().getY() - wire1.getDestPoint().getY()));
				}
			});			
		}
		
		// Calculate minimum tracks needed
		int minTrack = this.calcTracks(wireList, direction);
		if (minTrack < 0) {
			int track = 0;
			while (wireList.size() > 0) {
				List<Point> segments = new ArrayList<>();
				List<Wire> rest = new ArrayList<>();
				track++;
				
				for (int i = 0; i < wireList.size(); i++) {
					Wire wire = wireList.get(i);
					float a = wire.getLeftMost(direction);
					float b = wire.getRightMost(direction);
					if (! Utils.overlap(a, b, segments)) {
						segments.add(new Point(a, b));
						if (! usedHash.get(wire.getStartPoint().toStringAsKey()) && ! usedHash.get(wire.getDestPoint().toStringAsKey())) {
							tclFile.printf("\t" + wire.toLWireTCL(direction, track * 0.0625F) + "\n");
							usedHash.put(wire.getStartPoint().toStringAsKey(), true);
							usedHash.put(wire.getDestPoint().toStringAsKey(), true);
						} 
						if (! usedHash.get(wire.getStartPoint().toStringAsKey())) {
							tclFile.printf("\t" + wire.toTCLForStart(direction) + "\n");
							usedHash.put(wire.getStartPoint().toStringAsKey(), true);
						} else if (! usedHash.get(wire.getDestPoint().toStringAsKey())) {
							tclFile.printf("\t" + wire.toTCLForDest(direction) + "\n");
							usedHash.put(wire.getDestPoint().toStringAsKey(), true);
						}
					} else {
						rest.add(wire);
					}
				}
				
				wireList = new ArrayList<>(rest);
			}
		} else {
			// Draws each remaining wire from whichever endpoints are not yet drawn, marking them
			// so that a point shared with a later wire is not drawn twice.
			for (int i = 0; i < wireList.size(); i++) {
				Wire wire = wireList.get(i);
				if (! usedHash.get(wire.getStartPoint().toStringAsKey()) && ! usedHash.get(wire.getDestPoint().toStringAsKey())) {
					tclFile.printf("\t" + wire.toTCLForStart(direction) + "\n");
					tclFile.printf("\t" + wire.toTCLForDest(direction)+ "\n");
					usedHash.put(wire.getStartPoint().toStringAsKey(), true);
					usedHash.put(wire.getDestPoint().toStringAsKey(), true);
				} else if (! usedHash.get(wire.getStartPoint().toStringAsKey())) {
					tclFile.printf("\t" + wire.toTCLForStart(direction) + "\n");
					usedHash.put(wire.getStartPoint().toStringAsKey(), true);
				} else if (! usedHash.get(wire.getDestPoint().toStringAsKey())) {
					tclFile.printf("\t" + wire.toTCLForDest(direction) + "\n");
					usedHash.put(wire.getDestPoint().toStringAsKey(), true);
				}
			}
		}
	}
	
	/**
	 * Greedy track count: each pass puts on one track every wire whose leftmost-to-rightmost range
	 * does not overlap a range already taken there, and defers the rest to the next pass. An empty
	 * list gives 0.
	 */
	private int calcTracks(List<Wire> wireList, String direction) {
		List<Wire> tmpWireList = new ArrayList<>(wireList);
		int track = 0;
		while (tmpWireList.size() > 0) {
			List<Point> segments = new ArrayList<>();
			List<Wire> rest = new ArrayList<>();
			track++;
			for (int i = 0; i < tmpWireList.size(); i++) {
				Wire wire = tmpWireList.get(i);
				float a = wire.getLeftMost(direction);
				float b = wire.getRightMost(direction);
				if (! Utils.overlap(a, b, segments)) {
					segments.add(new Point(a, b));
				} else {
					rest.add(wire);
				}
			}
			tmpWireList = new ArrayList<>(rest);
		}
		
		return track;
	}
	
	/**
	 * Writes the driver proc run_cpgs. It checks that srcLib exists, deletes and recreates destLib
	 * under the working directory, calls each cell's proc and prints the elapsed time; for 125
	 * seconds it prints "2 mins 5 seconds".
	 */
	public void exportTopScript() throws FileNotFoundException {
		// Creates only the script's parent directory; a bare file name has no parent and writes to
		// the working directory.
		File file = new File(this.TCLTopScript).getParentFile();
		if (file != null) {
			file.mkdirs();
		}
		PrintStream tclFile = new PrintStream(new FileOutputStream(this.TCLTopScript));
		tclFile.printf("proc run_cpgs {srcLib destLib} {\n");
		tclFile.printf("\tset startTime [clock seconds]\n");
		tclFile.printf("\tif {[db::getCount [dm::getLibs $srcLib]] == 0} {\n");
		tclFile.printf("\t\tputs \"\\[ERROR\\] - Leafcell library $srcLib is not declared in the file lib.defs\"\n");
		tclFile.printf("\t\treturn\n");
		tclFile.printf("\t}\n\n");
		tclFile.printf("\tset lib [dm::getLibs $destLib]\n");
		tclFile.printf("\tif {[db::getCount $lib] > 0} {\n");
		tclFile.printf("\t\tdb::destroy $lib\n");
		tclFile.printf("\t}\n\n");
		tclFile.printf("\tdm::createLib $destLib -path [concat [pwd]/$destLib]\n");
		
		Iterator<String> iter = this.interCellNames.iterator();
		while (iter.hasNext()) {
			String interCellName = iter.next();
			tclFile.printf("\t%s $srcLib $destLib %s\n", interCellName, interCellName);
		}
	
		tclFile.printf("\n\tset sec [expr [clock seconds] - $startTime]\n");
		tclFile.printf("\tset min [expr $sec/60]\n");
		tclFile.printf("\tset sec [expr $sec - 60*$min]\n");
		tclFile.printf("\tputs \"Run time: $min mins $sec seconds\"\n");
		tclFile.printf("}");
		tclFile.close();
	}
	
	/**	Assign pins of instance inorder to current edge_i
	 	The lock variable is used to indicate whether the corresponding pin has been updated
	 	IN_Q0 IN_Q1, IN_Q2, ..., IN_Q5 represents pins of edege_i, some of them are empty, need to be updated
	 	I_top1, I_top2 represents pins of instance
	 	I_top1-> IN_Q0
	 	Step 1: I_top2 -> {..., IN_Q5, ...}, select the pin IN_Q5 of edge_i to satisfy this implication
	 	Step 2: I_top1 -> {IN_Q0, ..., IN_Q5}
 	 */
	public void updateSymbolHash(Schematic schObj) {
		// Rebuilds the static lookup tables for this schematic, then arranges all four edges of
		// every placed instance; because lock is shared across instances, the first instance that
		// arranges a master edge fixes it for all instances of that master.
		int rows = schObj.getRows();
		int columns = schObj.getColumns();
		
		lock = new HashMap<>();
		instName2Position = new HashMap<>();
		for (int i = 0; i < rows; ++i) {
			for (int j = 0; j < columns; ++j) {
				InstElem instElem = schObj.getInstElem(i, j);
				if (instElem != null) {
					instName2Position.put(instElem.getName(), new Position(i, j, instElem.getMaster()));
				}
			}
		}
		
		// Get connecionHash for simplicity
		connectionHash = schObj.getConnectionHash();
		Map<String, Integer> horGraph = schObj.getGraph("horizontal");
		Map<String, Integer> verGraph = schObj.getGraph("vertical");
		
		// Main loop
		for (int i = 0; i < rows; ++i) {
			for (int j = 0; j < columns; ++j) {
				InstElem instElem = schObj.getInstElem(i, j);
				if (instElem == null) {
					continue;
				}
				updateEdgeSymbol(schObj, horGraph, instElem, "left", i, j);
				updateEdgeSymbol(schObj, horGraph, instElem, "right", i, j);
				updateEdgeSymbol(schObj, verGraph, instElem, "bottom", i, j);
				updateEdgeSymbol(schObj, verGraph, instElem, "top", i, j);
			}
		}
	}

	/**
	 * Reorders the pins on one edge of the instance's master so they line up with the facing pins
	 * of its neighbours; edge1 is that edge in the master's unrotated frame.
	 */
	public void updateEdgeSymbol(Schematic schObj, Map<String, Integer> graph, InstElem instElem, String edge, int row, int column) {
		String edge1 = Utils.invTransformEdge(edge, instElem.getOrient());
		// Any lock value, full or partial, means this master edge was already arranged and is left
		// alone.
		if (lock.get(instElem.getMaster() + "_" + edge1) != null) {
			return;
		}
		
		List<String> adjInstNames;
		boolean isSatisfied = false;
		int deg;
		
		// Left and bottom edges face the entering nodes of the graph, and right and top edges face
		// the exiting nodes. isSatisfied marks a one-to-one pair, where the single neighbour has
		// this instance as its only node on the facing side.
		if (edge.equals("left") || edge.equals("bottom")) {
			adjInstNames = Utils.getEnterNode(instElem.getName(), graph);
			Collections.sort(adjInstNames);
			isSatisfied = (adjInstNames.size() == 1 && Utils.getExitNode(adjInstNames.get(0), graph).size() == 1);
			deg = 0;
		} else {
			adjInstNames = Utils.getExitNode(instElem.getName(), graph);
			Collections.sort(adjInstNames);
			isSatisfied = (adjInstNames.size() == 1 && Utils.getEnterNode(adjInstNames.get(0), graph).size() == 1);
			deg = 1;
		}
		
		// Nothing is arranged with no neighbour, or with one neighbour that also faces other
		// instances.
		if (adjInstNames.size() <= 1 && ! isSatisfied) {
			return;
		}
		
		// pinNames is the list of pin_i of current edge
		List<String> pinNames = symbolHash.get(instElem.getMaster()).getPinHash().get(edge1);
		// numPinName keeps the original pin count, because pins are removed from pinNames as they
		// are placed.
		int numPinName = pinNames.size();
		
		// arrangedList: arranged pin_i of current edge
		List<String> arrangedList = new ArrayList<>();
		String adjInstName;
		String adjMaster;
		String adjEdge;
		
		// Use dummy pins (PIN_DUMMY) to push the list back or forth
		for (int i = 0; i < adjInstNames.size() - 1; i++) {	
			// Each neighbour except the last is handled in name order: its facing pins are mapped,
			// 13 PIN_DUMMY13 separators follow, and its edge is locked as fully served.
			adjInstName = adjInstNames.get(i);
			boolean partial = false;
			adjMaster = instName2Position.get(adjInstName).getMaster();
			adjEdge = Utils.invTransformEdge(Utils.getOppositeEdge(edge), schObj.getInstElem(instName2Position.get(adjInstName)).getOrient());
			
			// Is there some implication missing for the above adjEdge, especially when i = 0
			if (i == 0 && lock.get(adjMaster + "_" + adjEdge) != null) {
				// When the first neighbour's edge was only partly arranged, value - 1 placeholders
				// are prepended to keep positions aligned; a lock value of 4 adds 3 PIN_DUMMY_lock
				// entries.
				partial = true;
				for (int j = 0; j < lock.get(adjMaster + "_" + adjEdge) - 1; j++) {
					arrangedList.add("PIN_DUMMY_lock");
				}
			}
			
			// Arrange pin names of the adjEdge which least left mismatchs
			updateArrangedPinList(schObj, instElem, adjInstName, adjEdge, pinNames, arrangedList, partial);
			for (int j = 0; j < 13; j++) {
				arrangedList.add("PIN_DUMMY13");
			}
			
			// Update lock hash, which means that the adjEdge has met the implication, other edge should not change with it
			lock.put(adjMaster + "_" + adjEdge, 1);
		}

		// Last one, check whether pin name of adjEdge is arranged already at updateArrangedPinList()
		// If so, then no need to arrange, otherwise, arrange it
		// If the previous node has multiple direction symbols, then arrangedList should be pushed forth
		adjInstName = adjInstNames.get(adjInstNames.size()-1);
		adjMaster = instName2Position.get(adjInstName).getMaster();
		adjEdge = Utils.invTransformEdge(Utils.getOppositeEdge(edge), schObj.getInstElem(instName2Position.get(adjInstName)).getOrient());
		// num counts the instances that share the last neighbour's facing side; 1 means that
		// neighbour faces only this instance.
		int num;
		if (deg == 0) {
			num = Utils.getExitNode(adjInstName, graph).size();
		} else {
			num = Utils.getEnterNode(adjInstName, graph).size();
		}
		
		int index = 0;
		if (num == 1) {
			updateArrangedPinList(schObj, instElem, adjInstName, adjEdge, pinNames, arrangedList, false);
		} else {
			// For a shared neighbour, index marks where its section begins so leftover pins can be
			// inserted in front of it, and the section is built in partial mode.
			index = arrangedList.size();
			updateArrangedPinList(schObj, instElem, adjInstName, adjEdge, pinNames, arrangedList, true);
		}
		
		// Put remaining pins into the gap of arrangedList
		int i = 0;
		// Fills every PIN_DUMMY-prefixed slot from left to right with the next unplaced pin; [A,
		// PIN_DUMMY, B] with C left over becomes [A, C, B].
		while (pinNames.size() > 0 && i < arrangedList.size()) {
			while (i < arrangedList.size() && ! arrangedList.get(i).startsWith("PIN_DUMMY")) {
				i++;
			}
			if (i < arrangedList.size()) {
				arrangedList.add(i, pinNames.get(0));
				arrangedList.remove(i+1);
				pinNames.remove(0);
			}
			i++;
		}
		
		// Put remaining pins into the head if not in the tail
		if (pinNames.size() > 0) {
			Iterator<String> iter = pinNames.iterator();
			while (iter.hasNext()) {
				String pinName = iter.next();
				// Leftover real pins are always kept; leftover dummies are kept only while the
				// list is shorter than the original count.
				if (! pinName.startsWith("PIN_DUMMY") || arrangedList.size() < numPinName) {
					if (num == 1) {
						arrangedList.add(pinName);
					} else {
						arrangedList.add(index, pinName);
					}
				}
			}
		}
		
		// arrangedList -> pinHash, update pin name for current edge of current instance
		symbolHash.get(instElem.getMaster()).getPinHash().put(edge1, arrangedList);

		// Balance pin size for current edge
		symbolHash.get(instElem.getMaster()).balancePinSize(edge1);
		
		// A one-to-one pair locks both edges.
		if (num == 1) {
			lock.put(adjMaster + "_" + adjEdge, 1);
			lock.put(instElem.getMaster() + "_" + edge1, 1);
			
			// Adjust the number of pin for most right node satisfied master, e.g., se_inst, E1_2 then E1_2 has other direction edge
			if (adjInstNames.size() == 1 && symbolHash.get(instName2Position.get(adjInstName).getMaster()).getPinHash().get(adjEdge).size() != arrangedList.size()) {
				lock.remove(adjMaster + "_" + adjEdge);
			} else {
				InstElem adjInstElem = schObj.getInstElem(instName2Position.get(adjInstName));
				for (int j = 0; j < pinNames.size(); j++) {
					symbolHash.get(adjInstElem.getMaster()).addPin(adjEdge, "PIN_DUMMY");
				}
			}
		} else {
			// A partial arrangement is locked with leftover count + 1, which the loop above later
			// turns into that many leading placeholders.
			lock.put(instElem.getMaster() + "_" + edge1, pinNames.size()+1);
		}
	}

	/**
	 * Appends to arrangedList, for each pin on the neighbour's facing edge in its orientation
	 * order, the first pin of this instance connected to it, or PIN_DUMMY. Placed pins are removed
	 * from pinNames, so afterwards pinNames holds what is still unplaced.
	 */
	protected void updateArrangedPinList(Schematic schObj, InstElem instElem, String adjInstName, String adjEdge, List<String> pinNames, List<String> arrangedList, boolean partial) {
		InstElem adjInstElem = schObj.getInstElem(instName2Position.get(adjInstName));
		List<String> adjPins = symbolHash.get(adjInstElem.getMaster()).getPinEdge(adjEdge, adjInstElem.getOrient());
		
		// Consider netName whether need to be included into it, e.g., xdec
		// Pair hash table, 'instName,adjInstName' -> 'pin1,adjPin1', 'pin2,adjPin1', 'pin3,adjPin2' ...
		// Get outermost connection layer of the instance tructure
		Map<String, ConnectedPair> connection = connectionHash.get(adjInstName + "," + instElem.getName());

		// Arrange pins of current edge based on the previous edge
		for (int i = 0; i < adjPins.size(); i++) {
			String adjPinName = adjPins.get(i);
			String pinName = "PIN_DUMMY";
			// The connection map keyed "adjInstName,instName" must exist for every graph
			// neighbour, because it is used without a null check.
			if (connection.get(adjPinName) != null) {
				pinName = connection.get(adjPinName).getAdjPinNames().get(0);
				
				if (pinTypeHash.get(instElem.getMaster()).get(pinName) == null) {
					// Handle net bus
					Pattern p = Pattern.compile("^(\\D+)(\\d+)$");
					Matcher m = p.matcher(pinName);
					if (m.matches()) {
						pinName = m.group(1) + "<" + m.group(2) + ">";
					}

					if (pinTypeHash.get(instElem.getMaster()).get(pinName) == null) {
						System.out.println(Utils.getDateTime() + " [ERROR] - Check whether symbol of cell " + instElem.getMaster() + " contains pin " + pinName + " or not");
						System.out.println(Utils.getDateTime() + " [WARN] - The CPSG program automatically assigns type of inputOutput for pin " + pinName);
						pinTypeHash.get(instElem.getMaster()).put(pinName, "inputOutput");
					}
				}

				// Handle net bus
				if (pinTypeHash.get(adjInstElem.getMaster()).get(adjPinName) == null) {
					Pattern p = Pattern.compile("^(\\D+)(\\d+)$");
					Matcher m = p.matcher(adjPinName);
					if (m.matches()) {
						adjPinName = m.group(1) + "<" + m.group(2) + ">";
					}
					
					if (pinTypeHash.get(adjInstElem.getMaster()).get(adjPinName) == null) {
						System.out.println(Utils.getDateTime() + " [ERROR] - Check whether symbol of cell " + adjInstElem.getMaster() + " contains pin " + adjPinName + " or not");
						System.out.println(Utils.getDateTime() + " [WARN] - The CPSG program automatically assigns type of inputOutput for pin " + adjPinName);
						pinTypeHash.get(adjInstElem.getMaster()).put(adjPinName, "inputOutput");
					}
				}
			}
			
			// When having few pins which need to be handled, and their previous edge are not fully served
			// See an example of pin location in the right edge of R0 E1_3 instance, most going to the left edge of R0 inst_0_0 instance
			// All pins in the left edge of R0 inst_0_0 should be PIN_DUMMY when meets with partial condition, because their previous edges are not served fully
			if (! partial || ! pinName.equals("PIN_DUMMY")) {
				if (! pinName.startsWith("PIN_DUMMY")) {
					// A pin already placed becomes PIN_DUMMY, so each pin appears once on the
					// edge.
					if (arrangedList.contains(pinName)) {
						pinName = "PIN_DUMMY";
					}
				}
				arrangedList.add(pinName);
			}
			
			if (! pinName.equals("PIN_DUMMY")) {
				pinNames.remove(pinName);
			}
		}
	}
	
	/**
	 * Places instances column by column. x follows the horizontal graph and y the vertical graph,
	 * each using the widths and heights of the oriented bounding boxes, and each location is
	 * shifted so the box's lower-left corner sits at the computed coordinate.
	 */
	public void createInstLocation(Schematic schObj) {
		int rows = schObj.getRows();
		int columns = schObj.getColumns();
		Map<String, Integer> horGraph = schObj.getGraph("horizontal");
		Map<String, Integer> verGraph = schObj.getGraph("vertical");
		Map<String, Float> width = new HashMap<>();
		Map<String, Float> height = new HashMap<>();
		Map<String, Float> xCoord = new HashMap<>();
		Map<String, Float> yCoord = new HashMap<>();
		
		Map<Integer, String> preColAdjNode = null;
		for (int j = 0; j < columns; ++j) {
			Map<Integer, String> colAdjNode = new HashMap<>();
			// The -1 entry gives the first row an empty previous node.
			colAdjNode.put(-1, "");
			for (int i = 0; i < rows; ++i) {
				InstElem instElem = schObj.getInstElem(i, j);
				if (instElem == null) {
					continue;
				}

				Rectangle bndBox = symbolHash.get(instElem.getMaster()).getBoundingBox().transform(instElem.getOrient());
				// Shift that moves the oriented box's lower-left corner to the origin: a
				// lower-left of (-0.5, -1.0) gives (0.5, 1.0), which is then added to the x and y
				// coordinates.
				Point p = new Point(-bndBox.getLowerLeft().getX(), -bndBox.getLowerLeft().getY());
				width.put(instElem.getName(), bndBox.getWidth());
				height.put(instElem.getName(), bndBox.getHeight());

				if (j > 0) {
					// The fallback x neighbour is the instance in the same row of the previous
					// column; it is null when that cell is empty, and calcInstCoord ignores it
					// then.
					calcInstCoord(instElem.getName(), horGraph, verGraph, xCoord, width, preColAdjNode.get(i));
				} else {
					calcInstCoord(instElem.getName(), horGraph, verGraph, xCoord, width, "");
				}
				// The graphs are swapped for y: vertical predecessors push the instance up, and
				// horizontal predecessors give the alignment lower bound.
				calcInstCoord(instElem.getName(), verGraph, horGraph, yCoord, height, colAdjNode.get(i-1));

				instElem.setLocation(new Point(p.getX()+xCoord.get(instElem.getName()), p.getY()+yCoord.get(instElem.getName())));
				colAdjNode.put(i, instElem.getName());
			}
			preColAdjNode = new HashMap<Integer, String>(colAdjNode);
			colAdjNode = new HashMap<>();
		}
	}
	
	/**
	 * Computes one coordinate for node, which must come after its placed predecessors. It uses the
	 * predecessors' coordinate plus size plus instSpacing, raises that to the lowest coordinate
	 * among placed orthogonal predecessors, and uses adjNode only when the node has no
	 * predecessors.
	 */
	private void calcInstCoord(String node, Map<String, Integer> graph, Map<String, Integer> orthoGraph, Map<String, Float> coord, Map<String, Float> wh, String adjNode) {
		List<String> enterNodes = Utils.getEnterNode(node, graph);
		List<String> orthoEnterNodes = Utils.getEnterNode(node, orthoGraph);
		coord.put(node, 0f);
		
		for (String enterNode : enterNodes) {
			if (coord.get(enterNode) != null) {
				// A predecessor at 0 with width 2.5 gives 0 + 2.5 + 1.0 = 3.5; with several
				// predecessors the largest result wins, and unplaced ones are ignored.
				float newVal = Math.max(coord.get(node), coord.get(enterNode) + wh.get(enterNode) + instSpacing);
				coord.put(node, newVal);
			}
		}
		
		// 10000 stands for "no placed orthogonal predecessor", so coordinates are expected to stay
		// below it.
		float minVal = 10000f;
		for (String orthoEnterNode : orthoEnterNodes) {
			if (coord.get(orthoEnterNode) != null) {
				minVal = Math.min(minVal, coord.get(orthoEnterNode));
			}
		}
		
		if (minVal < 10000f) {
			coord.put(node, Math.max(coord.get(node), minVal));
		}
		
		if (enterNodes.size() == 0 && adjNode != null && ! adjNode.equals("")) {
			// Same spacing rule, with 1 written directly, relative to the neighbouring grid cell.
			coord.put(node, Math.max(coord.get(node), coord.get(adjNode) + wh.get(adjNode) + 1));
		}
	}
	
	/**
	 * Reads pinTypeXMLFile, where direct children of the root named leafcell carry a cellName and
	 * contain pin elements with name and type attributes. A repeated cellName replaces the earlier
	 * map, and a repeated pin name keeps the last type.
	 */
	public void loadPinType() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);
		// Do not resolve external entities or external DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder parser = factory.newDocumentBuilder();
		Document spec = parser.parse(this.pinTypeXMLFile);
		Element root = spec.getDocumentElement();
	
		Node child = root.getFirstChild();
		while(child != null)
		{
			String nodeName = child.getNodeName();
			// Text and other non-element children have different node names and are skipped.
			if (nodeName.equals("leafcell")) {
				Element leafcell = (Element) child;
				String cellName = leafcell.getAttribute("cellName");
				Map<String, String> map = new HashMap<>();
				// getElementsByTagName searches all descendants, so pin elements nested deeper
				// inside a leafcell are also read.
				NodeList list = leafcell.getElementsByTagName("pin");
				for(int i = 0; i < list.getLength(); ++i) {
					Element pin = (Element)list.item(i);
					map.put(pin.getAttribute("name"), pin.getAttribute("type"));
				}
				pinTypeHash.put(cellName, map);
			}
			child = child.getNextSibling();
		}
	}
}
