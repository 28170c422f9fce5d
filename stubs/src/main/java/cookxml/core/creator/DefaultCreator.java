/*
 * Stand-in for CookXml's cookxml.core.creator.DefaultCreator (CookXml 3.x, served by no
 * registry): makes the object of a tag with the class's no-argument constructor.
 */
package cookxml.core.creator;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.CookXmlException;
import cookxml.core.interfaces.Creator;

public class DefaultCreator implements Creator {
    private final Class<?> type;

    private DefaultCreator(Class<?> type) {
        this.type = type;
    }

    public static DefaultCreator getCreator(Class<?> type) {
        return new DefaultCreator(type);
    }

    public Object create(Object parent, DecodeEngine engine) throws CookXmlException {
        try {
            return type.getConstructor().newInstance();
        } catch (Exception e) {
            throw new CookXmlException("Cannot create " + type.getName(), e);
        }
    }
}
