package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.core.ArithmeticEngine;
import freemarker.core.Environment;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * <p>
 * Compares the first argument with the comparison values that follow it in
 * pairs of comparison value and result value, and returns the result value of
 * the first equal comparison value. If an odd number of arguments follows the
 * first argument, the last one is used as an <code>else</code> branch to return
 * a default value.
 * </p>
 * 
 * <div style="background-color: #F6E3CE;padding: 20px;">.
 * <p>
 * Template signature is
 * <ul>
 * <li>{@code case(Object value, Object cmpValue0, Object resultValue0, [ Object cmpValue1, Object ResultValue1, ....  ], [ Object default ])} : {@code << value << }</code></li>
 * </ul>
 * <p>
 * * <p>
 * <div style="background-color: #EFF2FB;margin-left:80px">
 * The first path parameter <strong>value</strong> is the value to be compared.
 * Numbers are compared numerically, other values with equals. If no comparison
 * value matches and no default value is provided, an error is raised.
 * <p>
 * Sample: <br/>
 * <p>
 * {@code ${case(3,1,2,3)}} will produce <code><strong>3</strong></code><br>
 * {@code ${case("4","3","two","4","four","else")}} will produce
 * <code><strong>four</strong></code> <br>
 * {@code ${case(1.5,1,[1],1.5,[1.5],3,[3],[999])}} will produce
 * <code><strong>[1.5]</strong></code> </div>
 * </div>
 */
public class Case extends AbstractFunction {

    /**
     * Returns the result value paired with the first comparison value equal to
     * the first argument, or the default value if one is provided.
     * 
     * @param main
     *            Management platform
     * @param fname
     *            Function name
     */
    public Case(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        Object val = unwrap(arguments, FIRST_ARGUMENT, Object.class);
        int size = arguments.size() - 1;
        if (size < 2) throw new TemplateModelException("The case function require at least 3 arguments.");

        boolean hasDefault = false;
        if (size % 2 == 1) {
            hasDefault = true;
            size--;
        }

        for (int i = 1; i < size; i += 2) {
            Object cmpval = unwrap(arguments, i, Object.class);
            if (eq(val, cmpval)) {
                Object retval = unwrap(arguments, i + 1, Object.class);
                return retval;
            }
        }

        if (hasDefault) {
            Object defVal = unwrap(arguments, arguments.size() - 1, Object.class);
            return defVal;
        } else {
            throw new TemplateModelException("The case expression do not found any matched value and default value not specified.");
        }
    }

    private static boolean eq(Object arg0, Object arg1) throws TemplateModelException {
        if (arg0 instanceof Number && arg1 instanceof Number) {
            ArithmeticEngine arithmeticEngine = Environment.getCurrentEnvironment().getArithmeticEngine();
            try {
                if (arithmeticEngine.compareNumbers((Number) arg0, (Number) arg1) == 0) {
                    return true;
                }
            } catch (TemplateException e) {
                throw new TemplateModelException(e);
            }
        } else if (arg0 instanceof Number || arg1 instanceof Number) {
            throw new TemplateModelException("Cannot compare number to non-number");
        } else {
            return arg0.equals(arg1);
        }

        return false;
    }

}
