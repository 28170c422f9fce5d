package com.lansabex.tools.mc.cpsg;

import java.util.HashMap;
import java.util.Map;

public class InstElem {
	private String name;
	private String master;
	private String orient;	
	// connection data store as adjacent instance pin to connected pair list
	// outer map {key: place2Edge[]; value: inner map}
	// inner map {key: instance name; value: adjConnection}
	// detail of adjConnection {key: connected pair list; value: e.g. (xcmc, xbsy)}	
	private Map<String, Map<String, AdjConnection>> connection = new HashMap<>();
	private Point location;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMaster() {
		return master;
	}
	public void setMaster(String master) {
		this.master = master;
	}
	public String getOrient() {
		return orient;
	}
	public void setOrient(String orient) {
		this.orient = orient;
	}
	public Map<String, Map<String, AdjConnection>> getConnection() {
		return connection;
	}
	public void setConnection(Map<String, Map<String, AdjConnection>> connection) {
		this.connection = connection;
	}
	public Point getLocation() {
		return location;
	}
	public void setLocation(Point location) {
		this.location = location;
	}
	/**
	 * True whenever the "xdec" key holds a non-null map, even an empty one.
	 */
	protected boolean hasXdec() {
		if (connection.get("xdec") != null) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Moves oldName's AdjConnection under newName within one direction. A direction with no map is
	 * left untouched, so renaming there is a no-op.
	 */
	protected void changeAdjInstNameOfConnection(String direction, String oldName, String newName) {
		if (connection.get(direction) != null) {
			connection.get(direction).put(newName, connection.get(direction).get(oldName));
			connection.get(direction).remove(oldName);
		}
	}
}
