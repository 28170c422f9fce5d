/*
 * Template function that reports whether its unwrapped first argument is a floorplan Table,
 * returning a Boolean for use in template conditions.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.layout.floorplan.Table;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class IsTable extends AbstractFunction {

    public IsTable(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws freemarker.template.TemplateModelException {

        Object f = unwrap(arguments, 0, Object.class);

        return (f instanceof Table);
    }
}
