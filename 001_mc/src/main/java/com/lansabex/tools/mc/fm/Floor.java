/*
 * Template function that rounds its first argument, unwrapped as a BigDecimal, down through
 * CommonUtils.floor. FloorTest shows 1.5 becoming 1.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.CommonUtils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

/**
 * Floor function.
 * 
 *
 */
public class Floor extends AbstractFunction {

    public Floor(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        // Only the first argument is read, and any extra arguments are ignored.
        BigDecimal a = unwrap(arguments, 0, BigDecimal.class);
        return CommonUtils.floor(a);
    }

}
