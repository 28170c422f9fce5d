package com.lansabex.tools.mc.cpsg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

// Custom Compiler schematic scripts of a generated memory:
// reads <dir>/*.schematic.xml (one schematic per intermediate cell) and the leaf symbols <dir>/<cell>.xml
public class Main {
	
	public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException {
		// Fixes the default locale so locale-dependent number formatting and parsing do not vary
		// with the machine.
		Locale.setDefault(Locale.US);
		if (args.length != 4) {
			System.out.println("Usage: cpsg <schematicDir> <pinTypeFile> <topScript> <outputDir>");
			System.exit(1);
		}
		CPSGInfo cpsg = new CPSGInfo();
		cpsg.setPinTypeFile(args[1]);
		cpsg.loadPinType();
		
		File[] files = new File(args[0]).listFiles();
		// listFiles returns null when the path is not a readable directory.
		if (files == null) {
			throw new IOException("Can not read directory " + args[0]);
		}
		// listFiles gives no fixed order; sorting makes the load order the same on every run.
		Arrays.sort(files);
		for (File file : files) {
			if (file.getName().endsWith(".schematic.xml")) {
				Element root = parse(file);
				cpsg.pushSchematicToHash(root.getAttribute("cellName"), loadSchematic(root));
			}
		}
		// Runs after every schematic is loaded, so a master with its own schematic is never read
		// as a leaf symbol. Any other master needs <dir>/<master>.xml.
		for (String cellName : cpsg.getSchematicHash().keySet()) {
			for (String master : cpsg.getSchematicHash().get(cellName).getMasters()) {
				if (cpsg.getSchematicHash().get(master) == null && cpsg.getSymbolHash().get(master) == null) {
					cpsg.pushSymbolToHash(master, loadSymbol(new File(args[0], master + ".xml")));
				}
			}
			addBottomUp(cpsg, cellName);
		}
		
		cpsg.setTCLTopScript(args[2]);
		cpsg.setOutputPath(args[3]);
		new File(args[3]).mkdirs();
		cpsg.execute();
	}
	
	// a cell after the cells of its instances
	private static void addBottomUp(CPSGInfo cpsg, String cellName) {
		// Adding a cell only once makes shared masters appear once. A cell that is its own master,
		// directly or through others, recurses until StackOverflowError.
		if (cpsg.getInterCellNames().contains(cellName)) {
			return;
		}
		for (String master : cpsg.getSchematicHash().get(cellName).getMasters()) {
			if (cpsg.getSchematicHash().get(master) != null) {
				addBottomUp(cpsg, master);
			}
		}
		cpsg.getInterCellNames().add(cellName);
	}
	
