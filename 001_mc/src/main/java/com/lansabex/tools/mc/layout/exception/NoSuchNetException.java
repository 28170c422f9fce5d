/*
 * Checked exception that holds only a message and adds nothing to Exception.
 */
package com.lansabex.tools.mc.layout.exception;

public class NoSuchNetException extends Exception {
	
	private static final long serialVersionUID = -8782838995629983079L;

	public NoSuchNetException(String msg) {
		 super(msg);
	}

}
