/*
 * Template function returning the largest of two or more arguments. Each argument is unwrapped as
 * a BigDecimal, and they are compared with BigDecimal's natural ordering.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Max extends AbstractFunction {

    public Max(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        // A single argument or none is rejected before any unwrapping.
        if (arguments.size() < 2) {
            throw new TemplateModelException("max require at least 2 arguments");
        }
        
        List<BigDecimal> list = new ArrayList<>();
        
        for (int i = 0; i < arguments.size(); ++i) {
            list.add(unwrap(arguments, i, BigDecimal.class));
        }
        
        // compareTo ignores scale, so 2.0 and 2.00 tie, and either of them may be returned.
        return Collections.max(list);
    }
}
