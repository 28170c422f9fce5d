package com.lansabex.tools.mc.cpsg;

import java.util.HashMap;
import java.util.Map;

//entry (xcmc, xbsy, xddr, xdec)
public class AdjConnection {
	/**
	 * Maps each neighbouring instance name to its ConnectedPair, as the trailing example shows.
	 */
	private Map<String, ConnectedPair> connPairHash = new HashMap<>();	// key: instance name (not pin name) which the pins(in the map) belong to (e.g. instance.AA)	

	/**
	 * Keeps the caller's map itself, so later changes through either reference show in both.
	 */
	public AdjConnection(Map<String, ConnectedPair> connPairHash) {		
		this.connPairHash = connPairHash;
	}

	public Map<String, ConnectedPair> getConnPairHash() {
		return connPairHash;
	}

	public void setConnPairHash(Map<String, ConnectedPair> connPairHash) {
		this.connPairHash = connPairHash;
	}

	
}
