/*
 * Holds a single name given at construction and reads it back through getName.
 */
package com.lansabex.tools.mc.netlist;

public class Remove {
    private String name;

    public Remove(String name) {
        super();
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
}
