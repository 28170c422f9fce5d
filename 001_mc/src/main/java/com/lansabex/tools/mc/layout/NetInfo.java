package com.lansabex.tools.mc.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds nets and pin pairs collected together. addAll merges another instance into this one
 * without removing duplicates.
 */
public class NetInfo {
	List<Net> nets = new ArrayList<Net>();
	List<PinPair> pinPairs = new ArrayList<PinPair>();
	
	/**
	 * constructor
	 */
	public NetInfo() {		
	}
	
	/**
	 * constructor
	 * @param nets
	 * @param pinPairs
	 */
	public NetInfo(List<Net> nets, List<PinPair> pinPairs) {
		// The lists are stored as given, and the getters return them as they are, so they must be
		// mutable and are shared with the caller.
		this.nets = nets;
		this.pinPairs = pinPairs;
	}
	
	/**
	 * return net list
	 * @return
	 */
	public List<Net> getNets() {
		return nets;
	}

	/**
	 * set nets
	 * @param nets
	 */
	public void setNets(List<Net> nets) {
		this.nets = nets;
	}

	/**
	 * return pin pair list
	 * @return
	 */
	public List<PinPair> getPinPairs() {
		return pinPairs;
	}

	/**
	 * set pin pair list
	 * @param pinPairs
	 */
	public void setPinPairs(List<PinPair> pinPairs) {
		this.pinPairs = pinPairs;
	}

	/**
	 * Net을 list에 추가
	 * @param net
	 */
	public void addNet(Net net) {
		this.nets.add(net);
	}
	
	/**
	 * 지정된 Net을 list에 추가
	 * @param nets
	 */
	public void addAllNet(List<Net> nets) {
		this.nets.addAll(nets);
	}
	
	/**
	 * pinPair를 List에 추가
	 * @param pinPair
	 */
	public void addPinPair(PinPair pinPair) {
		this.pinPairs.add(pinPair);
	}
	
	/**
	 * 전달된 netInfo의 net과 pinPair를 List에 추가한다.
	 * @param netInfo
	 */
	public void addAll(NetInfo netInfo) {
		this.nets.addAll(netInfo.nets);
		this.pinPairs.addAll(netInfo.pinPairs);	
	}
}
