/*
 * SAXException reporting that an instance element lacks its cell attribute. FloorplanLoader throws
 * it with the parser's locator, whose current line goes into the message.
 */
package com.lansabex.tools.mc.layout.exception;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/** 未找到symbol属性值异常.
 *   
 */
public class NotFoundSymbolAttributeException extends SAXException {


	private static final long serialVersionUID = 1002628278342891226L;

	/** 抛出异常的构造方法
     */
    public NotFoundSymbolAttributeException(Locator locator) {
        super("Not found the value of symbol attribute at line "
                        + locator.getLineNumber() + " of XML file");
    }
}
