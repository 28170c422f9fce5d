/*
 * SAXException subtype whose message names a cell and a row number. Because it extends
 * SAXException, a SAX callback can throw it, and loadFloorplan wraps it in
 * FloorplanErrorException.
 */
package com.lansabex.tools.mc.layout.exception;

import org.xml.sax.SAXException;

/** table的列数与（行的个数与rows属性之积）不相符异常.
 *   
 */
public class InvalidColumnNumOrRowNumException extends SAXException {


	private static final long serialVersionUID = -887626877213635073L;

	/** 抛出异常的构造方法
     * @param cellName 单元名
     * @param lineNum 行号
     */
    public InvalidColumnNumOrRowNumException(String cellName, int lineNum) {
        super("The row number or column number is invalid, cell name: "
                        + cellName + " row: " + lineNum);
    }
}
