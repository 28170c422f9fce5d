/*
 * Template function that renders one template file into an output file from inside another
 * template. It loads the template through the shared configuration from Main, processes it against
 * the given data map, and writes it to a new or appended file. Start, duration and finish are
 * logged at debug level.
 */
package com.lansabex.tools.mc.fm;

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

public class ProcessTemplateFile extends AbstractFunction {

    public ProcessTemplateFile(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws Exception {

        String templateFile = unwrap(arguments, 0, String.class);

        String outputFile = unwrap(arguments, 1, String.class);

        // The data map is optional; without it the nested template gets an empty root map, so it
        // sees none of the caller's variables.
        Map<Object, Object> rootMap = unwrap(arguments, 2, Map.class, new HashMap());

        // Defaults to false, which asks FileUtils.newFileWriter for a writer that does not append.
        Boolean append = unwrap(arguments, 3, Boolean.class, Boolean.FALSE);

        Configuration configuration = main.getConfiguration();

        long startTime = System.currentTimeMillis();
        Logger.logger.debug("Start processing " + templateFile + " to " + outputFile);
        Logger.logger.debug("Start time: " + CommonUtils.currentTime() + ".");

        // The template name is resolved by the configuration's template loader, not as a plain
        // file path.
        Template template = configuration.getTemplate(templateFile);
        Writer out = FileUtils.newFileWriter(outputFile, append);
        template.process(rootMap, out);
        // The writer is closed after processing so the output is flushed before the function
        // returns.
        out.close();

        // The measured time covers template loading, processing and writing.
        long elapseTime = System.currentTimeMillis() - startTime;
        Logger.logger.debug("Total execution time: " + (elapseTime / 1000.0) + " s");
        Logger.logger.debug("Finish time: " + CommonUtils.currentTime() + ".");

        return VOID;
    }
}
