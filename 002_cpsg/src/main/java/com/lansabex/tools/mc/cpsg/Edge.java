package com.lansabex.tools.mc.cpsg;

/**
 * Declaration order fixes ordinal(): left 0, right 1, top 2, bottom 3.
 */
public enum Edge {
	left,		//edge[0]
	right,		//edge[1]
	top,		//edge[2]
	bottom;		//edge[3]
}
