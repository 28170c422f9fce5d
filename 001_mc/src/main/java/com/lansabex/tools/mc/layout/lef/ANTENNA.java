package com.lansabex.tools.mc.layout.lef;

import java.math.BigDecimal;

/**
 * An antenna value of a LEF pin on one layer (ANTENNAGATEAREA and the like).
 */
public class ANTENNA {

	private String layer;

	private BigDecimal value;

	public ANTENNA(String layer, BigDecimal value) {
		this.layer = layer;
		this.value = value;
	}

	public String getLayer() {
		return layer;
	}

	public BigDecimal getValue() {
		return value;
	}
}
