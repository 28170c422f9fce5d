/*
 * Stand-in for CookXml's cookxml.core.exception.VarLookupException (CookXml 3.x,
 * served by no registry): a variable of the var object could not be read or set.
 */
package cookxml.core.exception;

import cookxml.core.DecodeEngine;
import cookxml.core.interfaces.VarLookup;

public class VarLookupException extends CookXmlException {
    private static final long serialVersionUID = 1L;

    public VarLookupException(DecodeEngine engine, Exception cause, VarLookup varLookup, String name, Object value,
            boolean set) {
        super((set ? "Cannot set variable " : "Cannot get variable ") + name + " of " + varLookup.getClass().getName(),
                cause);
    }
}
