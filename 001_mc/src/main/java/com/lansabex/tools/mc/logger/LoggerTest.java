/*
 * Smoke test that loads log4j settings from a properties file, selects INFO level and console
 * output, then writes one info message and one error message.
 */
package com.lansabex.tools.mc.logger;

import java.io.FileNotFoundException;

import org.junit.Test;

public class LoggerTest {
    @Test
    public void testLog() throws FileNotFoundException {
        // Must come first, because loading the properties creates the Logger instance and the
        // configuration that the next calls modify.
        Logger.setLog4jProperties("/data/soft-workarea/usr/someuser/workspace/mc3/src/main/java/com/lansabex/tools/mc/logger/log4j.properties");
        Logger.setLogLevel(LogLevel.INFO);
        Logger.setPrimaryLogAppender(LogAppender.CONSOLE);
        Logger logger = Logger.getLogger();
        logger.info("infor");
        logger.error("error");
        
    }
}
