package com.lansabex.tools.mc.logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes error and debug messages to System.out, prefixed with
 * "**Error** " or "**Debug** ".
 * 
 */
public final class LogError {
    // prevent instantiation of class
    private LogError() {}

    /**
     * Output error message
     * 
     * @param message error message
     */
    public static void error(String message) {
        // Goes straight to System.out, so it is not counted by Logger and its appenders never see
        // it.
        System.out.println("**Error** " + message);
    }
    
    /**
     * Output error from throwable
     * 
     * @param t error object
     */
    public static void error(Throwable t) {
        // Prints the whole stack trace under the error prefix, not just the message.
        String message = getStackTrace(t);
        error(message);
    }

    /**
     * Output debug message
     * 
     * @param message debug message
     */
    public static void debug(String message) {
        System.out.println("**Debug** " + message);
    }
    
    /**
     * Output debug from throwable
     * 
     * @param t error object
     */
    public static void debug(Throwable t) {
        String message = getStackTrace(t);
        debug(message);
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
