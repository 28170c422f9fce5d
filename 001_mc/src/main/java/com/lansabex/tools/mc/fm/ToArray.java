package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * {@link ToArray} implements the Freemarker function converting a list
 * into an array
 */
public class ToArray extends AbstractFunction {

    /**
     * Class constructor
     * @param main Main instance
     * @param fname Function name
     */
    public ToArray(final Main main, final String fname) {
        super(main, fname);
    }

    @Override
    public Object[] execute(final List<TemplateModel> arguments) throws TemplateModelException {
        List<Object> values = unwrap(arguments, 0, List.class);
        // An empty list yields a new zero-length array.
        if (values.size() == 0) {
            return new Object[0];
        }
        // The elements keep the list's order and are returned as the unwrapped objects.
        return values.toArray();
    }

}
