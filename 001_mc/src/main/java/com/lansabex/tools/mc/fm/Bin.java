package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

/**
 * Returns a binary representation of an integral number. An optional bit size
 * pads the result with leading zeros up to that number of bits.
 * <p>
 * <div style="background-color: #F6E3CE;padding: 20px;">
 * <p>
 * Template signature is
 * <ul>
 * <li>{@code bin(Number number, Number bitSize)} : {@code String}</code></li>
 * <li>{@code bin(Number number)} : {@code String}</code></li>
 * </ul>
 * </p>
 * <p>
 * <p>
 * <p>
 * Sample <br>
 * <div style="background-color: #EFF2FB;margin-left:80px;">
 * <p>
 * {@code ${bin(99)}} will produce
 * <code><strong>1100011</strong></code> <br>
 * <strong>${bin(1, 8)}</strong> will produce
 * <code><strong>00000001</strong></code> <br>
 * </div> <br>
 * </p>
 * </div>
 */
public class Bin extends AbstractFunction {
    /**
     * Returns a binary representation of a number,not include 0b prefix
     * 
     * @param main
     *            Management platform
     * @param fname
     *            Function name
     */
    public Bin(Main main, String fname) {
        super(main, fname);
    }

    @SuppressWarnings("boxing")
    @Override
    public Object execute(List<TemplateModel> arguments) throws Exception {
        Number number = unwrap(arguments, FIRST_ARGUMENT, Number.class);
        Integer bitSize = unwrap(arguments, SECOND_ARGUMENT, Integer.class, 0);
        checkSize(bitSize);

        BigDecimal decimal = toBigDecimal(number);
        BigInteger bigInteger = decimal.toBigIntegerExact();
        String binary = bigInteger.toString(2);
        int zeroPadded = bitSize - binary.length();
        if (zeroPadded > 0) {
            binary = String.format("%0" + zeroPadded + "d%s", 0, binary);
        }
        return binary;
    }

    private void checkSize(Integer bitSize) throws TemplateModelException {
        if (bitSize < 0) {
            throw new TemplateModelException("The bit size specified must be a positive number but was " + bitSize);
        }
    }

}
