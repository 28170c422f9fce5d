/*
 * Pin uses; their declaration order sets LEFCell's sort: SIGNAL, then GROUND, then POWER.
 */
package com.lansabex.tools.mc.layout.lef;

public enum USE {
  SIGNAL, GROUND, POWER;
}
