/*
 * A rule case holding a bit value, a pin name and a device instance; copies get their own
 * DeviceInstance from its copy constructor, so drain renaming on a copy leaves the rule's instance
 * alone.
 */
package com.lansabex.tools.mc.rom3.netlist;

import com.lansabex.tools.mc.rom3.code.Bit;

public class SingleCase{
	protected Bit bit;
	protected String pin;
	protected DeviceInstance devInst;
	
	public SingleCase(Bit bit, String pin){
		this.devInst = new DeviceInstance();
		this.bit = bit;
		this.pin = pin;
	}
	
	public SingleCase(Bit bit, String pin, DeviceInstance devInst){
		this(bit, pin);
		this.devInst = new DeviceInstance(devInst);
	}
	
	public SingleCase(SingleCase singleCase){
		this(singleCase.bit, singleCase.pin, singleCase.devInst);
	}
	
	protected Bit getBit(){
		return this.bit;
	}
	protected String getPin(){
		return this.pin;
	}
}
