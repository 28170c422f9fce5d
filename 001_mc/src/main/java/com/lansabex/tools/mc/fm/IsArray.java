/*
 * Reports whether a template value is a Java List.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Tells whether the argument is a java.util.List.
 */
public class IsArray extends AbstractFunction {

    public IsArray(Main main, String fname){
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments)
            throws TemplateModelException {
        Object o = unwrap(arguments, 0, Object.class);
        // Any List implementation gives true; a plain Java array or null gives false.
        boolean b = o instanceof List;

        return b;
    }

}
