/*
 * Template function raising a BigDecimal base to an integer exponent, with an exact result.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public class Power extends AbstractFunction {

    public Power(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {

        BigDecimal base = unwrap(arguments, 0, BigDecimal.class);
        Integer exponent = unwrap(arguments, 1, Integer.class);

        // BigDecimal.pow accepts exponents from 0 to 999999999, and others throw
        // ArithmeticException. The scale multiplies: 1.5 squared gives 2.25.
        return base.pow(exponent);

    }
}
