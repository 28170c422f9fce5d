/*
 * Template function that tests whether its first argument, unwrapped as a String, parses as a
 * BigDecimal, and returns true or false.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public class IsNumber extends AbstractFunction {

    
    public IsNumber(Main main, String fname) {
        super(main, fname);
    }
    
    @Override
    public Object execute(List<TemplateModel> arguments) throws freemarker.template.TemplateModelException {
        
        String arg0 = unwrap(arguments, 0, String.class);
        
        try {
            // The BigDecimal is built only to force parsing: "1.5e3" passes, while "12px" throws
            // NumberFormatException and falls through to false.
            new BigDecimal(arg0);
            return true;
        }
        catch (NumberFormatException e) {
        }
        
        return false;
    }
}
