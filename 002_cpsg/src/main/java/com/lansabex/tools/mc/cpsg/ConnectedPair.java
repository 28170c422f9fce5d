/*
 * Holds one pin's name together with the names of its adjacent pins and of the nets joining them,
 * as plain mutable state with getters and setters.
 */
package com.lansabex.tools.mc.cpsg;

import java.util.ArrayList;
import java.util.List;

public class ConnectedPair {
	private String pinName;					// base name e.g. ba, bpb	No. name e.g. ba1, bpb2
	private List<String> adjPinNames = new ArrayList<>();
	private List<String> netNames = new ArrayList<>();
	
	public ConnectedPair() {		
	}
	
	/**
	 * The lists are stored as given, so the caller and this object share them, and the getters
	 * return those same lists.
	 */
	public ConnectedPair(String pinName, List<String> adjPinNames, List<String> netNames) {		
		this.pinName = pinName;
		this.adjPinNames = adjPinNames;
		this.netNames = netNames;
	}
	
	public String getPinName() {
		return pinName;
	}

	public void setPinName(String pinName) {
		this.pinName = pinName;
	}

	public List<String>  getAdjPinNames() {
		return adjPinNames;
	}

	public void setAdjPinNames(List<String>  adjPinNames) {
		this.adjPinNames = adjPinNames;
	}

	public List<String>  getNetNames() {
		return netNames;
	}

	public void setNetNames(List<String>  netNames) {
		this.netNames = netNames;
	}
	
}
