package com.lansabex.tools.mc.logger;

import com.lansabex.tools.mc.util.ExtendedProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/**
 * Logger implementation
 * 
 */
public final class Logger {
    // log4j logger
    private org.apache.log4j.Logger log4j; 
    
    // error and warning count
    private static int errors = 0;
    /**
     * Like errors, this counter is static, so all Logger instances share it and only the reset
     * methods clear it.
     */
    private static int warnings = 0;
    private static final String LOG4J_STRING_APPENDER_NAME = "string";
    private static final String LOG4J_FILE_APPENDER_NAME = "file";
    private static final String LOGGER_LEVEL = "LEVEL";
    private static final String LOGGER_APPENDERS = "APPENDERS";
    private static final String LOG_FILE = "LOG.FILE";
    
    /* Create a singleton instance of logger */
    public static Logger logger;  

    /* Logger configuration */
    private static Properties log4jPropertiesConfig;
    private static LogLevel logLevel;
    private static String appenders;
    
    /* log4j properties configuration */
    private static InputStream log4jProperties;

    /** Load the log4j properties and create the logger instance */
    private static void loadPropertiesConfig() {
        // Each call replaces the configuration and the shared logger instance, and reads the
        // stream set just before.
        log4jPropertiesConfig = new ExtendedProperties();   
        try {
            log4jPropertiesConfig.load(log4jProperties);
        }
        catch (IOException e){
            // The IOException becomes an unchecked Error so callers need not declare it.
            throw new Error(e);
        }    
        String name = Logger.class.getName();
        logger = new Logger(name);
    }
    
    /**
     * Needs setLog4jProperties or setLog4jPropertiesStream to have run first, because it writes
     * into the loaded properties.
     */
    public static void setPrimaryLogAppender(LogAppender appender) {
        // The string appender is always listed after the chosen one, so the text logged so far can
        // later be copied to a file. Example: CONSOLE gives "console, string".
        appenders = String.format("%s, %s", appender, LOG4J_STRING_APPENDER_NAME);
        log4jPropertiesConfig.setProperty(LOGGER_APPENDERS, appenders);
        PropertyConfigurator.configure(log4jPropertiesConfig); 
        // Clearing after reconfiguring leaves the buffer holding only output from this setup
        // onward.
        clearStringAppender();
    }
    
    /**
     * Reconfigures log4j at once, unlike setLogLevel.
     */
    public static void setConversionPattern(String pattern) {
        log4jPropertiesConfig.setProperty("conversion.pattern", pattern);
        PropertyConfigurator.configure(log4jPropertiesConfig);
    }
    
    public static String getConversionPattern() {
        return log4jPropertiesConfig.getProperty("conversion.pattern");
    }
    
    public static void addFileAppender(String file) throws IOException {
        // Builds on the list from setPrimaryLogAppender, e.g. "console, string, file".
        String fileAppenders = String.format("%s, %s", appenders, LOG4J_FILE_APPENDER_NAME);
        log4jPropertiesConfig.setProperty(LOGGER_APPENDERS, fileAppenders);
        log4jPropertiesConfig.setProperty(LOG_FILE, file);
        // The buffered text is written before log4j is reconfigured with the file appender, so
        // earlier messages are in the file first.
        writeStringToFile(file);
        PropertyConfigurator.configure(log4jPropertiesConfig);
    }
    
    private static void writeStringToFile(String file) throws IOException {
        String s = StringAppender.getString();
        // FileWriter without an append flag replaces any existing file content.
        FileWriter w = new FileWriter(file);
        w.write(s);
        w.close();
    }
    
    /**
     *  Clear string appender
     */
    private static void clearStringAppender() {
        StringAppender.clear();
    }
    
    private Logger(String name) {
        this.log4j = org.apache.log4j.Logger.getLogger(name);
    }
    
    /**
     * Reset error count
     */
    public static void resetErrorCount() {
        errors = 0;
    }
    
    /**
     * Get error count
     * 
     * @return number of errors
     */
    public int getErrorCount() {
        return errors;
    }
    
    /**
     * Reset warning count
     */
    public static void resetWarningCount() {
        warnings = 0;
    }
    
