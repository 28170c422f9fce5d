/*
 * Template function that checks whether its single argument is the inherited NO_ERROR object,
 * returning true or false.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class NoError extends AbstractFunction {

    public NoError(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {

        // Any count other than exactly one argument is rejected.
        if (arguments.size() != 1) {
            throw new TemplateModelException("The " + fName + " only has one arguments");
        }

        // Identity comparison, so only that exact instance counts as no error.
        if (arguments.get(0) == NO_ERROR) {
            return true;
        }

        return false;
    }
}
