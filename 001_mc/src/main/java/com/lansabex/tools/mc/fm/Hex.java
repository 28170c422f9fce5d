/*
 * Formats an integral number as lower-case hexadecimal, optionally zero-padded to a bit width.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

public class Hex extends AbstractFunction {

    public Hex(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        Number n = unwrap(arguments, 0, Number.class);
        // The bit size defaults to 0, which means no padding.
        Integer bitSize = unwrap(arguments, 1, Integer.class, 0);
        checkSize(bitSize);
        
        BigDecimal d = this.toBigDecimal(n);
        // A fractional value such as 2.5 throws ArithmeticException, while 2.0 converts to 2.
        BigInteger i = d.toBigIntegerExact();
        int zeroPadded = bitSize / 4;

        if(zeroPadded > 0) {
        	// bitSize/4 is a minimum digit count: 10 with 8 bits gives 0a, and 300 with 8 bits
        	// gives 12c, untruncated.
        	return String.format("%0" + zeroPadded + "x", i);
        } else {
        	return i.toString(16);
        }
    }

	/**
	 * Accepts 0 and positive multiples of 4.
	 */
	private void checkSize(Integer bitSize) throws TemplateModelException {
		if (bitSize < 0) {
			throw new TemplateModelException("The bit size specified must be a positive number but was " + bitSize);
		}
		if (bitSize % 4 != 0) {
			throw new TemplateModelException("The bit size specified must be multiple by 4 but was " + bitSize);
		}
	}
}
