/*
 * Converts HTML files to PDF through Html2Pdf.convert, giving the source and target as absolute
 * file paths. The constructor sets up logging before any conversion runs.
 */
package com.lansabex.tools.mc.pdf;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.BasicConfigurator;
import org.junit.Test;
import org.xml.sax.SAXException;

public class Html2PdfTest {

    public Html2PdfTest() {
        // log4j BasicConfigurator attaches a console appender to the root logger, so logging from
        // Html2Pdf shows on the console while the conversion runs.
        BasicConfigurator.configure();
    }

    public void testConvert() throws TransformerException, ParserConfigurationException, SAXException, IOException {
        Html2Pdf.convert(
                "/data/soft-workarea/usr/jdoe/workspace/mcx/src/com/lansabex/tools/mc/pdf/hello.html",
                "/data/soft-workarea/usr/jdoe/workspace/mcx/src/com/lansabex/tools/mc/pdf/hello3.pdf");
    }

    @Test
    public void testConvert2() throws TransformerException, ParserConfigurationException, SAXException, IOException {
        // One directory prefix serves both arguments, so the PDF is written next to its HTML
        // source with the same base name.
        String path = "/data/mc/jdoe/workspace/output/db2vs110am4an_64x2x8_gsp6m4/datasheet/";
        Html2Pdf.convert(
                path + "db2vs110am4an_64x2x8_gsp6m4_SS_125_1.62_WC.ds.html",
                path + "db2vs110am4an_64x2x8_gsp6m4_SS_125_1.62_WC.ds.pdf");
    }

}
