package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Freemarker function that logs a formatted warning message
 */
public class Warn extends AbstractFunction {

	/**
	 * Class constructor
	 *
	 * @param main
	 *            Main instance
	 * @param fname
	 *            Function name as visible from Freemarker
	 */
	public Warn(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
        Logger logger = Logger.getLogger();
        String format = unwrap(arguments, 0, String.class);
        // Argument 0 is the format string; each further argument fills the next placeholder in
        // order.
        Object[] args = new Object[arguments.size() - 1];
        for (int i = 0; i < args.length; i++) {
            Object arg = unwrap(arguments, 1 + i, Object.class);
            args[i] = arg;
        }
        // A format with more placeholders than arguments makes String.format throw; surplus
        // arguments are ignored.
        String message = String.format(format, args);
        logger.warn(message);
        return VOID;
    }
}
