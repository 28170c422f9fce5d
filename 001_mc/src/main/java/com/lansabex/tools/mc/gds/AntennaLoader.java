/*
 * Reads one leaf cell's antenna XML with a validating SAX parser and attaches per-layer antenna
 * values to the cell's nets. The constructor builds the parse handler around a rethrowing error
 * handler and opens the file. load() points the system id at the bundled DTD and parses. While
 * parsing, the handler tracks the current net, the current layer, the pending values of that layer
 * and the antennas gathered for the net. Each layer end turns the pending values into Antenna
 * objects, and each net end hands them to the net. Every reported problem becomes a SAXException,
 * which load() rethrows as LoadLeafCellErrorException.
 */
package com.lansabex.tools.mc.gds;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.layout.Antenna;
import com.lansabex.tools.mc.layout.AntennaType;
import com.lansabex.tools.mc.layout.LeafCell;
import com.lansabex.tools.mc.layout.Net;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.layout.layermap.LayerMap;
import com.lansabex.tools.mc.layout.layermap.LayerName;
import com.lansabex.tools.mc.layout.layermap.LayerPurpose;
import com.lansabex.tools.mc.util.BusBitCharacters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The class loads antenna data from an input xml stream. The resource contains
 * information about antenna parasitic at some layers for a net.
 * 
 */
public class AntennaLoader {
    /**
     * Built in the constructor with the cell and layer map, and used by load() as both content
     * handler and source of the error handler.
     */
    private AntennaLoaderHandler handler;
    private AntennaInputSource input;

    /**
     * Opens the stream through the shared InputStreamFactory when constructed, so a missing file
     * fails in the loader constructor rather than in load().
     */
    private static class AntennaInputSource extends InputSource {
        private File file;

        public AntennaInputSource(File file) throws FileNotFoundException {
            super(InputStreamFactory.getDefault().getInputStream(file));
            this.file = file;
        }

        public File getFile() {
            return file;
        }

    }

    /**
     * Tags are matched on localName, which the SAX parser fills because namespace processing is on
     * by default.
     */
    private static class AntennaLoaderHandler extends DefaultHandler {
        public ErrorHandler getErrorHandler() {
            return errorHandler;
        }

        private ErrorHandler errorHandler;
        // Net's name is associated to a net object.
        private Net curNet = null;
        // current layer's name
        private Layer curLayer = null;
        /**
         * Antennas from every layer element of the current net, replaced with a new list at each
         * net start and end.
         */
        private List<Antenna> curAntennaLayers = new ArrayList<Antenna>();
        /**
         * Values of the current layer keyed by element local name; the key later becomes the
         * AntennaType via upper-casing.
         */
        private Map<String, BigDecimal> curAntennas = new HashMap<String, BigDecimal>();
        // current file location
        private Locator locator;
        private LayerMap layerMap;
        // current cell
        private LeafCell leafcell;

        private static final String CELL_TAG = "cell";
        private static final String NAME_ATTR = "name";
        private static final String NET_TAG = "net";
        private static final String LAYER_TAG = "layer";
        private static final String VALUE_ATTR = "value";

        public AntennaLoaderHandler(LeafCell leafcell, LayerMap layerMap,
                ErrorHandler errorHandler) {
            this.layerMap = layerMap;
            this.leafcell = leafcell;
            this.errorHandler = errorHandler;
        }

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void setDocumentLocator(Locator lctor) {
            this.locator = lctor;
        }

