package com.lansabex.tools.mc.layout;

/**
 * A pair of connected pins kept by {@link NetInfo}.
 */
public class PinPair {
}
