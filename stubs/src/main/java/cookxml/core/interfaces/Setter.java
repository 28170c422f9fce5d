/*
 * Stand-in for CookXml's cookxml.core.interfaces.Setter (CookXml 3.x, served by no
 * registry): applies one attribute of a tag to its object.
 */
package cookxml.core.interfaces;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.CookXmlException;

public interface Setter {
    void setAttribute(Object obj, String attr, String value, DecodeEngine engine) throws CookXmlException;
}