    /**
     * Get warning count
     * 
     * @return number of warnings
     */
    public int getWarningCount() {
        return warnings;
    }
    
    /**
     * Logger instance
     */
    public static Logger getLogger() {
        // Null until a properties file or stream has been set.
        return logger;
    }
    
    /**
     * Write warning
     * 
     * @param message message formatted
     * @param args arguments
     */
    public void warn(String message, Object... args) {
        // The counter increases whether or not log4j outputs the warning at its configured level.
        this.log4j.warn(String.format(message, args));
        warnings++;
    }
    
    /**
     * Write warning
     * 
     * @param message warning message
     */
    public void warn(String message) {
    	this.log4j.warn(message);
    	warnings++;
    }
    
    /**
     * Write info
     * 
     * @param message message formatted
     * @param args arguments
     */
    public void info(String message, Object... args) {
        this.log4j.info(String.format(message, args));
    }
    
    /**
     * Write info
     * 
     * @param message info message
     */
    public void info(String message) {
        this.log4j.info(message);
    }
    
 
    /**
     * Write error
     * 
     * @param message message formatted
     * @param args arguments
     */
    public void error(String message, Object... args) {
        this.log4j.error(String.format(message, args));
        errors++;
    }
    
    /**
     * Write error message
     * 
     * @param message error message
     */
    public void error(String message) {
        this.log4j.error(message);
        errors++;
    }
    
    /**
     * Write error from throwable
     * 
     * @param t error object
     */
    public void error(Throwable t) {
        String msg = getStackTrace(t);
        this.log4j.error(msg);
        errors++;
    }
    
    /**
     * Write debug from throwable
     * 
     * @param t debug object
     */
    public void debug(Throwable t) {
        String msg = getStackTrace(t);
        this.log4j.debug(msg);
    }
    
    /**
     * Write debug
     * 
     * @param message message formatted
     * @param args arguments
     */
    public void debug(String message, Object... args) {
        this.log4j.debug(String.format(message, args));
    }
    
    /**
     * Write debug message
     * 
     * @param message debug message
     */
    public void debug(String message) {
        this.log4j.debug(message);
    }
    
    /**
     * Write fatal
     * 
     * @param message message formatted
     * @param args arguments
     */
    public void fatal(String message, Object... args) {
        this.log4j.fatal(String.format(message, args));
    }
    
    /**
     * Write fatal log4j
     * 
     * @param message fatal message
     */
    public void fatal(String message) {
        this.log4j.fatal(message);
    }
    
    /**
     * Write trace
     * 
     * @param message message formatted
     * @param args arguments
     */
    public void trace(String message, Object... args) {
        this.log4j.trace(String.format(message, args));
    }
    
    /**
     * Write trace log4j
     * 
     * @param message trace message
     */
    public void trace(String message) {
        this.log4j.trace(message);
    }
    
    /**
     * Check if debug enable
     */
    public boolean isDebugEnable() {
        return this.log4j.isDebugEnabled();
    }
    
    /**
     * Set log level
     * 
     * @param level log level
     */
    public static void setLogLevel(LogLevel level) {
        logLevel = level;
        // Only updates the properties; it takes effect at the next PropertyConfigurator.configure
        // call, such as the one in setPrimaryLogAppender.
        log4jPropertiesConfig.setProperty(LOGGER_LEVEL, logLevel.name());
    }
    
    /**
     * Get log level
     */
    public static LogLevel getLogLevel() {
        return logLevel;
    }
    
    /**
     * Set log4j properties
     * 
     * @param log4jPropertiesFile log4j properties file
     * @throws FileNotFoundException 
     */
    public static void setLog4jProperties(String log4jPropertiesFile) throws FileNotFoundException {
        setLog4jPropertiesStream(new FileInputStream(log4jPropertiesFile));
    }
    
    /**
     * Set input stream containing log4j properties
     * 
     * @param log4jPropertiesStream log4j properties stream
     */
    public static void setLog4jPropertiesStream(InputStream log4jPropertiesStream) {
        log4jProperties = log4jPropertiesStream;
        loadPropertiesConfig();
    }
    
    /**
     * Get stack trace
     * 
     * @param t error object
     * @return stack trace
     */
    private static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
