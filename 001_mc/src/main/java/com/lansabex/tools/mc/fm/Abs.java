package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Calculates the absolute value of the function argument and returns it as a
 * BigDecimal.
 * <p>
 * <div style="background-color: #F6E3CE;padding: 20px;">
 * <p>
 * Template signature is
 * <ul>
 * <li>{@code abs(Number arg)} : {@code Number}</code></li>
 * </ul>
 * <p>
 * <p>
 * Sample <br>
 * <br>
 * <div style="background-color: #EFF2FB;margin-left:80px;">
 * <strong>${abs(1)}</strong> will produce <code><strong>1</strong></code> <br>
 * <strong>${abs(0-5)}</strong> will produce <code><strong>5</strong></code> <br>
 * <strong>${abs(0-3.0)}</strong> will produce <code><strong>3.0</strong></code>
 * <br>
 *     </div>
 * <p>
 * </div>
 */
public class Abs extends AbstractFunction {

    /**
     * @param main Management platform
     * @param fname Function name
     */
    public Abs(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException{
        Number number = unwrap(arguments, FIRST_ARGUMENT, Number.class);
        return toBigDecimal(number).abs();
    }
}
