/*
 * Template function that loads the jar named by its argument and registers the template functions
 * listed in it as shared variables of the main configuration. A properties file found beside a
 * fixed class in the jar maps each function name to a class name. Each listed class is loaded
 * through the same loader, built with its public (Main, String) constructor, and stored under its
 * name. Any load or construction error stops the loop with a ViewGenerationException, and entries
 * registered before it stay registered.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.DynamicClassLoader;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.main.ViewGenerationException;

import freemarker.template.Configuration;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ShareLMFFFunctions extends AbstractFunction {
	static Logger logger = Logger.getLogger();
	private static final String FUNCTION_PROPERTIES_FILE = "function.properties";

	public ShareLMFFFunctions(final Main main, final String fname){
		super(main, fname);
	}
	
	@Override
	public Object execute(List<TemplateModel> arguments) throws Exception {
		String jarfile = this.unwrap(arguments, 0, String.class);
		Properties prop = new Properties();
		
		DynamicClassLoader loader = null;
		try{
			URL[] urls = { new URL("file:" + jarfile) };
			// The jar path becomes a file URL, and the loader's parent is Main's loader, so
			// classes in the jar resolve this program's types such as Main and
			// AbstractTemplateModel.
			loader = new DynamicClassLoader(urls, Main.class.getClassLoader());
			Class<?> clazz = loader.loadClass("com.esilicon.cad.mfflib.LMFFCell");
			// A relative resource name is looked up in that class's own package inside the jar.
			prop.load(clazz.getResourceAsStream(FUNCTION_PROPERTIES_FILE));
		} catch (IOException e){
			throw new ViewGenerationException(e);
		} catch (ClassNotFoundException e) {
			throw new ViewGenerationException(e);
		}
		
		Class<?> clzCommon = loader.loadClass("com.esilicon.cad.mfflib.Common");
		// getVersion is invoked reflectively with no arguments, and its result is only logged.
		String version = (String) clzCommon.getDeclaredMethod("getVersion").invoke(clzCommon);
		logger.info(String.format("LMFF version %s", version));
		
		// register each function listed in the properties file as a shared variable
		Configuration configuration = this.main.getConfiguration();
		// Keys are function names and values are class names; Properties iterates in no fixed
		// order.
		for (Map.Entry<Object, Object> entry : prop.entrySet()) {
			String fName = (String) entry.getKey();
			Class<?> clazz = null;
			try {
				clazz = loader.loadClass((String) entry.getValue());
			} catch (ClassNotFoundException e) {
				throw new ViewGenerationException(e);
			}
			
			Constructor<?> constructor;
			try {
				constructor = clazz.getConstructor(Main.class, String.class);
			} catch (SecurityException e) {
				throw new ViewGenerationException(e);
			} catch (NoSuchMethodException e) {
				throw new ViewGenerationException(e);
			}
			
			AbstractTemplateModel function;
			try {
				function = (AbstractTemplateModel) constructor.newInstance(this.main, fName);
			} catch (IllegalArgumentException e) {
				throw new ViewGenerationException(e);
			} catch (InstantiationException e) {
				throw new ViewGenerationException(e);
			} catch (IllegalAccessException e) {
				throw new ViewGenerationException(e);
			} catch (InvocationTargetException e) {
				throw new ViewGenerationException(e);
			}
			configuration.setSharedVariable(fName, function);
		}
		return VOID;
	}
}
