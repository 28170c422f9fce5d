/*
 * Stand-in for CookXml's cookxml.core.exception.CookXmlException (CookXml 3.x,
 * served by no registry): a document could not be decoded.
 */
package cookxml.core.exception;

public class CookXmlException extends Exception {
    private static final long serialVersionUID = 1L;

    public CookXmlException(String message) {
        super(message);
    }

    public CookXmlException(String message, Throwable cause) {
        super(message, cause);
    }
}
