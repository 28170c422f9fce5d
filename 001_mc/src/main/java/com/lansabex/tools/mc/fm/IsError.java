/*
 * Tests whether a value is a java.lang.Error.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class IsError extends AbstractFunction {
    public IsError(Main main, String fname){
        super(main, fname);
    }


    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        Object o = unwrap(arguments, 0, Object.class);
        // Exceptions, such as the one InstanceOf returns, are not Errors and give false, as does
        // null.
        return o instanceof java.lang.Error;
    }
}
