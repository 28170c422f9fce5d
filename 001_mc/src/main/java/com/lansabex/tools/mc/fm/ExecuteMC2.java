/*
 * Calls the public static void main(String[]) of the class named by MC2_MAIN_CLASS inside this
 * process, passing a template sequence as its argument array. While it runs, System.out is
 * replaced by Log4jStream, which turns tagged output into logger calls at matching levels. A
 * finally block puts the original stream back. Lookup, access and invocation failures are logged
 * rather than thrown, and otherwise the call returns VOID.
 */
package com.lansabex.tools.mc.fm;

import com.macrovision.flexlm.FlexlmException;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.concurrent.ExecutorThreadStop;

import freemarker.template.SimpleSequence;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import org.apache.commons.io.output.NullOutputStream;

/**
 * Execute MC2 functions.
 * 
 *
 */
public class ExecuteMC2 extends AbstractFunction {

    private static final String MC2_MAIN_CLASS = "mcgui.cGUIController";

    public ExecuteMC2(Main main, String fname) {
        super(main, fname);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException, IOException {

        // These properties are set before the reflective call, so the invoked code sees them when
        // main starts.
        System.setProperty("mc2.disable.log4j", "yes");
        System.setProperty("mc3.hybrid", "yes");
        Logger logger = Logger.getLogger();
        Object obj = arguments.get(0);
        // A null first argument skips the run entirely. Anything other than a SimpleSequence is
        // rejected.
        if (obj == null) {
            return VOID;
        }
        if (!(obj instanceof SimpleSequence)) {
            throw new TemplateModelException("Input is not sequence");
        }
        SimpleSequence seq = (SimpleSequence) obj;
        String[] args = new String[seq.size()];
        for (int i = 0; i < seq.size(); ++i) {
            String arg = seq.get(i).toString();
            args[i] = arg;
        }
        PrintStream oldOut = System.out;

        Log4jStream newOut = new Log4jStream(logger);
        // From here on, text printed by the invoked code passes through Log4jStream until the
        // finally block restores oldOut.
        System.setOut(newOut);

        try {
            Class cCmdMain = Class.forName(MC2_MAIN_CLASS);
            Method m = cCmdMain.getMethod("main", new Class[] {
                    args.getClass()
            });
            m.setAccessible(true);
            int mods = m.getModifiers();
            // A main that is not public, static and void is treated as missing. It reaches the
            // NoSuchMethodException handler below and is logged.
            if (m.getReturnType() != void.class || !Modifier.isStatic(mods) || !Modifier.isPublic(mods)) {
                throw new NoSuchMethodException("main");
            }
            try {
                m.invoke(null, new Object[] {
                    args
                });
            } catch (IllegalAccessException e) {
                logger.error(e);
            } catch (IllegalArgumentException e) {
                logger.error(e);
            } catch (InvocationTargetException e) {
                // An ExecutorThreadStop cause, or a RuntimeException wrapping the exception type
                // tested below, ends the call quietly. The finally block still restores System.out
                // on these early returns.
                if (e.getCause() instanceof ExecutorThreadStop) {
                    return VOID;
                } else if (e.getTargetException() instanceof RuntimeException) {
                    Throwable t2 = e.getTargetException();
                    if (t2.getCause() instanceof FlexlmException) {
                        return VOID;
                    }
                }

                logger.error(e.getMessage());
            } 
        } catch (ClassNotFoundException e) {
            logger.error(e);
        } catch (NoSuchMethodException e) {
            logger.error(e);
        } finally {
            System.setOut(oldOut);
        }

        return VOID;
    }

    /**
     * The superclass writes to a NullOutputStream, so only text that reaches the print(String)
     * override ends up anywhere, and there it goes to the logger.
     */
    private static class Log4jStream extends PrintStream {
        private Logger logger;
        private final static String INFO = "[INFO]: ";
        private final static String MISSING = "Missing ";
        private final static String ERROR = "[ERROR]: ";
        private final static String WARN = "[WARN]: ";

        public Log4jStream(Logger _logger) {
            super(new NullOutputStream());
            logger = _logger;
        }

        @Override
        public void print(String _string) {
            String string = _string;

            // A known tag is stripped and the rest is logged at that level, skipping blank
            // remainders. For example, "[WARN]: low" gives warn("low"), while "[INFO]:  " logs
            // nothing.
            if (string.startsWith(INFO)) {
                string = string.substring(INFO.length());
                if (!string.trim().isEmpty()) {
                    logger.info(string);
                }
            } else if (string.startsWith(ERROR)) {
                string = string.substring(ERROR.length());
                if (!string.trim().isEmpty()) {
                    logger.error(string);
                }
            } else if (string.startsWith(WARN)) {
                string = string.substring(WARN.length());
                if (!string.trim().isEmpty()) {
                    logger.warn(string);
                }
            } else if (string.startsWith(MISSING)) {
                // Lines starting with "Missing " keep that prefix and go to error. Untagged text
                // is logged at debug.
                if (!string.trim().isEmpty()) {
                    logger.error(string);
                }
            } else {
                logger.debug(string);
            }
        }
    }
}
