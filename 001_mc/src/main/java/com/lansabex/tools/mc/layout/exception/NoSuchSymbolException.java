/*
 * Checked exception that only passes the given message to Exception.
 */
package com.lansabex.tools.mc.layout.exception;

/** 编译过程中有符号不能找到异常.
 *   
 */
public class NoSuchSymbolException extends Exception {

	
	private static final long serialVersionUID = -3479812836976761080L;

	public NoSuchSymbolException(String msg) {
		 super(msg);
	}

}