        @Override
        public void startElement(String namespaceURI, String localName,
                String qualifiedName, Attributes atts) throws SAXException {
            if (localName.equals(CELL_TAG)) {
                // the cell element itself carries no antenna data
            } else if (localName.equals(NET_TAG)) {
                String netName = atts.getValue(NAME_ATTR);
                // The net name is split using the bus-bit characters detected in it, and the cell
                // is searched by the entry's full name.
                Net.Entry netEntry = Net.Entry.valueOf(netName,
                        BusBitCharacters.getBusBitCharacter(netName));
                curNet = leafcell.getNet(netEntry.fullName());
                // last layers should be cleanup
                curAntennaLayers = new ArrayList<Antenna>();
                // With the rethrowing handler this loader installs, this call throws, so parsing
                // stops and endElement never sees a null current net.
                if (curNet == null)
                    errorHandler.error(new SAXParseException("The net '"
                            + netName + "' is not found in the cell '"
                            + leafcell.getName() + "'", locator));
            } else if (localName.equals(LAYER_TAG)) {
                String layerStr = atts.getValue(NAME_ATTR);
                try {
                    LayerName ln = LayerName.valueOf(layerStr);
                    // Antenna layers are always looked up with the pin purpose.
                    curLayer = layerMap.getLayer(ln, LayerPurpose.pin);
                } catch (Exception e) {
                    errorHandler
                            .error(new SAXParseException("Name of a layer must be "
                                    + Arrays.asList(LayerName.values())
                                    + " but was '" + layerStr + "'", locator));
                }
            } else if (localName.contains("antenna")) {
                try {
                    BigDecimal value = new BigDecimal(atts.getValue(VALUE_ATTR));
                    // A second element with the same name inside one layer replaces the earlier
                    // value.
                    curAntennas.put(localName, value);
                } catch (NumberFormatException e) {
                    errorHandler.error(new SAXParseException(
                            "The attribute 'value' must be a number", locator));
                }
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName,
                String qualifiedName) throws SAXException {
            if (localName.equals(LAYER_TAG)) {
                List<Antenna> antennas = new ArrayList<Antenna>();
                for (String antennaType : curAntennas.keySet()) {
                    BigDecimal value = curAntennas.get(antennaType);
                    if (value == null)
                        continue;
                    // curLayer was set at the layer start; a failed lookup there has already
                    // aborted the parse.
                    LayerName ln = curLayer.getLayerName();
                    AntennaType type = AntennaType.valueOf(antennaType
                            .toUpperCase());
                    Antenna antenna = new Antenna(ln, type, value);
                    antennas.add(antenna);
                }
                this.curAntennaLayers.addAll(antennas);

                // Reset so this layer's values are not attached to the next layer of the net.
                curAntennas = new HashMap<String, BigDecimal>();
                curLayer = null;
            } else if (localName.equals(NET_TAG)) {
                // A fresh list is created next rather than clearing this one, so the list just
                // passed to the net is not emptied afterwards.
                this.curNet.setAntenna(curAntennaLayers);
                curNet = null;
                curAntennaLayers = new ArrayList<Antenna>();
            }
        }

        @Override
        public void endDocument() throws SAXException {

        }

    }

    /**
     * The class handles error during parsing an xml document.
     * 
     */
    private class AntennaRethrowErrorHandler implements ErrorHandler {
        private File file;

        public AntennaRethrowErrorHandler(File file) {
            this.file = file;
        }

        /**
         * Throws a warning exception.
         */
        public void warning(SAXParseException exception) throws SAXException {
            // Warnings abort the parse too, just like errors.
            throw new SAXException("Errors apprear at line "
                    + exception.getLineNumber() + " in the file "
                    + file.getAbsolutePath() + ".", exception);
        }

        /**
         * Throws an error exception.
         */
        public void error(SAXParseException exception) throws SAXException {
            // Combines the handler's message with its line, column and the antenna file's absolute
            // path.
            throw new SAXException(exception.getMessage() + " at line "
                    + exception.getLineNumber() + ", column "
                    + exception.getColumnNumber() + " in "
                    + file.getAbsolutePath() + ".", exception);
        }

        /**
         * Throws a fatal error exception.
         */
        public void fatalError(SAXParseException exception) throws SAXException {
            // Unlike error, names the system id carried by the exception rather than the antenna
            // file.
            throw new SAXException("Errors apprear at line "
                    + exception.getLineNumber() + " in the file "
                    + exception.getSystemId() + ".", exception);
        }
    }

    /**
     * Creates an instance of AntennaLoader.
     * 
     * @param antFile
     *            the file path in CAD server.
     * @param leafcell
     *            the LeafCell need to load antenna
     * @param layerMap
     * @throws FileNotFoundException
     */
    public AntennaLoader(File antFile, LeafCell leafcell, LayerMap layerMap)
            throws FileNotFoundException {
        // The error handler must exist before the content handler, which keeps it for its own
        // reports and for load().
        ErrorHandler errorHandler = new AntennaRethrowErrorHandler(antFile);
        handler = new AntennaLoaderHandler(leafcell, layerMap, errorHandler);
        input = new AntennaInputSource(antFile);
    }

    /**
     * The method loads data into the leafcell.
     * 
     * @throws LoadLeafCellErrorException
     */
    public void load() throws LoadLeafCellErrorException {
        // Resolved relative to this class's package on the classpath.
        URL dtd = AntennaLoader.class.getResource("antenna.dtd");
        try {
            XMLReader parser = XMLReaderFactory.createXMLReader();
            parser.setContentHandler(handler);
            // Validation makes the parser check the document against its DTD and report violations
            // to the error handler.
            if (!parser.getFeature("http://xml.org/sax/features/validation"))
                parser.setFeature("http://xml.org/sax/features/validation",
                        true);
            parser.setErrorHandler(handler.getErrorHandler());
            // Relative references in the document, such as a DOCTYPE system identifier, are
            // resolved against this DTD URL instead of the antenna file's location.
            input.setSystemId(dtd.toString());
            parser.parse(input);
        } catch (SAXException ex) {
            // Only the message is kept, since the error handler already placed the line, column
            // and file in it.
            throw new LoadLeafCellErrorException(ex.getMessage());
        } catch (IOException e) {
            throw new LoadLeafCellErrorException(e);
        }
    }
}
