/*
 * Template function that ignores its arguments and returns a new empty ArrayList on each call, for
 * templates to fill.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.ArrayList;
import java.util.List;

public class NewList extends AbstractFunction {
    
    public NewList(Main main, String fName) {
        super(main, fName);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {

        return new ArrayList<>();
    }
}