	private static Element parse(File file) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		// No external entities or DTDs are loaded, so a DOCTYPE naming a missing file does not
		// stop the parse.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(file).getDocumentElement();
	}
	
	// <schematic cellName>: <instance name master orient row column/>, <connection inst adjInst direction><pin name adjPin net/>,
	// <xdec inst pin net/>, <interface edge><pin inst name newName/>
	private static Schematic loadSchematic(Element root) {
		Schematic schObj = new Schematic();
		Map<String, InstElem> instElems = new LinkedHashMap<>();
		// getElementsByTagName finds nested elements at any depth.
		NodeList list = root.getElementsByTagName("instance");
		for (int i = 0; i < list.getLength(); i++) {
			Element inst = (Element) list.item(i);
			InstElem instElem = new InstElem();
			instElem.setName(inst.getAttribute("name"));
			instElem.setMaster(inst.getAttribute("master"));
			instElem.setOrient(inst.getAttribute("orient"));
			// A missing or non-integer row or column throws NumberFormatException.
			schObj.addInstElem(Integer.parseInt(inst.getAttribute("row")), Integer.parseInt(inst.getAttribute("column")), instElem);
			// A repeated instance name replaces the earlier one for the connection lookups below.
			instElems.put(instElem.getName(), instElem);
		}
		
		list = root.getElementsByTagName("connection");
		for (int i = 0; i < list.getLength(); i++) {
			Element conn = (Element) list.item(i);
			// An unknown instance name gives null and a NullPointerException below.
			InstElem inst = instElems.get(conn.getAttribute("inst"));
			InstElem adjInst = instElems.get(conn.getAttribute("adjInst"));
			// Every direction other than horizontal is taken as vertical. Each connection is
			// stored from both sides, the adjacent instance on the opposite edge with the pin
			// names swapped.
			String edge = conn.getAttribute("direction").equals("horizontal") ? "right" : "top";
			NodeList pins = conn.getElementsByTagName("pin");
			for (int j = 0; j < pins.getLength(); j++) {
				Element pin = (Element) pins.item(j);
				addConnection(inst, edge, adjInst.getName(), pin.getAttribute("name"), pin.getAttribute("adjPin"), pin.getAttribute("net"));
				addConnection(adjInst, Utils.getOppositeEdge(edge), inst.getName(), pin.getAttribute("adjPin"), pin.getAttribute("name"), pin.getAttribute("net"));
			}
		}
		
		list = root.getElementsByTagName("xdec");
		for (int i = 0; i < list.getLength(); i++) {
			Element xdec = (Element) list.item(i);
			InstElem inst = instElems.get(xdec.getAttribute("inst"));
			// Stored under the edge xdec with the instance as its own neighbour and the same pin
			// on both sides.
			addConnection(inst, "xdec", inst.getName(), xdec.getAttribute("pin"), xdec.getAttribute("pin"), xdec.getAttribute("net"));
		}
		
		list = root.getElementsByTagName("interface");
		for (int i = 0; i < list.getLength(); i++) {
			Element edge = (Element) list.item(i);
			NodeList pins = edge.getElementsByTagName("pin");
			for (int j = 0; j < pins.getLength(); j++) {
				Element pin = (Element) pins.item(j);
				schObj.getInterfaceObj().addPin(edge.getAttribute("edge"), pin.getAttribute("inst"), pin.getAttribute("name"), pin.getAttribute("newName"));
			}
		}
		return schObj;
	}
	
	private static void addConnection(InstElem instElem, String edge, String adjInstName, String pinName, String adjPinName, String netName) {
		// Nesting is edge, then adjacent instance, then pin. A pin named again appends another
		// adjacent pin and net, in insertion order.
		if (instElem.getConnection().get(edge) == null) {
			instElem.getConnection().put(edge, new LinkedHashMap<String, AdjConnection>());
		}
		Map<String, AdjConnection> adjConnections = instElem.getConnection().get(edge);
		if (adjConnections.get(adjInstName) == null) {
			adjConnections.put(adjInstName, new AdjConnection(new LinkedHashMap<String, ConnectedPair>()));
		}
		Map<String, ConnectedPair> connPairHash = adjConnections.get(adjInstName).getConnPairHash();
		if (connPairHash.get(pinName) == null) {
			connPairHash.put(pinName, new ConnectedPair(pinName, new ArrayList<String>(), new ArrayList<String>()));
		}
		connPairHash.get(pinName).getAdjPinNames().add(adjPinName);
		connPairHash.get(pinName).getNetNames().add(netName);
	}
	
	// view "symbol" of <ROOT><symbol name=view><frame width height/><edge name><pin name/>...; a DUMMY_PIN holds a slot
	private static Symbol loadSymbol(File file) throws ParserConfigurationException, SAXException, IOException {
		// Only the first view named symbol is used; a view without frame throws
		// NullPointerException.
		NodeList views = parse(file).getElementsByTagName("symbol");
		for (int i = 0; i < views.getLength(); i++) {
			Element view = (Element) views.item(i);
			if (! view.getAttribute("name").equals("symbol")) {
				continue;
			}
			Element frame = (Element) view.getElementsByTagName("frame").item(0);
			Symbol symObj = new Symbol(Float.parseFloat(frame.getAttribute("width")), Float.parseFloat(frame.getAttribute("height")));
			NodeList edges = view.getElementsByTagName("edge");
			for (int j = 0; j < edges.getLength(); j++) {
				Element edge = (Element) edges.item(j);
				NodeList pins = edge.getElementsByTagName("pin");
				for (int k = 0; k < pins.getLength(); k++) {
					String pinName = ((Element) pins.item(k)).getAttribute("name");
					// DUMMY_PIN is stored as PIN_DUMMY.
					symObj.addPin(edge.getAttribute("name"), pinName.equals("DUMMY_PIN") ? "PIN_DUMMY" : pinName);
				}
			}
			return symObj;
		}
		throw new IOException("No view symbol in " + file);
	}
}
