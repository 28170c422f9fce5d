/*
 * Stand-in for CookXml's cookxml.core.interfaces.Adder (CookXml 3.x, served by no
 * registry): adds a child object to the object of its parent tag; false if it can't.
 */
package cookxml.core.interfaces;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.CookXmlException;

public interface Adder {
    boolean add(Object parent, Object child, DecodeEngine engine) throws CookXmlException;
}
