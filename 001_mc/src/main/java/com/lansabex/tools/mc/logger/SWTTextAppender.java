/*
 * log4j appender that shows formatted log lines in an SWT Text or StyledText widget, chosen
 * through the static setters. append formats the event on the logging thread, then hands the text
 * to the display thread, where appendMessage writes it. The target widget is static, so all
 * instances share it, and setting one kind clears the other. In a StyledText, a message containing
 * [ERROR] is colored red.
 */
package com.lansabex.tools.mc.logger;

import java.util.regex.Pattern;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SWTTextAppender extends AppenderSkeleton {
    private static Text logText;
    private static StyledText logStyledText;
    
    /**
     * {@inheritDoc}
     * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
     */
    @Override
    protected void append(LoggingEvent event) {
        // The message is formatted before the hand-off, so the queued runnable carries only the
        // finished string.
        final String message = layout.format(event);
        // SWT widgets may be touched only on the display thread; asyncExec queues the write and
        // returns without waiting.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                appendMessage(message);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see org.apache.log4j.Appender#close()
     */
    public void close() {
        // nothing
    }

    /**
     * {@inheritDoc}
     * @see org.apache.log4j.Appender#requiresLayout()
     */
    public boolean requiresLayout() {
        return true;
    }
    
    /**
     * Set StyledText to show log messages
     * 
     * @param logStyledText StyledText to show log messages
     */
    public static void setLogText(StyledText logStyledText) {
        SWTTextAppender.logStyledText = logStyledText;
        SWTTextAppender.logText = null;
    }
    
    /**
     * Set Text to show log messages
     * 
     * @param logText Text to show log messages
     */
    public static void setLogText(Text logText) {
        SWTTextAppender.logText = logText;
        SWTTextAppender.logStyledText = null;
    }
    
    /**
     * Append message to object Text or StyledText
     * 
     * @param message message
     */
    private static void appendMessage(String message) {
        // If neither widget has been set, the message is dropped.
        if (logText != null) {
            logText.append(message);
        } else if (logStyledText != null) {
            logStyledText.append(message);
            // find matches the tag anywhere in the formatted line, not only at its start.
            if (Pattern.compile("\\[ERROR\\]").matcher(message).find()) {
                Shell shell = logStyledText.getShell();
                StyleRange style = new StyleRange();
                int lastCharNum = logStyledText.getCharCount(); 
                int messageLength = message.length();
                // The message was just appended, so it ends at the last character. With 120
                // characters and a 30-character message, the style starts at 90. If the text is no
                // longer than the message, it starts at 0.
                style.start = lastCharNum > messageLength ? lastCharNum - messageLength : 0;
                style.length = messageLength;
                style.foreground = shell.getDisplay().getSystemColor(SWT.COLOR_RED);
                logStyledText.setStyleRange(style);
            }
        }
    }
}
