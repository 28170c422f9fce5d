package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Custom Freemarker function that returns "true" if no error was produced, "false"
 * otherwise
 *
 */
public class Success extends AbstractFunction {

    /**
     * Class constructor
     *
     * @param main
     *            Main instance
     * @param fname
     *            Function name as visible from Freemarker
     */
    public Success(final Main main, final String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
        // Exactly one argument is required; none or several raise an error.
        if (arguments.size() != 1) {
            throw new TemplateModelException("The " + fName + " only has one arguments");
        }

        // This compares by reference, so only the NO_ERROR instance itself counts as success.
        if (arguments.get(0) == NO_ERROR) {
            return true;
        }

        return false;
    }
}
