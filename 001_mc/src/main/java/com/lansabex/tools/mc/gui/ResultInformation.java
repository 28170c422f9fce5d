/*
 * Shows the contents of a timing/power XML file. `load` copies the bundled `variables.dtd` next to
 * the file and parses the file with a validating SAX parser. The inner handler collects the memory
 * size and a variable map per "pvt" element, and `update` turns these into a size label and a
 * table. The table has one column per pvt name and one row per variable. The handler is recreated
 * by each `load`, and `update` reads only from it.
 */
package com.lansabex.tools.mc.gui;

import com.lansabex.tools.mc.main.MainGUI;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ResultInformation {
    /*do not rename to any variable except in this file, it's used in GUI view*/
    public Shell resultInfoShell;
    public Label sizeLabel;
    public Table infoTable;

    /**
     * Null until `load` has parsed a file, then replaced on every `load`.
     */
    public ResultInformationHandler handler;

    private final static String FIRST_COLUMN_NAME = "Name";
    private final static String NA_VALUE = "N/A";

    /**
     * Stores values only. The shell, label and table are expected to be filled in later through
     * the public fields.
     */
    public ResultInformation(String memoryName, String width, String height,
            String timingPowerFile)
    {
        this.memoryName = memoryName;
        this.width = width;
        this.height = height;
        this.timingPowerFile = timingPowerFile;
    }

    /**
     * For use with widgets that already exist; `load` then fills `sizeLabel` and `infoTable`
     * directly.
     */
    public ResultInformation(Label sizeLb, Table table, String timingPowerFile) {
        infoTable = table;
        sizeLabel = sizeLb;
        this.timingPowerFile = timingPowerFile;
    }

    public ResultInformationHandler getHandler() {
        return handler;
    }

    public void setResultInfoShell(String resultInfoShellText) {
        if (resultInfoShell == null) {
            return;
        }
        resultInfoShell.setText(resultInfoShellText);
    }

    public void setSizeLabel(String sizeLabelText) {
        if (sizeLabel == null) {
            return;
        }
        sizeLabel.setText(sizeLabelText);
    }

    public void setInfoTable(String infoTableText) {
        if (infoTable == null) {
            return;
        }
    }

    /**
     * Disposes the shell of whichever control fired the event; a source that is not a Control is
     * ignored.
     */
    public SelectionListener disposeResultInfoAction = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            Object widget = e.getSource();
            if (widget instanceof Control) {
                ((Control) widget).getShell().dispose();
            }
        }
    };

    private String memoryName;
    private String width;
    private String height;
    private String timingPowerFile;

    /**
     * `variables` maps a pvt name to that pvt's variables by name. Each pvt map is
     * insertion-ordered, so table rows follow the order of the variables in the file.
     */
    public class ResultInformationHandler extends DefaultHandler {

        public String getMemoryName() {
            return memoryName;
        }

        public Double getMemoryWidth() {
            return memoryWidth;
        }

        public Double getMemoryHeight() {
            return memoryHeight;
        }

        private HashMap<String, HashMap<String, String>> variables =
                new HashMap<String, HashMap<String, String>>();
        private LinkedHashMap<String, String> variablesOfOnePtv =
                new LinkedHashMap<String, String>();
        private String curPtvName;
        private String memoryName;
        private Double memoryWidth = null;
        private Double memoryHeight = null;
        private final static String MEMORY_KEY = "memory";
        private final static String MEMORY_NAME_ATTR = "name";
        private final static String MEMORY_WIDTH_ATTR = "width";
        private final static String MEMORY_HEIGHT_ATTR = "height";
        private final static String PTV_KEY = "pvt";
        private final static String PTV_NAME_ATTR = "name";
        private final static String VAR_KEY = "var";
        private final static String VAR_NAME_ATTR = "name";
        private final static String VAR_VALUE_ATTR = "value";

        public HashMap<String, HashMap<String, String>> getVariables() {
            return variables;
        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qualifiedName)
                throws SAXException
        {
            // A pvt is stored only when it has a name and at least one variable. A later pvt with
            // the same name replaces the earlier one.
            if (localName.equals(PTV_KEY)) {
                if (curPtvName == null || variablesOfOnePtv == null ||
                        variablesOfOnePtv.size() == 0) {
                    return;
                }
                variables.put(curPtvName, variablesOfOnePtv);
            }
        }

        @Override
        public void setDocumentLocator(Locator locator) {
        }

        @Override
        public void startDocument() throws SAXException {
            // Gives each parse fresh pvt collections; the memory name and size are not touched
            // here.
            variables = new HashMap<String, HashMap<String, String>>();
            variablesOfOnePtv = new LinkedHashMap<String, String>();
            curPtvName = null;
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qualifiedName,
                Attributes atts) throws SAXException
        {
            if (localName.equals(MEMORY_KEY)) {
                getMemory(atts);
            } else if (localName.equals(PTV_KEY)) {
                getPtv(atts);
            } else if (localName.equals(VAR_KEY)) {
                getVariable(atts);
            }
        }

        /**
         * A width or height that is missing or not a number keeps its earlier value, which starts
         * as null. For example, width="12.5" gives 12.5, and "abc" changes nothing.
         */
        private void getMemory(Attributes atts) {
            memoryName = atts.getValue(MEMORY_NAME_ATTR);
            String value = atts.getValue(MEMORY_WIDTH_ATTR);
            if (value != null) {
                try {
                    memoryWidth = Double.valueOf(value);
                } catch (Exception e) {
                }
            }
            value = atts.getValue(MEMORY_HEIGHT_ATTR);
            if (value != null) {
                try {
                    memoryHeight = Double.valueOf(value);
                } catch (Exception e) {
                }
            }
        }

        /**
         * A pvt without a name leaves the current pvt and its map in place.
         */
        private void getPtv(Attributes atts) {
            String ptvName = atts.getValue(PTV_NAME_ATTR);
            if (ptvName == null) {
                return;
            }
            curPtvName = ptvName;
            variablesOfOnePtv = new LinkedHashMap<String, String>();
        }

        /**
         * Both attributes are required. A repeated name within one pvt overwrites the value but
         * keeps its first position in the order.
         */
        private void getVariable(Attributes atts) {
            String varName = atts.getValue(VAR_NAME_ATTR);
            String varValue = atts.getValue(VAR_VALUE_ATTR);
            if (varName == null || varValue == null) {
                return;
            }
            variablesOfOnePtv.put(varName, varValue);
        }
    }

    /**
     * Warnings are fatal too: every report is rethrown, so `load` stops with a SAXException.
     */
    private static class ResultInformationErrorHandler implements ErrorHandler {
        public void warning(SAXParseException exception) throws SAXException {
            throw exception;
        }

        public void error(SAXParseException exception) throws SAXException {
            throw exception;
        }

        public void fatalError(SAXParseException exception) throws SAXException {
            throw exception;
        }
    }

    /**
     * A null path does nothing, and a missing file raises an IOException. Validation is forced on.
     * The system id is set to the copied `.variables.dtd`, so relative references in the document
     * resolve in the file's own directory. `update` runs only after a successful parse.
     */
    public final void load() throws SAXException, IOException {
        if (timingPowerFile == null) {
            return;
        }
        if (new File(timingPowerFile).exists() == false) {
            throw new IOException("File " + timingPowerFile + " is not found");
        }
        File file = new File(timingPowerFile);
        InputStream in = MainGUI.class.getResourceAsStream("variables.dtd");
        File newf = FileUtils.mkfile(file.getParent(), ".variables.dtd");
        FileUtils.cat(newf.getPath(), in);
        XMLReader parser = XMLReaderFactory.createXMLReader();
        handler = new ResultInformationHandler();
        parser.setContentHandler(handler);
        if (!parser.getFeature("http://xml.org/sax/features/validation")) {
            parser.setFeature("http://xml.org/sax/features/validation", true);
        }
        ErrorHandler error = new ResultInformationErrorHandler();
        parser.setErrorHandler(error);
        String systemIdURL = newf.toURI().toURL().toString();
        InputSource inp = new InputSource(new FileInputStream(file));
        inp.setSystemId(systemIdURL);
        parser.parse(inp);
        update();
    }

    /**
     * The size label shows Double text, so width 12.5 and height 40 give "12.5x40.0"; if either is
     * missing it shows N/A. Rows come from whichever pvt the HashMap yields first. With pvts
     * A{x=1,y=2} and B{x=3}, and A first, the rows are x:1,3 and y:2,N/A. Variables found only in
     * other pvts get no row. Redraw stays off while the table is rebuilt.
     */
    private void update() {
        Double width = handler.getMemoryWidth();
        Double height = handler.getMemoryHeight();
        if (width == null || height == null) {
            sizeLabel.setText(NA_VALUE);
        } else {
            sizeLabel.setText(width + "x" + height);
        }
        infoTable.setRedraw(false);
        infoTable.removeAll();
        while (infoTable.getColumnCount() > 0) {
            infoTable.getColumns()[0].dispose();
        }
        HashMap<String, HashMap<String, String>> variables = handler.getVariables();
        if (infoTable == null) {
            return;
        }
        Collection<String> ptvNames = variables.keySet();
        Vector<TableColumn> columns = createColumns(ptvNames);
        if (ptvNames.size() == 0) {
            infoTable.setRedraw(true);
            return;
        }
        HashMap<String, String> varsOfOnePtv = variables.get(ptvNames.toArray()[0]);
        for (String var : varsOfOnePtv.keySet()) {
            TableItem tblItem = new TableItem(infoTable, SWT.NONE);
            for (int i = 0; i < columns.size(); i++) {
                TableColumn col = columns.get(i);
                if (i == 0) {
                    tblItem.setText(i, var);
                } else {
                    String value = variables.get(col.getText()).get(var);
                    if (value == null) {
                        tblItem.setText(i, NA_VALUE);
                    } else {
                        tblItem.setText(i, value);
                    }
                }
            }
        }
        //make sure each column is wide enough to show whole table item
        int n = columns.size();
        for (int i = 0; i < n; i++) {
            columns.get(i).pack();
        }
        infoTable.setRedraw(true);
        infoTable.update();
    }

    /**
     * The left-aligned Name column comes first, so vector index i matches table column index i,
     * and the pvt columns start at 1.
     */
    private Vector<TableColumn> createColumns(Collection<String> columnNames) {
        Vector<TableColumn> columns = new Vector<TableColumn>();
        TableColumn tblCol = new TableColumn(infoTable, SWT.LEFT);
        tblCol.setText(FIRST_COLUMN_NAME);
        columns.add(tblCol);
        for (String name : columnNames) {
            tblCol = new TableColumn(infoTable, SWT.RIGHT);
            tblCol.setText(name);
            columns.add(tblCol);
        }
        return columns;
    }

}
