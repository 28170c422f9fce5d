/*
 * Stand-in for CookXml's cookxml.common.adder.InheritAdder (CookXml 3.x, served by no
 * registry): adds a child with the adders of the tag that the parent's tag inherits.
 */
package cookxml.common.adder;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.CookXmlException;
import cookxml.core.interfaces.Adder;

public class InheritAdder implements Adder {
    private static final InheritAdder INSTANCE = new InheritAdder();

    public static InheritAdder getInstance() {
        return INSTANCE;
    }

    public boolean add(Object parent, Object child, DecodeEngine engine) throws CookXmlException {
        String tag = engine.getTagLibrary().getInheritedTag(engine.getAdderTag());
        return tag != null && engine.addChild(tag, parent, child);
    }
}
