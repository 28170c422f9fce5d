/*
 * Empty test class with no methods, so it runs no test cases.
 */
package com.lansabex.tools.mc.netlist;

public class NetlistGeneratorTest {

}
