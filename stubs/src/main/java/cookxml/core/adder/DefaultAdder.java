/*
 * Stand-in for CookXml's cookxml.core.adder.DefaultAdder (CookXml 3.x, served by no
 * registry): adds a child through the parent's public add method taking it.
 */
package cookxml.core.adder;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.CookXmlException;
import cookxml.core.interfaces.Adder;

import java.lang.reflect.Method;

public class DefaultAdder implements Adder {
    private static final DefaultAdder INSTANCE = new DefaultAdder();

    public static DefaultAdder getInstance() {
        return INSTANCE;
    }

    public boolean add(Object parent, Object child, DecodeEngine engine) throws CookXmlException {
        for (Method m : parent.getClass().getMethods()) {
            if (m.getName().equals("add") && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0].isInstance(child)) {
                try {
                    m.invoke(parent, child);
                } catch (Exception e) {
                    throw new CookXmlException("Cannot add " + child + " to " + parent, e);
                }
                return true;
            }
        }
        return false;
    }
}
