/*
 * SAXException reporting, at the Locator's current line, that a rows attribute is absent. The
 * locator must be non-null because its line number is read during construction.
 */
package com.lansabex.tools.mc.layout.exception;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/** 未找到rows属性值异常.
 *   
 */
public class NotFoundRowsAttributeException extends SAXException {

	private static final long serialVersionUID = 3944731739525526761L;

	/** 抛出异常的构造方法
     */
    public NotFoundRowsAttributeException(Locator locator) {
        super("Not found the value of rows attribute at line "
                        + locator.getLineNumber() + " of XML file");
    }
}
