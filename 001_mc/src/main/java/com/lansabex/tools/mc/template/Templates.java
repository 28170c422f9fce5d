/*
 * Static helpers that build a FreeMarker Configuration for a base directory, load a template
 * through it, run a template to capture its variables, and unwrap one variable back to a plain
 * Java object. getTemplate and getEnvironment each build a new Configuration on every call.
 */
package com.lansabex.tools.mc.template;

import freemarker.core.Environment;
import freemarker.ext.beans.BeansWrapper;
import freemarker.log.Logger;
import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class Templates{
	private static final String SEPERATOR = "/";
	
	Templates(){
		
	}
	
	/**
	 * Joins with "/" whatever the platform, e.g. mkpath("a", "b.tp") gives "a/b.tp".
	 */
	public static String mkpath(String path, String name){
		return path + SEPERATOR + name;
	}
	
	public static Configuration getConfiguration( String baseDir) throws IOException{
		Configuration configuration = new Configuration();
		try {
			// A ClassNotFoundException here becomes an Error, which stops setup.
			Logger.selectLoggerLibrary(3);
       	} catch(ClassNotFoundException e) {
       		throw new Error("No log4j found in the classpath", e);
       	}
		// Tags use [#...] brackets, render errors are rethrown, template names are used as given
		// without locale suffixes, and Java objects are exposed through the beans wrapper.
		configuration.setTagSyntax(freemarker.template.Configuration.SQUARE_BRACKET_TAG_SYNTAX);
		configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		configuration.setLocalizedLookup(false);
		configuration.setObjectWrapper(ObjectWrapper.BEANS_WRAPPER);
		// Up to six decimals and no grouping: 1234.5 prints "1234.5" and 1/3 prints "0.333333".
		configuration.setNumberFormat("0.######");
		
		configuration.setTemplateLoader(new InputStreamTemplateLoader(new File(baseDir)));
		return configuration;
	}
	
	public static Template getTemplate( String baseDir, String templateFile ) throws IOException{
		Configuration cfg = getConfiguration(baseDir);
		return cfg.getTemplate(templateFile);
	}
	
	/**
	 * Processes the template only for the variables it defines: the rendered text goes to a
	 * discarded StringWriter, and the returned environment holds the namespace.
	 */
	public static Environment getEnvironment( String baseDir, String templateFile ) throws TemplateException, IOException{
		Template tmpl = getTemplate(baseDir, templateFile);
		Map<Object, Object> rootMap = new HashMap<Object, Object>();
		Writer out    = new StringWriter();
		Environment env = tmpl.createProcessingEnvironment(rootMap, out);
		env.process();
		return env;
	}
	
	public static Object getVariable(Environment env, String name ) throws TemplateModelException{
		TemplateModel tmp = env.getVariable(name);
		// The cast relies on the object wrapper being a BeansWrapper, as getConfiguration sets it.
		BeansWrapper wrapper = (BeansWrapper)env.getObjectWrapper();
		Object obj = wrapper.unwrap(tmp);
		return obj;
	}
}
