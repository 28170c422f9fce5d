/*
 * Checked exception used when a rule asks for more connections than its cycle length.
 */
package com.lansabex.tools.mc.layout.xdec;

public class XDecOutOfConnectionNumberException extends Exception{

	private static final long serialVersionUID = 936549167457519180L;
	public XDecOutOfConnectionNumberException(String msg){
		super(msg);
	}

}
