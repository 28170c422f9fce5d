package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

/**
 * {@link ToNumber} implements the Freemarker function converting STRING into a number
 */
public class ToNumber extends AbstractFunction {

    /**
     * Class constructor
     * @param main Main instance
     * @param fname Function name
     */
    public ToNumber(final Main main, final String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
        String text = unwrap(arguments, 0, String.class);
        // The second argument is optional; null means there is no fallback.
        BigDecimal defaultValue = unwrap(arguments, 1, BigDecimal.class, null);
        try {
            // BigDecimal keeps the exact decimal text, so "1.50" parses with scale 2.
            BigDecimal number = new BigDecimal(text);
            return number;
        } catch (NumberFormatException e) {
            // With a default, unparsable text returns the default; without one, the parse error
            // reaches the template.
            if (defaultValue != null) {
                return defaultValue;
            }
            throw new TemplateModelException(e);
        }
    }

}
