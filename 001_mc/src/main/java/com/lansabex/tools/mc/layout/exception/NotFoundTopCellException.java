/*
 * SAXException that FloorplanLoader throws at document end when the layout's core attribute names
 * no parsed cell. The message includes that name.
 */
package com.lansabex.tools.mc.layout.exception;

import org.xml.sax.SAXException;

/**
 * 未找到顶层单元异常.
 *   
 */
public class NotFoundTopCellException extends SAXException {

	
	private static final long serialVersionUID = 6762509397073801207L;

	/**抛出异常的构造方法
	 */
	public NotFoundTopCellException(String topCellName){
		super("Not found top cell: "+ topCellName);
	}
}
