package com.lansabex.tools.mc.logger;

/**
 * Enum for log level
 * 
 */
public enum LogLevel {INFO, DEBUG};
