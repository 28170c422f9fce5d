/*
 * Template function returning the logarithm of its second argument in the base given by the first,
 * computed in double precision and returned as a BigDecimal.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public class Log extends AbstractFunction {

    public Log(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {

        Number base = unwrap(arguments, 0, Number.class);
        Number number = unwrap(arguments, 1, Number.class);
        
        // Change of base: base 2 and number 8 give ln 8 / ln 2, about 3.0.
        double d = Math.log(number.doubleValue()) / Math.log(base.doubleValue());
        
        return BigDecimal.valueOf(d);
    }
}
