/*
 * Holds a pin name and the net it connects to. The no-argument constructor and protected setters
 * let package code and subclasses fill these fields later.
 */
package com.lansabex.tools.mc.rom3.netlist;

public class PinInst{
	private String name;
	private String connected;
	protected PinInst(){
	}
	public PinInst(String name,String connected){
		this.name=name;
		this.connected=connected;
	}
	protected String getName() {
		return name;
	}
	protected void setName(String name) {
		this.name = name;
	}
	protected String getConnected() {
		return connected;
	}
	protected void setConnected(String connected) {
		this.connected = connected;
	}
}
