/*
 * Stand-in for CookXml's cookxml.core.interfaces.Creator (CookXml 3.x, served by no
 * registry): makes the object of a tag.
 */
package cookxml.core.interfaces;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.CookXmlException;

public interface Creator {
    Object create(Object parent, DecodeEngine engine) throws CookXmlException;
}
