package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.pdf.Html2Pdf;

import freemarker.template.TemplateModel;

import java.util.List;

/**
 * Custom Freemarker function to produce PDF file from text file
 *
 */
public class TextToPdf extends AbstractFunction {

    /**
     * Class constructor
     *
     * @param main
     *            Main instance
     * @param fname
     *            Function name as visible from Freemarker
     */
    public TextToPdf(final Main main, final String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(final List<TemplateModel> arguments) throws Exception {
        // Argument 0 is the source text file and argument 1 the PDF to produce. Conversion errors
        // propagate unchanged because execute declares Exception.
        String textFileName = unwrap(arguments, 0, String.class);
        String pdfFileName = unwrap(arguments, 1, String.class);

        Html2Pdf.convertText(textFileName, pdfFileName);
        return VOID;
    }
}
