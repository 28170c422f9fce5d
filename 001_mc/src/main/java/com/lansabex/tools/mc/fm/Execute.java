/*
 * Runs an external command from a template call and logs its output. It accepts either a command,
 * a list of arguments and a working directory, or a flat sequence of strings that makes up the
 * whole command line. Standard output is logged at info level on the calling thread while a second
 * thread logs standard error, and the call returns VOID whatever the exit code.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

/**
 * Execute user commands.
 * 
 *
 */
public class Execute extends AbstractFunction {

    public Execute(Main main, String fname) {
        super(main, fname);
    }

    @SuppressWarnings({"unchecked" })
    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        final Logger logger = Logger.getLogger();
        String[] args = new String[arguments.size()];
        boolean bList = false;
        File dir = null;
        List<String> lArg = null;
        // 2nd arg is list of arguments
        if (arguments.size() >= 2) {
            // Only a List at position 1 selects the list form. With any other value, every
            // argument is unwrapped as a String.
            Object obj = unwrap(arguments, 1, Object.class);
            if (obj instanceof List) {
                bList = true;
                lArg = (List<String>) obj;
            }
        }
        if (bList) {
            // Example: ("make", ["-j", "4"], "/work") gives args [make, -j, 4], run in /work.
            args = new String[lArg.size() + 1];
            args[0] = unwrap(arguments, 0, String.class);
            for (int i = 0; i < lArg.size(); ++i) {
                args[1 + i] = lArg.get(i);
            }
            String cwd = unwrap(arguments, 2, String.class);

            dir = new File(cwd);
        } else {
            for (int i = 0; i < arguments.size(); ++i) {
                String arg = unwrap(arguments, 0 + i, String.class);
                args[i] = arg;
            }
        }
        try {
            // A null environment makes the child inherit this process's environment. In the flat
            // form dir stays null, so the child runs in the current working directory.
            Process process = Runtime.getRuntime().exec(args, null, dir);
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
            final BufferedReader stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // Standard error is drained concurrently so the child cannot stall on a full error
            // pipe while stdout is being read.
            Thread errThread = new Thread() {
                @Override
                public void run() {
                    try {
                        String errLine;
                        while ((errLine = stderr.readLine()) != null) {
                            logger.error(errLine);
                        }
                    } catch (IOException e) {
                        logger.error(e.getMessage());
                    }
                }
            };
            errThread.start();
            String line;
            while ((line = stdout.readLine()) != null) {
                logger.info(line);
            }
            // Joining before waitFor logs every error line before the exit status is checked. A
            // non-zero status is only logged, not thrown.
            errThread.join();
            if (process.waitFor() != 0) {
                logger.error("Executing " + Arrays.toString(args));
            }
        } catch (IOException e) {
            logger.error(e.getMessage());
        } catch (InterruptedException e) {
            throw new TemplateModelException(e);
        }
        return VOID;
    }

}
