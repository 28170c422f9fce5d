/*
 * Converts an HTML file to a PDF file by passing both paths to Html2Pdf, and returns nothing to
 * the template.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.pdf.Html2Pdf;

import freemarker.template.TemplateModel;

import java.util.List;

public class HtmlToPdf extends AbstractFunction {

	public HtmlToPdf(Main main, String fname) {
		super(main, fname);		
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws Exception {
		String htmlFileName = unwrap(arguments, 0, String.class);
		String pdfFileName = unwrap(arguments, 1, String.class);

		// Any failure propagates to the template engine, since execute declares Exception.
		Html2Pdf.convert(htmlFileName, pdfFileName);

		return VOID;
	}

}
