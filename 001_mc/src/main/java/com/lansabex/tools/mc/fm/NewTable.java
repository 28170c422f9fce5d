/*
 * Template function that constructs a floorplan Table from two string arguments, an instance
 * prefix first and a content string second, and returns it to the template.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.layout.floorplan.Table;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class NewTable extends AbstractFunction {

    public NewTable(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws freemarker.template.TemplateModelException {

        String instPrefix = unwrap(arguments, 0, String.class);        
        String content = unwrap(arguments, 1, String.class);
        
        return new Table(instPrefix, content);
    }
}
