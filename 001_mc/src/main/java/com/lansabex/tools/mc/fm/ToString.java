package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * {@link ToString} implements the Freemarker function converting object into STRING
 */
public class ToString extends AbstractFunction {

    /**
     * Class constructor
     * @param main Main instance
     * @param fname Function name
     */
    public ToString(final Main main, final String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
        // The result is the unwrapped Java object's own toString, so its format depends on the
        // type unwrap produces.
        Object value = unwrap(arguments, 0, Object.class);
        return value.toString();
    }
}
