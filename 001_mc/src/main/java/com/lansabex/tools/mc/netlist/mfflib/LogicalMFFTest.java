/*
 * An empty class with no fields or methods, so it defines no behavior.
 */
package com.lansabex.tools.mc.netlist.mfflib;

public class LogicalMFFTest {

}
