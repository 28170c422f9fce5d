/*
 * Empty abstract base type that declares no members.
 */
package com.lansabex.tools.mc.netlist.helper;

public abstract class Helper
{
}
