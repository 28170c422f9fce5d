/*
 * Template function that renders a named template through the main FreeMarker configuration and
 * returns the rendered text to the calling template as a string, logging start, finish and elapsed
 * time at debug level.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.CommonUtils;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateModel;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Processes a template and returns the output as a string.
 */
public class ProcessTemplateString extends AbstractFunction {
	public ProcessTemplateString(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws Exception {
		String templateFile = this.unwrap(arguments, 0, String.class);
		// The data model is optional; with only one argument an empty map is used, so templates
		// that need no data still render.
		Map<?,?> rootMap = this.unwrap(arguments, 1, Map.class, new HashMap());
		
		Configuration cfg = this.main.getConfiguration();
		
		long startTime = System.currentTimeMillis();
		Logger.logger.debug("Start processing " + templateFile);
		Logger.logger.debug("Start time: " + CommonUtils.currentTime() + ".");	

		//generate report from template
		Template template = cfg.getTemplate(templateFile);
		
        //process to output
        StringWriter out = new StringWriter();
        // Output is collected in an in-memory writer and returned whole.
        template.process(rootMap, out);

        long elapseTime = System.currentTimeMillis() - startTime;
        // Milliseconds are divided by 1000 as a double, so 1250 ms logs as 1.25 s.
        Logger.logger.debug("Total execution time: " + (double)elapseTime/1000 + " s");
        Logger.logger.debug("Finish time: " + CommonUtils.currentTime() + ".");
        
		return out.toString();
	}
}
