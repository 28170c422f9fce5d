/*
 * Pin directions that a PIN stores and exposes through its accessors.
 */
package com.lansabex.tools.mc.layout.lef;

public enum DIRECTION {
  INPUT, OUTPUT, INOUT;
}
