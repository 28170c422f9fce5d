/*
 * Template function that joins a list into one string. Each element is rendered with %s or, when a
 * DecimalFormat pattern is given, with that pattern, and is optionally right-aligned to a fixed
 * width. The separator goes only between elements.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.text.DecimalFormat;
import java.util.List;

public class Join extends AbstractFunction {

    public Join(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        String separator = unwrap(arguments, 0, String.class);
        List<Object> objects = unwrap(arguments, 1, List.class);
        // Padding and format are optional, with 0 (no alignment) and null (plain %s) passed as
        // their defaults.
        Integer padding = unwrap(arguments, 2, Integer.class, 0);
        String format = unwrap(arguments, 3, String.class, null);

        DecimalFormat df = null;
        if (format != null) {
            df = new DecimalFormat(format);
        }

        StringBuffer buf = new StringBuffer();
        // n is the last index, so an empty list gives n = -1, skips the loop and returns an empty
        // string.
        int n = objects.size() - 1;
        for (int i = 0; i <= n; ++i) {
            String s;
            if (df == null) {
                s = String.format("%s", objects.get(i));
            } else {
                try {
                    s = df.format(objects.get(i));
                } catch (IllegalArgumentException e) {
                    // DecimalFormat rejects a non-numeric element with IllegalArgumentException,
                    // which is raised again as a template error naming that element.
                    throw new TemplateModelException("Illegal format " + objects.get(i));
                }
            }
            if (padding != 0) {
                // Right-aligns to the given width: padding 9 turns "0.1000" into "   0.1000".
                // Longer strings are left uncut.
                s = String.format("%" + padding + "s", s);
            }
            buf.append(s);
            if (i < n) {
                buf.append(separator);
            }
        }
        return buf.toString();
    }
}
