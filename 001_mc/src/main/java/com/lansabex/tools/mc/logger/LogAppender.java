package com.lansabex.tools.mc.logger;

/**
 * Enum for log appender types
 * 
 */
public enum LogAppender {
CONSOLE, SWTTEXT;
    /**
     * The lower-case name goes into the APPENDERS property, e.g. "console".
     */
    public String toString() {return name().toLowerCase();}
}
