package com.lansabex.tools.mc.main;

import com.lansabex.tools.mc.fm.AbstractFunction;
import com.lansabex.tools.mc.fm.AbstractTemplateModel;
import com.lansabex.tools.mc.fm.UserExitTemplateException;
import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.io.NullWriter;
import com.lansabex.tools.mc.logger.LogLevel;
import com.lansabex.tools.mc.template.InputStreamTemplateLoader;
import com.lansabex.tools.mc.util.CommonUtils;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.util.LinkedProperties;
import com.lansabex.tools.mc.util.StringUtils;
import com.lansabex.tools.mc.util.concurrent.ExecutorThreadStop;

import freemarker.core.ArithmeticEngine;
import freemarker.ext.beans.BeansWrapper;
import freemarker.log.Logger;
import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateBooleanModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.TemplateModelException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class Main {

  /**
   * 参数定义文件
   */
  private static final String FUNCTION_PROPERTIES_FILE = "function.properties";

  /**
   * MC主FTL模板文件
   */
  public static final String GENERATOR_FTL_FILE = "generator.ftl";

  private static final String BASE_DIR = "BASE_DIR";

  private static final String MC_VERSION = "MC_VERSION";

  private static final String IS_ON_GUI = "IS_ON_GUI";
  
  private static final String IS_EMC_LITE = "IS_EMC_LITE";

  private static final String MC_ROOT_PATH = "MC_ROOT_PATH";

  private static final String LICENSE_SERVER = "LICENSE_SERVER";

  public static boolean DEBUG_MODE = false;

  private Configuration configuration;

  /**
   * Data model handed to template.process; it is reachable through getRootModel, and every
   * registered function is constructed with this Main instance.
   */
  private final Map<Object, Object> rootModel = new HashMap<Object, Object>();

  public Map<Object, Object> getRootModel() {
    return rootModel;
  }

  // 以下属性相对固定
  private String compilerGeneratorFile;

  private final String baseDir;

  private boolean isOnGui = false;
  private boolean isEMCLite = false;

  /**
   * Defaults to an empty array so joining the arguments for the log has something to work on when
   * no arguments are set.
   */
  private String[] args = {};

  private final String licenseServer;

  /**
   * Built once by the static initializer, in the form "versionNumber (Build revision: date)".
   */
  private static String version;

  private static String copyright;

  private Date startDateTime;

  /**
   * Maps a display label to the current value of a Java system property; a LinkedHashMap keeps the
   * insertion order, which systemInfo uses for logging.
   */
  private static Map<String, String> systemProperties;

  public void enableEMCLite(boolean isEMCLite) {
	    this.isEMCLite = isEMCLite;
	  }

  public void setArgs(String[] args) {
    this.args = args;
  }

  public String getBaseDir() {
    return baseDir;
  }

  public Date getStartDateTime() {
    return startDateTime;
  }

  public static String getVersion() {
    return version;
  }

  public static Map<String, String> getSystemProperties() {
    return systemProperties;
  }

  static {
    Properties prop = new Properties();

    // Resources are resolved relative to this class's package; any missing or incomplete resource
    // aborts class initialization with an IllegalStateException.
    InputStream is = Main.class.getResourceAsStream("version.properties");

    try {
      prop.load(is);
    } catch (IOException e) {
      throw new IllegalStateException(
          "Load the version.properties" + e.getMessage());
    }

    String versionNumber = prop.getProperty("version");
    if (versionNumber == null) {
      throw new IllegalStateException("Could not find the version");
    }
    String revision = prop.getProperty("rev");
    if (revision == null) {
      throw new IllegalStateException("Could not find the rev");
    }
    // Strips version-control keyword markers, e.g. "$Rev: 57 $" becomes "57"; the date value is
    // cleaned the same way below.
    revision = revision.replaceAll("\\$", "");
    revision = revision.replaceAll("Rev:", "");
    revision = revision.trim();

    String date = prop.getProperty("date");
    if (date == null) {
      throw new IllegalStateException("Could not find the date");
    }
    date = date.replaceAll("\\$", "");
    date = date.replaceAll("Date:", "");
    date = date.trim();

    version = String.format("%s (Build %s: %s)", versionNumber, revision, date);

    InputStream copyrightStream = Main.class.getResourceAsStream("copyright.txt");

    try {
      // The bytes are decoded with the platform default charset.
      copyright = new String(FileUtils.dump(copyrightStream));
    } catch (IOException e1) {
      throw new IllegalStateException("Could not find the copyright information");
    }

    systemProperties = new LinkedHashMap<String, String>();
    InputStream systemPropertiesStream = Main.class.getResourceAsStream("system.properties");

    try {
      LinkedProperties linkedProperties = new LinkedProperties();
      linkedProperties.load(systemPropertiesStream);

      // Each property key names a Java system property and its value is the label; the label
      // becomes the map key and the live property value, possibly null when unset, becomes the map
      // value, so duplicate labels keep only the last entry.
      for (Map.Entry<Object, Object> e : linkedProperties.propertySet()) {
        String key = (String) e.getValue();
        String value = System.getProperty((String) e.getKey());

        systemProperties.put(key, value);
      }
    } catch (IOException e1) {
      throw new IllegalStateException(
          "Load the system.properties" + e1.getMessage());
    }
  }

  public Main(String baseDir, String licenseServer,
        String compilerGeneratorFile, String[] args, boolean isOnGui, boolean isEMCLite) {
    this.baseDir = baseDir;
    this.licenseServer = licenseServer;
    this.compilerGeneratorFile = compilerGeneratorFile;
    this.args = args;
    this.isOnGui = isOnGui;
    this.isEMCLite = isEMCLite;
  }

  /**
   * Builds a fresh Configuration on each call, so shared variables from an earlier call are not
   * carried over.
   */
  @SuppressWarnings("unchecked")
  public void initConfiguration() throws IOException, TemplateModelException {
    configuration = new Configuration();

    try {
      Logger.selectLoggerLibrary(Logger.LIBRARY_LOG4J);
    } catch (ClassNotFoundException e) {
      throw new Error("No log4j found in the classpath", e);
    }

    // Templates must use bracket tags such as [#if] instead of angle-bracket tags.
    configuration.setTagSyntax(Configuration.SQUARE_BRACKET_TAG_SYNTAX);
    // Rethrowing makes template errors surface as TemplateException in execute instead of being
    // printed into the output.
    configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
    configuration.setLocalizedLookup(false);
    configuration.setObjectWrapper(ObjectWrapper.BEANS_WRAPPER);

    // Numbers print with no grouping and up to five decimals, e.g. 1234.567891 prints as
    // 1234.56789.
    configuration.setNumberFormat("0.#####");

    ArithmeticEngine ae = configuration.getArithmeticEngine();
    ae.setMaxScale(100);

    // Template loader initialization
    configuration.setTemplateLoader(new InputStreamTemplateLoader(new File(baseDir)));
    // Null when mc.root.path is not set on the command line.
    String rootPath = System.getProperty("mc.root.path");
    configuration.setSharedVariable(MC_ROOT_PATH, rootPath);

    configuration.setSharedVariable(LICENSE_SERVER, licenseServer);
    configuration.setSharedVariable(BASE_DIR, baseDir);
    configuration.setSharedVariable(MC_VERSION, version);

    TemplateBooleanModel model;
    // Templates see DEBUG as true only when the tool logger is at DEBUG level.
    if (com.lansabex.tools.mc.logger.Logger.getLogLevel() == LogLevel.DEBUG) {
      model = TemplateBooleanModel.TRUE;
    }
    else {
      model = TemplateBooleanModel.FALSE;
    }
    configuration.setSharedVariable("DEBUG", model);
    
    configuration.setSharedVariable(IS_ON_GUI, isOnGui);
    
    configuration.setSharedVariable(IS_EMC_LITE, isEMCLite);
    
  }

  public Configuration getConfiguration() {
    return this.configuration;
  }

  public BeansWrapper getBeansWrapper() {
    return (BeansWrapper) configuration.getObjectWrapper();
  }

  public String[] getArgs() {
    return args;
  }

  public String getLicenseServer() {
    return licenseServer;
  }

  private static void systemInfo() {
    for (Map.Entry<String, String> e : systemProperties.entrySet()) {
      com.lansabex.tools.mc.logger.Logger.logger.info(String.format("%s: %s", e.getKey(), e.getValue()));
    }
  }

  /**
   * Forcing "\n" first affects any code that reads line.separator later in the run.
   */
  public void execute() {
    System.setProperty("line.separator", "\n");

    startDateTime = Calendar.getInstance().getTime();
    long startTime = System.currentTimeMillis();

    String datetime = CommonUtils.currentTime();
    
    String cp = com.lansabex.tools.mc.logger.Logger.getConversionPattern();
    
    com.lansabex.tools.mc.logger.Logger.setConversionPattern("%m%n");
    
    com.lansabex.tools.mc.logger.Logger.logger.info(copyright);
    
    com.lansabex.tools.mc.logger.Logger.setConversionPattern(cp);
    
    com.lansabex.tools.mc.logger.Logger.logger.info("Start time: " + datetime);

    com.lansabex.tools.mc.logger.Logger.logger.info("License server: " + licenseServer);

    com.lansabex.tools.mc.logger.Logger.logger.info("Memory Compiler Program version: " + version);

    com.lansabex.tools.mc.logger.Logger.logger.info("Compiler directory: " + baseDir);

    systemInfo();
    com.lansabex.tools.mc.logger.Logger.logger.info("Program arguments: " + StringUtils.join(" ", args));

    // Only the listed exception types are reported through handleException and then fall through
    // to the summary; any other runtime exception leaves execute before the counts are logged or
    // reset.
    try {
      initConfiguration();
      initFunction();
      initReadFileMode();

      Template template = configuration.getTemplate(compilerGeneratorFile);

      Writer out = new NullWriter();
      template.process(rootModel, out);

      long elapseTime = System.currentTimeMillis() - startTime;
      // Milliseconds are divided by 1000.0 to give seconds, e.g. 2345 ms logs "2.345 s".
      com.lansabex.tools.mc.logger.Logger.logger.info("Total execution time: " + elapseTime / 1000.0 + " s");

      datetime = CommonUtils.currentTime();
      com.lansabex.tools.mc.logger.Logger.logger.info("Finish time: " + datetime);
    }
    catch (TemplateException e) {
      handleException(e);
    }
    catch (IOException e) {
      handleException(e);
    }
    catch (RuntimeGenerationException e) {
       handleException(e);
    }
    catch(ViewGenerationException e) {
       handleException(e);
    }
    catch (ExecutorThreadStop e) {
        handleException(e);
    }

    // The warning line is logged only for a nonzero count, choosing singular wording for exactly
    // one.
    if (com.lansabex.tools.mc.logger.Logger.logger.getWarningCount() != 0) {
      if (com.lansabex.tools.mc.logger.Logger.logger.getWarningCount() == 1) {
        com.lansabex.tools.mc.logger.Logger.logger.info("Program finished with %d warning",
            com.lansabex.tools.mc.logger.Logger.logger.getWarningCount());
      }
      else {
        com.lansabex.tools.mc.logger.Logger.logger.info("Program finished with %d warnings",
            com.lansabex.tools.mc.logger.Logger.logger.getWarningCount());
      }
    }

    com.lansabex.tools.mc.logger.Logger.resetWarningCount();

    if (com.lansabex.tools.mc.logger.Logger.logger.getErrorCount() == 0) {
      com.lansabex.tools.mc.logger.Logger.logger.info("Program finished without errors",
          com.lansabex.tools.mc.logger.Logger.logger.getErrorCount());
    }
    else if (com.lansabex.tools.mc.logger.Logger.logger.getErrorCount() == 1) {
      com.lansabex.tools.mc.logger.Logger.logger.info("Program finished with %d error",
          com.lansabex.tools.mc.logger.Logger.logger.getErrorCount());
    }
    else {
      com.lansabex.tools.mc.logger.Logger.logger.info("Program finished with %d errors",
          com.lansabex.tools.mc.logger.Logger.logger.getErrorCount());
    }

    // Both counters are reset so a later execute call starts counting from zero.
    com.lansabex.tools.mc.logger.Logger.resetErrorCount();
  }

  /**
   * Checks the same generator file that the template loader resolves under baseDir and passes true
   * to InputStreamFactory when that file is not ASCII.
   */
  private void initReadFileMode() throws IOException {
    boolean ascii = FileUtils.isAsciiFile(new File(baseDir, compilerGeneratorFile));
    InputStreamFactory.initInstance(!ascii);
  }

  @SuppressWarnings("unused")
  private void handleException(Throwable e) {
    Throwable t = e;
    while (t.getCause() != null) {

      if (t instanceof NullPointerException) {
        com.lansabex.tools.mc.logger.Logger.logger.debug(e);
      }
      t = t.getCause();
    }

    // A user exit or a stopped executor at the root cause is not reported
    if (t instanceof UserExitTemplateException || t instanceof ExecutorThreadStop) {
      return;
    }

    // Then reports every link from the outer exception down, e.g. a TemplateException wrapping an
    // IOException yields two error messages, the first followed by the FTL instruction stack;
    // links of the user-exit or stopped-executor types are skipped.
    Throwable throwable = e;
    while (throwable != null) {
      if (throwable instanceof NullPointerException) {
        com.lansabex.tools.mc.logger.Logger.logger.debug(e);
      }

      if (!(throwable instanceof UserExitTemplateException) && !(throwable instanceof ExecutorThreadStop)) {
        com.lansabex.tools.mc.logger.Logger.logger.error(throwable.getMessage());

        if (throwable instanceof TemplateException) {
          com.lansabex.tools.mc.logger.Logger.logger.error("\n" + ((TemplateException) throwable).getFTLInstructionStack());
        }
        com.lansabex.tools.mc.logger.Logger.logger.debug(e);
      }

      throwable = throwable.getCause();
    }
  }

  /**
   * Loads function.properties next to AbstractFunction, where each key is the name templates use
   * and each value a fully qualified class name. Each class needs a public (Main, String)
   * constructor and must be an AbstractTemplateModel; it is built with this Main and its key, then
   * shared under that key. Properties iterates in hash order, and the first failure throws
   * ViewGenerationException, leaving entries registered before it in place.
   */
  public void initFunction() throws ViewGenerationException {
    Properties prop = new Properties();

    try {
      prop.load(AbstractFunction.class.getResourceAsStream(FUNCTION_PROPERTIES_FILE));
    }
    catch (IOException e) {
      throw new ViewGenerationException(e);
    }

    for (Map.Entry<Object, Object> entry : prop.entrySet()) {
      String fName = (String) entry.getKey();
      Class<?> clazz;
      try {
        clazz = Class.forName((String) entry.getValue());
      }
      catch (ClassNotFoundException e) {
        throw new ViewGenerationException(e);
      }
      Constructor<?> constructor;
      try {
        constructor = clazz.getConstructor(Main.class, String.class);
      }
      catch (SecurityException e) {
        throw new ViewGenerationException(e);
      }
      catch (NoSuchMethodException e) {
        throw new ViewGenerationException(e);
      }
      AbstractTemplateModel function;
      try {
        function = (AbstractTemplateModel) constructor.newInstance(this, fName);
      }
      catch (IllegalArgumentException e) {
        throw new ViewGenerationException(e);
      }
      catch (InstantiationException e) {
        throw new ViewGenerationException(e);
      }
      catch (IllegalAccessException e) {
        throw new ViewGenerationException(e);
      }
      catch (InvocationTargetException e) {
        throw new ViewGenerationException(e);
      }

      // Requires initConfiguration to have run, since configuration is null until then.
      configuration.setSharedVariable(fName, function);
    }
  }
}
