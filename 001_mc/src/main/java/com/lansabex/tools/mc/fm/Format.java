/*
 * Template function that calls String.format, using the first argument as the pattern and the
 * remaining arguments, unwrapped as plain objects, as its values.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * String formatter function.
 * 
 *
 */
public class Format extends AbstractFunction {

    public Format(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        String format = unwrap(arguments, 0, String.class);
        Object[] args;
        args = new Object[arguments.size() - 1];
        // Example: ("%s_%s", "a", "b") fills args with a and b and returns "a_b".
        for (int i = 0; i < args.length; ++i) {
            Object arg = unwrap(arguments, 1 + i, Object.class);
            args[i] = arg;
        }
        return String.format(format, args);
    }

}
