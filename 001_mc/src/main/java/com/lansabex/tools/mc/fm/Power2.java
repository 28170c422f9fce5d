/*
 * Template function returning two raised to an integer exponent as an exact BigDecimal.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

public class Power2 extends AbstractFunction {

    public Power2(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {

        Integer exponent = unwrap(arguments, 0, Integer.class);
        
        BigInteger two = BigInteger.valueOf(2);

        // Computed with BigInteger, so 10 gives 1024 and large exponents do not overflow; a
        // negative exponent makes pow throw ArithmeticException.
        return new BigDecimal(two.pow(exponent));

    }
}
