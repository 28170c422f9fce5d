package com.lansabex.tools.mc.fm;

import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Generators;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfFunctionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // The error count is static and would otherwise carry over from earlier tests into
        // "finished with 1 error".
        Logger.resetErrorCount();
    }

    private File write(String name, String text) throws IOException {
        return Generators.write(new File(tmp.getRoot(), name), text);
    }

    private String run(String function, File in, File pdf) throws IOException {
        // [#attempt] catches the exception thrown by the conversion and logs it through Error, so
        // a failure counts as one logged error.
        return Generators.run(new File(tmp.getRoot(), "compiler"),
                "[#ftl][#attempt][#assign void = " + function + "(\"" + in.getPath() + "\", \"" + pdf.getPath()
                        + "\")/][#recover][#assign void = Error(\"PDF failed: %s\", .error)/][/#attempt]");
    }

    private static String pdfText(File pdf) throws IOException {
        PDDocument doc = Loader.loadPDF(pdf);
        try {
            return new PDFTextStripper().getText(doc);
        } finally {
            doc.close();
        }
    }

    @Test
    public void htmlDatasheetBecomesPdf() throws Exception {
        File html = write("ds.html", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\""
                + " \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h1>Datasheet sram_64x8</h1>"
                + "<table border=\"1\"><tr><th>Corner</th><th>Area</th></tr>"
                + "<tr><td>SS 125&deg;C</td><td>1234.5</td></tr></table></body></html>");
        // The out folder does not exist beforehand, so the conversion has to make it.
        File pdf = new File(tmp.getRoot(), "out/ds.pdf");

        String log = run("HtmlToPdf", html, pdf);

        assertTrue(log, log.contains("Program finished without errors"));
        String text = pdfText(pdf);
        assertTrue(text, text.contains("Datasheet sram_64x8"));
        // The table cells are expected as one space-separated line, with &deg; turned into °.
        assertTrue(text, text.contains("SS 125\u00b0C 1234.5"));
    }

    @Test
    public void textFileBecomesPdf() throws Exception {
        File txt = write("ds.txt", "memory sram_64x8\ncapacity 512 bits\n");
        File pdf = new File(tmp.getRoot(), "ds.pdf");

        String log = run("TextToPdf", txt, pdf);

        assertTrue(log, log.contains("Program finished without errors"));
        String text = pdfText(pdf);
        assertTrue(text, text.contains("memory sram_64x8"));
        assertTrue(text, text.contains("capacity 512 bits"));
    }

    @Test
    public void missingInputIsReportedToTemplate() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.html");

        String log = run("HtmlToPdf", missing, new File(tmp.getRoot(), "x.pdf"));

        assertTrue(log, log.contains("PDF failed: ") && log.contains(missing.getPath()));
        assertTrue(log, log.contains("Program finished with 1 error"));
    }
}
