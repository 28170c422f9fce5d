/*
 * Logs a formatted message at info level.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class Info extends AbstractFunction {
    public Info(Main main, String fname){
        super(main, fname);
    }

	@Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {

        Logger logger = Logger.getLogger();
        String format = unwrap(arguments, 0, String.class);
        // At least the format argument is required; the remaining arguments fill its placeholders
        // in order.
        Object[] args = new Object[arguments.size() - 1];
        for (int i=0; i<args.length; i++) {
        	Object arg = unwrap(arguments, 1+i, Object.class);
        	args[i] = arg;
        }
        // Uses Formatter syntax, e.g. ("%d pins on %s", 4, "LEFT") logs "4 pins on LEFT".
        String message = String.format(format, args);
        logger.info(message.toString());
        return VOID;
    }
}
