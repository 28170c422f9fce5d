/*
 * Template function that returns true only when the unwrapped first argument is a FreeMarker
 * HashAdapter; every other value gives false.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.ext.beans.HashAdapter;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class IsHash extends AbstractFunction {

    
    public IsHash(Main main, String fname) {
        super(main, fname);
    }
    
    @Override
    public Object execute(List<TemplateModel> arguments) throws freemarker.template.TemplateModelException {
        
        Object arg0 = unwrap(arguments, 0, Object.class);
        
        // A plain instanceof test, so if unwrap yields null the result is false.
        boolean result = arg0 instanceof HashAdapter;
        
        return result;
    }
}
