/*
 * Holds a list of element names together with the connection rules given to the constructor, and
 * returns both unchanged.
 */
package com.lansabex.tools.mc.layout.xdec;

import java.util.List;

public class XDecDefinition {
private List<String> elements;
private List<XDecRule> rules;

public XDecDefinition(List<String> elements,List<XDecRule> rules){
	this.elements = elements;
	this.rules    = rules;
}
public final List<String> getElements() {
	return elements;
}

/**
 * @return the connections
 */
public final List<XDecRule> getConnections() {
	return rules;
}

}
