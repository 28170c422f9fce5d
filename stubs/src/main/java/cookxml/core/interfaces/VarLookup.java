/*
 * Stand-in for CookXml's cookxml.core.interfaces.VarLookup (CookXml 3.x, served by no
 * registry): a var object that reads and sets its variables itself.
 */
package cookxml.core.interfaces;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.VarLookupException;

public interface VarLookup {
    Object getVariable(String name, DecodeEngine engine) throws VarLookupException;

    void setVariable(String name, Object value, DecodeEngine engine) throws VarLookupException;
}
