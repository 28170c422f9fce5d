package com.lansabex.tools.mc.rom3.netlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one device's bulk, drain, gate and source net names. ChainRule appends bit indexes to
 * drain and source per bit.
 */
public class DeviceInstance {
	private String device;
	private String bulk;
	private String drain;
	private String gate;
	private String source;
	/**
	 * If empty, it reflects up to next level directly by name "yy".
	 */
	protected List<String> exPorts = new ArrayList<String>();
	protected List<String> exDevInsPorts = new ArrayList<String>();

	/**
	 * Default constructor.
	 */
	protected DeviceInstance() {
	}

	/**
	 * Copy constructor.
	 *
	 * @param devInst
	 */
	protected DeviceInstance(DeviceInstance devInst) {
		device = devInst.device;
		bulk = devInst.bulk;
		drain = devInst.drain;
		gate = devInst.gate;
		source = devInst.source;
		// Both port lists are shared with devInst, so adding to one instance's list shows in the
		// other. The string fields can be set independently after the copy.
		exPorts = devInst.exPorts;
		exDevInsPorts = devInst.exDevInsPorts;
	}

	/**
	 * @return the device
	 */
	protected String getDevice() {
		return device;
	}

	/**
	 * @param device
	 *            the device to set
	 */
	protected void setDevice(String device) {
		this.device = device;
	}

	/**
	 * @return the bulk
	 */
	protected String getBulk() {
		return bulk;
	}

	/**
	 * @param bulk
	 *            the bulk to set
	 */
	protected void setBulk(String bulk) {
		this.bulk = bulk;
	}

	/**
	 * @return the drain
	 */
	protected String getDrain() {
		return drain;
	}

	/**
	 * @param drain
	 *            the drain to set
	 */
	protected void setDrain(String drain) {
		this.drain = drain;
	}

	/**
	 * @return the gate
	 */
	protected String getGate() {
		return gate;
	}

	/**
	 * @param gate
	 *            the gate to set
	 */
	protected void setGate(String gate) {
		this.gate = gate;
	}

	/**
	 * @return the source
	 */
	protected String getSource() {
		return source;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	protected void setSource(String source) {
		this.source = source;
	}

	/**
	 * @param exPorts
	 *            the exPorts to set
	 */
	protected void setExPorts(List<String> exPorts) {
		// Keeps the given list by reference.
		this.exPorts = exPorts;
	}

	/**
	 * @return the exDevInsPorts
	 */
	protected List<String> getExDevInsPorts() {
		return exDevInsPorts;
	}

	/**
	 * @return bulk, drain, gate and source in that order
	 */
	protected List<String> getBDGS() {
		// Builds a new list on each call, in bulk, drain, gate, source order, with null names kept
		// as entries.
		List<String> bdgs = new ArrayList<String>();
		bdgs.add(bulk);
		bdgs.add(drain);
		bdgs.add(gate);
		bdgs.add(source);
		return bdgs;
	}
}
