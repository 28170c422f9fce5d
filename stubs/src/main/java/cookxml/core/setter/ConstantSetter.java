/*
 * Stand-in for CookXml's cookxml.core.setter.ConstantSetter (CookXml 3.x, served by no
 * registry): sets an int attribute given as names of int constants of a class, such
 * as "CENTER" or "YES|NO" for SWT.
 */
package cookxml.core.setter;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.CookXmlException;
import cookxml.core.interfaces.Setter;

public class ConstantSetter implements Setter {
    private final Class<?> constants;

    public ConstantSetter(Class<?> constants) {
        this.constants = constants;
    }

    public void setAttribute(Object obj, String attr, String value, DecodeEngine engine) throws CookXmlException {
        engine.setAttribute(obj, attr, Integer.valueOf(getValue(constants, value)));
    }

    /** A number, or constant names of the class joined by '|'. */
    public static int getValue(Class<?> constants, String value) {
        int result = 0;
        for (String name : value.split("\\|")) {
            name = name.trim();
            try {
                result |= Integer.decode(name);
            } catch (NumberFormatException e) {
                try {
                    result |= constants.getField(name).getInt(null);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("No constant " + name + " in " + constants.getName());
                }
            }
        }
        return result;
    }
}
