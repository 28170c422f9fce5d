package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * This function simply returns the string representation of the provided object
 * <p>
 * <div style="background-color: #F6E3CE;padding: 20px;">
 * Template signature is
 * <ul>
 * <li>{@code breakpoint(Object p)} : {@code String}</li>
 * </ul>
 * <p>
 * Sample <br> The first path parameter <strong>p<code> and returns the string representation of the object 
 * <code>p</code> </strong> .
 * {@code ${breakpoint(12)}} will produce <code><strong>12</strong></code><br>
 * {@code ${breakpoint("some text")}} will produce <code><strong>some text</strong></code><br>
 * </code>
 * </div>
 * </p>
 * </div>
 */
public class Breakpoint extends AbstractFunction {

    /**
     * This function returns the string representation of the function parameter.
     *
     * @param main  Management platform
     * @param fname Function name
     */
    public Breakpoint(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        Object value = unwrap(arguments, FIRST_ARGUMENT, Object.class);
        return value.toString();
    }
    
}
