/*
 * Template function that reports whether its unwrapped first argument is any Throwable, so Errors
 * as well as Exceptions give true.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class IsThrowable extends AbstractFunction {

    public IsThrowable(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws freemarker.template.TemplateModelException {

        Object value = unwrap(arguments, 0, Object.class);

        return (value instanceof Throwable);
    }
}
