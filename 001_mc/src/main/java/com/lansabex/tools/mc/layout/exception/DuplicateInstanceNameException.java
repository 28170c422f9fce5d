/*
 * Checked exception whose only state is the message it passes to Exception.
 */
package com.lansabex.tools.mc.layout.exception;

/** 实例名重复异常.
 *   
 */
public class DuplicateInstanceNameException extends Exception {

	private static final long serialVersionUID = 2271222381588237371L;

	public DuplicateInstanceNameException(String msg) {
		super(msg);
	}

}
