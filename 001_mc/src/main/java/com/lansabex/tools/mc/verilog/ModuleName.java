/*
 * Names a graph node after a module and inherits all linking and traversal.
 */
package com.lansabex.tools.mc.verilog;

import com.lansabex.tools.mc.util.tree.AbstractNode;

/**
 * Verilog module node
 *
 */
public class ModuleName extends AbstractNode<ModuleName> {
	
	public ModuleName(String name) {
		super(name);
	}
	
}
