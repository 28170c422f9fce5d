/*
 * log4j appender that adds every formatted message to one static buffer shared by all instances,
 * until clear empties it. Logger reads the buffer through getString and copies it into the log
 * file when a file appender is added.
 */
package com.lansabex.tools.mc.logger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class StringAppender extends AppenderSkeleton {
    private static StringBuffer buf = new StringBuffer();

    /**
     * {@inheritDoc}
     * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
     */
    @Override
    protected void append(LoggingEvent event) {
        String message = layout.format(event);
        buf.append(message);
    }

    /**
     * {@inheritDoc}
     * @see org.apache.log4j.Appender#close()
     */
    public void close() {
    }

    /**
     * {@inheritDoc}
     * @see org.apache.log4j.Appender#requiresLayout()
     */
    public boolean requiresLayout() {
        return true;
    }
    
    /**
     * Get log string
     * 
     * @return log string
     */
    public static String getString() {
        return buf.toString();
    }
    
    /**
     * Logger calls this after changing the primary appender, so the buffer only holds messages
     * logged after that change.
     */
    public static void clear() {
        buf.delete(0, buf.length());
    }
}
