/*
 * Template function that reports whether its first argument, once unwrapped to a plain Java
 * object, is an Exception, returning a Boolean the template can test.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class IsException extends AbstractFunction {

    public IsException(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws freemarker.template.TemplateModelException {

        Object arg0 = unwrap(arguments, 0, Object.class);

        return (arg0 instanceof Exception);
    }
}
