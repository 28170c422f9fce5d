package com.lansabex.tools.mc.rom3.netlist;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Order of attributes.
 *
 * This file is used to describe device with specification.
 *
 *
 */
public class DeviceInfo {
	private String name;
	private String value;
	private String orderNet;
	/**
	 * It specifies through same gate's device, to link "yy_xx" in same level.
	 */
	private String glnValue;
	/**
	 * If empty, it reflects to next level by same name "yy".
	 */
	private List<String> exPorts = new ArrayList<String>();
	/**
	 * It specifies if device is invisible.
	 */
	private boolean invisibility;

	/**
	 * Constructor
	 *
	 * @param name
	 * @param value
	 * @param orderNet
	 * @param glnValue
	 * @param exPorts
	 * @param flg
	 *            "yes" (any case) marks the device as invisible
	 */
	public DeviceInfo(String name, String value, String orderNet,
			String glnValue, List<String> exPorts, String flg) {
		this.name = name;
		this.value = value;
		this.orderNet = orderNet;
		this.glnValue = glnValue;
		// The caller's list is kept by reference, and a null argument replaces the empty default.
		this.exPorts = exPorts;
		// A null flg leaves the device visible, because the comparison runs on the literal.
		this.invisibility = "yes".equalsIgnoreCase(flg);
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value
	 */
	protected String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	protected void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the orderNet
	 */
	protected String getOrderNet() {
		return orderNet;
	}

	/**
	 * @param orderNet
	 *            the orderNet to set
	 */
	protected void setOrderNet(String orderNet) {
		this.orderNet = orderNet;
	}

	/**
	 * @return the glnValue
	 */
	protected String getGlnValue() {
		return glnValue;
	}

	/**
	 * @param glnValue
	 *            the glnValue to set
	 */
	protected void setGlnValue(String glnValue) {
		this.glnValue = glnValue;
	}

	/**
	 * @return the exPorts
	 */
	protected List<String> getExPorts() {
		// Returns the stored list itself, so edits by a caller change this device.
		return exPorts;
	}

	public boolean isInvisibility() {
		return invisibility;
	}
}
