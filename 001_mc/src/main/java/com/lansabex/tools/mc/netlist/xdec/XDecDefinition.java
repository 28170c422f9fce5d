package com.lansabex.tools.mc.netlist.xdec;

import java.util.List;

/**
 * Pairs the connected element names with the rules that tie them to the address bus. Both lists
 * are kept as the very objects passed in.
 */
public class XDecDefinition {

    /** Connected elements. In most of cases, these are pins. */
    private List<String> elements;

    /** Connection rules between elements and address bus.*/
    private List<XDecRule> rules;

    /**
     * Construction. 
     * 
     * @param elements The list of XDec pins.
     * @param rules The list of XDec rules.
     */
    public XDecDefinition(List<String> elements, List<XDecRule> rules) {
        this.elements = elements;
        this.rules = rules;
    }

    /**
     * Retrieve the list of XDec pins.
     * 
     * @return The list of XDec pins.
     */
    public final List<String> getElements() {
        return elements;
    }

    /**
     * Returns the list of XDec rules.
     * 
     * @return The list of XDec rules.
     */
    public final List<XDecRule> getConnections() {
        // Returns the rules list itself, the same object given to the constructor.
        return rules;
    }

}
