/*
 * Generates BIST output files from templates. generate first runs the variable template to collect
 * a namespace of variables. It then reads the XML data mapping into dirmap and filemap, and
 * renders every matching template file of each mapped template directory into its output
 * directory. The variables must be filled before parseDataMapping, because evalCondition renders
 * each SELECT condition against them. A SELECT entry can rename a template's output or drop it
 * when its condition is false; templates without an entry keep their own name, minus the extension
 * and with variable values substituted.
 */
package com.lansabex.tools.mc.template;

import com.lansabex.tools.mc.io.NullWriter;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;

import freemarker.core.Environment;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BistGenerator {
	/**
	 * Matched as a plain name suffix when listing template directories, and as an optionally
	 * dot-prefixed suffix when deriving output names.
	 */
	private static final String BIST_TPL_FILE_EXT = "tp";  //the template file extension for BIST
	private static final String BIST_NAME 		= "bist_name"; //the name of the bist
	private static final String WRAPPER_NAME 	= "wrapper_name";//the name of the wrapper
	private static final String DIRECTORY_MAPPING = "DIRECTORY_MAPPING";//the directory mapping
	private static final String FILE_MAPPING    = "FILE_MAPPING";		//the file mapping
	private static final String MAPPING         = "MAPPING";
	private static final String VIEW			= "VIEW";
	private static final String SELECT          = "SELECT";
	private static final String TPLDIR			= "tplDir";
	private static final String OURDIR			= "outDir";
	private static final String CONDITION		= "condition";
	private static final String OUTFILE			= "outFile";
	private static final String TPLFILE			= "tplFile";
	private static final String MEMORY_NAME		= "memory_name"; //The name of the memory
	
	
	/**
	 * Template directory to output directory, filled from the MAPPING elements; a repeated tplDir
	 * keeps the last outDir.
	 */
	private Map<String, String> dirmap;
	/**
	 * Template directory to a map of template file name to Select; a template listed twice under
	 * the same directory keeps the last SELECT.
	 */
	private Map<String, Map<String, Select>> filemap;	
	private String bistTemplateDir;
	private String bistOutDir;
	private String dataMapping;
	private String variableFile;
	private Main main;
	/**
	 * Set by generate before parseDataMapping runs, and used as the data model for every rendered
	 * template and condition.
	 */
	private Environment.Namespace variables; //the variables gathered from the variable file
	
	public BistGenerator(Main main, String variableFile, String dataMapping, String bistTemplateDir, String bistOutDir){
		dirmap          = new HashMap<String, String>();
		filemap         = new HashMap<String, Map<String, Select>>();
		this.main 		= main;
		this.variableFile = variableFile;
		this.dataMapping= dataMapping;
		this.bistTemplateDir	= bistTemplateDir;
		this.bistOutDir	= bistOutDir;
	}
	
	/**
	 * Reads the mapping file named by dataMapping. Only the first DIRECTORY_MAPPING and the first
	 * FILE_MAPPING element are read, and getElementsByTagName also finds nested descendants.
	 */
	private void parseDataMapping() throws ParserConfigurationException, SAXException, IOException, TemplateException{
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	// External entities and entity expansion are turned off, so the mapping is parsed from its
    	// own content only.
    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	factory.setExpandEntityReferences(false);
    	DocumentBuilder builder = factory.newDocumentBuilder();
    	Document document       = builder.parse(dataMapping);
    	Element root            = document.getDocumentElement();
    	
    	//--------------------------------- parse the directory mapping
    	NodeList nodeDirectory = root.getElementsByTagName(DIRECTORY_MAPPING); 
    	
    	Element directoryMapping = (Element)nodeDirectory.item(0);
    	NodeList nodeMapping = directoryMapping.getElementsByTagName(MAPPING);
    	for( int i = 0; i < nodeMapping.getLength(); i++ ){
    		Element mapping = (Element)nodeMapping.item(i);
    		String tplDir = mapping.getAttribute(TPLDIR);
    		String outDir = mapping.getAttribute(OURDIR);
    		dirmap.put(tplDir, outDir);
    	}
    	
    	//-------------------------------- parse the files mapping
    	NodeList nodeFile = root.getElementsByTagName(FILE_MAPPING);
    	Element fileMapping = (Element)nodeFile.item(0);
    	NodeList nodeView = fileMapping.getElementsByTagName(VIEW);
    	for ( int i = 0; i < nodeView.getLength(); i ++ ){
    		Element view = (Element)nodeView.item(i);
    		String tplDir = view.getAttribute(TPLDIR);
    		NodeList nodeSelect = view.getElementsByTagName(SELECT);
    		for ( int j = 0; j < nodeSelect.getLength(); j++ ){
    			Element select = (Element)nodeSelect.item(j);
    			String tplFile = select.getAttribute(TPLFILE);
    			String outFile = select.getAttribute(OUTFILE);
    			String condition = select.getAttribute(CONDITION);
    			// An empty or absent condition attribute (getAttribute returns "") selects the
    			// file unconditionally.
    			boolean bCondition = false;
    			if (condition.equals("")){
    				bCondition = true;
    			} else {
    				bCondition = evalCondition(tplFile, condition);
    			}
    			
    			// Reuses the map of an earlier VIEW with the same tplDir, so several VIEWs for one
    			// directory merge.
    			Map<String, Select> selects = filemap.get(tplDir);
    			if (selects == null){
    				selects = new HashMap<String, Select>();
    			}
    			Select sel = new Select(outFile, bCondition);
    			selects.put(tplFile, sel);
    			filemap.put(tplDir, selects);
    		}
    	}

	}
	
	/**
	 * Entry point. Processing the variable template writes to a NullWriter, because only the
	 * variables it defines are kept and its text is discarded.
	 */
	public void generate() throws ParserConfigurationException, SAXException, IOException, TemplateException{
		Map<Object, Object> rootMap = new HashMap<Object, Object>();
		Configuration configuration = main.getConfiguration();

		Template varTemplate = configuration.getTemplate(variableFile);
		NullWriter out = new NullWriter();
		//gather all the variables
		Environment env = varTemplate.createProcessingEnvironment(rootMap, out);
		env.process();
		// Must precede parseDataMapping so that conditions can see these variables.
		variables = env.getCurrentNamespace();
		env.getVariable(BIST_NAME);
		parseDataMapping();
		for (Map.Entry<String, String> e : dirmap.entrySet()){
			String tplDir = e.getKey();
			String outDir = e.getValue();
			// The listing is resolved under the base directory, while configuration.getTemplate
			// below takes the same relative path through the configured template loader.
			File tplDirFile = new File(main.getBaseDir() + "/" + bistTemplateDir, tplDir); // base it on the base directory.
			String[] tplFiles = tplDirFile.list( new FilenameFilter(){
				public boolean accept(File dir, String name) {
					File file = new File(dir, name);
					if (file.isFile() && name.endsWith(BIST_TPL_FILE_EXT)){
						return true;
					}
					return false;
				}
			});
			Map<String, Select> selects = filemap.get(tplDir);
		
			// Example: with no SELECT for "bist_name_top.v.tp", outFile starts as that name. A
			// SELECT whose condition is false skips the file, and one with outFile "top.v.tp"
			// replaces the name.
			for (String tplFile : tplFiles){
				String outFile = tplFile;
				if (selects != null){
					Select sel = selects.get(tplFile);
					if ( sel != null){
						if (sel.condition == false){
							continue;
						}
						outFile = sel.outFile;
					}
				}
				
				// Example: "bist_name_top.v.tp" with bist_name "mb0" becomes "mb0_top.v".
				outFile = stripOutExtension(env, outFile);
				String tplAbsoluteFile = String.format("%s/%s/%s", bistTemplateDir, tplDir, tplFile);
				String outAbsoluteFile = String.format("%s/%s/%s", bistOutDir, outDir, outFile);
				
				//Generate the bist wrapper
				Template template = configuration.getTemplate(tplAbsoluteFile);
				// The writer is closed in finally so a failed render still releases the file
				// handle; the output file may then hold partial content.
				FileWriter output = new FileWriter(outAbsoluteFile);
				try {
					template.process(variables, output);
				} finally {
					output.close();
				}
				
				//Make the file executable for the exec file
				File file = new File(main.getBaseDir(), tplAbsoluteFile);
				if (file.canExecute()){
					File outFileHandle = new File(outAbsoluteFile);
					outFileHandle.setExecutable(true, false);
				} 

			}
			
		}
		
	}
	
	/**
	 * Removes a trailing "tp" or ".tp" and replaces each occurrence of the literal placeholders
	 * bist_name, memory_name and wrapper_name with the matching variable value. A missing variable
	 * leaves its placeholder in place.
	 */
	private String stripOutExtension(Environment env, String tplFile ) throws TemplateModelException{
		String outFile = tplFile.replaceAll("\\.?" + BIST_TPL_FILE_EXT + "$", "");
		String bist_name = getVariable(env, BIST_NAME);
		String memory_name = getVariable(env, MEMORY_NAME); 
		String wrapper_name = getVariable(env, WRAPPER_NAME);
		
		if (bist_name != null){
			outFile = outFile.replaceAll(BIST_NAME, bist_name);
		}
		
		if (memory_name != null){
			outFile = outFile.replaceAll(MEMORY_NAME, memory_name);
		}
		
		if (wrapper_name != null){
			outFile = outFile.replaceAll(WRAPPER_NAME, wrapper_name);
		}
		
		return outFile;
	}
	
	/**
	 * Returns the variable's string value, or logs an error and returns null when the variable is
	 * not defined.
	 */
	private String getVariable(Environment env, String name) throws TemplateModelException{
		TemplateScalarModel tsm = (TemplateScalarModel)env.getVariable(name);
		if (tsm == null){
			Logger.logger.error("The variable %s need to defined for the bist genarator.", name);
			return null;
		} else {
			return tsm.getAsString();
		}
	}
	
	/**
	 * Renders condition as an inline template named after tplFile and reads the trimmed output.
	 * "true" or "yes" gives true and "false" or "no" gives false, ignoring case. Anything else,
	 * including empty output, throws IllegalArgumentException. Example: output " YES\n" yields
	 * true. Before variables is set, it renders against an empty map.
	 */
	public boolean evalCondition(String tplFile, String condition) throws IOException, TemplateException{
		Map<Object, Object> rootMap = new HashMap<Object, Object>();
		Configuration configuration = main.getConfiguration();
		Template template = new Template("bist_condition_" + tplFile,
				new StringReader(condition), configuration);
		StringWriter out = new StringWriter();
		template.process(variables != null ? variables : rootMap, out);
		String result = out.toString().trim();

		if ("true".equalsIgnoreCase(result) || "yes".equalsIgnoreCase(result)){
			return true;
		} else if ("false".equalsIgnoreCase(result) || "no".equalsIgnoreCase(result)){
			return false;
		} else {
			throw new IllegalArgumentException("The condition result expect true or false but was " + result);
		}
	}
	
	/**
	 * One SELECT entry: the replacement output name and the already evaluated condition.
	 */
	private static class Select{
		String outFile;
		boolean condition;
		
		public Select(String outFile, boolean condition){
			this.outFile = outFile;
			this.condition = condition;
		}
	}

}
