/*
 * SAXException reporting, at the Locator's current line, that a columns attribute is absent. The
 * locator must be non-null because its line number is read during construction.
 */
package com.lansabex.tools.mc.layout.exception;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/** 未找到columns属性值异常.
 *   
 */
public class NotFoundColumnsAttributeException extends SAXException {

	private static final long serialVersionUID = 3042664622638678868L;

	/** 抛出异常的构造方法
     */
    public NotFoundColumnsAttributeException(Locator locator) {
        super("Not found the value of columns attribute at line "
                        + locator.getLineNumber() + " of XML file");
    }
}
