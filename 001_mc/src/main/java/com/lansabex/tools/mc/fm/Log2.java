/*
 * Template function returning the base-2 logarithm of its numeric first argument as a BigDecimal
 * built from a double quotient.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public class Log2 extends AbstractFunction {

    public Log2(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {

        Number number = unwrap(arguments, 0, Number.class);
        
        // Division by ln 2, so 8 gives about 3.0; a power of two may carry rounding in its last
        // digit.
        double d = Math.log(number.doubleValue()) / Math.log(2);
        
        return BigDecimal.valueOf(d);
    }
}
