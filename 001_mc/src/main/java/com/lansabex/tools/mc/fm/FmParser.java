/*
 * Test that builds a template Configuration with square-bracket tags, rethrowing error handling,
 * no localized lookup, bean wrapping and a "0.######" number format. It then loads test.ftl
 * through InputStreamTemplateLoader from a fixed directory and prints the root node of the parsed
 * tree. It asserts nothing, so it passes whenever the template loads and parses.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.template.InputStreamTemplateLoader;

import freemarker.core.TemplateElement;
import freemarker.log.Logger;
import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.TemplateModelException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.BasicConfigurator;
import org.junit.Test;

public class FmParser {
    @Test
    public void testExec() throws TemplateModelException, IOException {
        Configuration configuration = new Configuration();
        BasicConfigurator.configure();
        InputStreamFactory.initInstance(false);

        try {
            // Template engine logging is routed to log4j, which BasicConfigurator set up above.
            // Without log4j on the classpath, the test fails with an Error.
            Logger.selectLoggerLibrary(Logger.LIBRARY_LOG4J);
        } catch (ClassNotFoundException e) {
            throw new java.lang.Error("No log4j found in the classpath", e);
        }

        configuration.setTagSyntax(Configuration.SQUARE_BRACKET_TAG_SYNTAX);
        configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        configuration.setLocalizedLookup(false);
        configuration.setObjectWrapper(ObjectWrapper.BEANS_WRAPPER);
        configuration.setNumberFormat("0.######");
        configuration.setTemplateLoader(new InputStreamTemplateLoader(new File("/sim/mc/usr/jdoe/test/compilers/b7hs422gs")));
        Template t = configuration.getTemplate("test.ftl");
        TemplateElement te = t.getRootTreeNode();
        te.toString();
        System.out.println(te);
    }
}
