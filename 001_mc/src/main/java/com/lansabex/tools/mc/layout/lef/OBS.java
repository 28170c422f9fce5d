package com.lansabex.tools.mc.layout.lef;

/**
 * Obstruction geometry, one per LEFCell; all behaviour comes from GEOM.
 */
public  class OBS extends GEOM {
}
