/*
 * Template function that renders a template straight to a file while a license feature is checked
 * out. The license is taken before the template is loaded, and its release sits in a finally
 * block, so it runs whether rendering succeeds or throws. License errors are logged and returned
 * as the function's result text rather than thrown.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.flexnet.FlexlmLicense;
import com.lansabex.tools.mc.flexnet.FlexlmLicenseError;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.CommonUtils;
import com.lansabex.tools.mc.util.FileUtils;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateModel;

import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Processes a template into an output file while holding a flexlm license.
 */
public class ProcessTemplateView extends AbstractFunction {
	public ProcessTemplateView(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws Exception {
		String templateFile = this.unwrap(arguments, 0, String.class);
		String feature = this.unwrap(arguments, 1, String.class);
		String outputFile = this.unwrap(arguments, 2, String.class);
		
		//get flexlm license
		String licenseServer = this.main.getLicenseServer();
		FlexlmLicense flexlic;
		// If checkout fails, the error message is the return value, so nothing is rendered and the
		// output file is not written.
		try {
			flexlic = new FlexlmLicense(licenseServer, feature);
			flexlic.checkout();
		} catch (FlexlmLicenseError e) {
			Logger.logger.error(e.getMessage());
			return e.getMessage();
		}

		// The data model at index 3 is optional and defaults to an empty map.
		Map<?,?> rootMap = this.unwrap(arguments, 3, Map.class, new HashMap());
		
		Configuration cfg = this.main.getConfiguration();
		
		try {
		
			long startTime = System.currentTimeMillis();
			Logger.logger.debug("Start processing " + templateFile + " to " + outputFile);
			Logger.logger.debug("Start time: " + CommonUtils.currentTime() + ".");		
	
			//generate report from template
			Template template = cfg.getTemplate(templateFile);
	        Writer out = FileUtils.newFileWriter(outputFile);
            template.process(rootMap, out);
            // Closing flushes the buffered output to the file.
            out.close();
	
	        long elapseTime = System.currentTimeMillis() - startTime;
	        Logger.logger.debug("Total execution time: " + (double)elapseTime/1000 + " s");
	        Logger.logger.debug("Finish time: " + CommonUtils.currentTime() + ".");
			
		} finally {
            try {
            	// A checkin error becomes the result in place of VOID.
            	flexlic.checkin();
            } catch (FlexlmLicenseError e) {
            	Logger.logger.error(e.getMessage());
            	return e.getMessage();
            }
		}

		return VOID;
	}
}
