package com.lansabex.tools.mc.pdf;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.util.StringUtils;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.openhtmltopdf.resource.FSEntityResolver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Writes PDF files (datasheets) from XHTML or plain text files; the rendering is done by openhtmltopdf.
 */
public final class Html2Pdf {

    private static final String XHTML_ENTITIES = "-//OPENHTMLTOPDF//DOC XHTML Character Entities Only 1.0//EN";

    private Html2Pdf() {
    }

    /**
     * Converts an XHTML file to PDF. Relative links (style sheets, images) are resolved from the HTML file.
     *
     * @param htmlFile
     *            the XHTML file
     * @param pdfFile
     *            the PDF file to write
     */
    public static void convert(String htmlFile, String pdfFile) throws ParserConfigurationException, SAXException,
            IOException {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            // any DTD (XHTML 1.0 and 1.1): the XHTML character entities shipped with openhtmltopdf, not the network
            public InputSource resolveEntity(String publicId, String systemId) {
                return FSEntityResolver.instance().resolveEntity(XHTML_ENTITIES, systemId);
            }
        });
        File html = new File(htmlFile);
        write(builder.parse(html), html.toURI().toString(), pdfFile);
    }

    /**
     * Converts a text file to PDF, line by line in a fixed-width font.
     *
     * @param textFile
     *            the text file
     * @param pdfFile
     *            the PDF file to write
     */
    public static void convertText(String textFile, String pdfFile) throws ParserConfigurationException, IOException {
        String text = StringUtils.join("\n", FileUtils.getFileContentLine(textFile).toArray(new String[0]));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element html = (Element) doc.appendChild(doc.createElement("html"));
        Element pre = (Element) html.appendChild(doc.createElement("body")).appendChild(doc.createElement("pre"));
        pre.setAttribute("style", "white-space: pre-wrap");
        pre.setTextContent(text);
        write(doc, new File(textFile).toURI().toString(), pdfFile);
    }

    private static void write(Document doc, String baseUri, String pdfFile) throws IOException {
        OutputStream out = FileUtils.newFileOutputStream(pdfFile);
        try {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            builder.useFastMode();
            builder.withW3cDocument(doc, baseUri);
            builder.toStream(out);
            builder.run();
        } finally {
            out.close();
        }
        Logger.logger.debug("Wrote " + pdfFile);
    }
}
