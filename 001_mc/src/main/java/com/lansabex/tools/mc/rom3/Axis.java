/*
 * Two axes, X and Y; a Flip is tied to one of them.
 */
package com.lansabex.tools.mc.rom3;

public enum Axis {
    X,
    Y
}
