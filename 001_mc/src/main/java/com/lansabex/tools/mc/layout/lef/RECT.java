/*
 * Holds four BigDecimal coordinates, left, bottom, right and top, which the constructor sets once
 * and which are only read afterwards; GEOM and LAYER collect these per layer.
 */
package com.lansabex.tools.mc.layout.lef;

import java.math.BigDecimal;

public class RECT {

	private  BigDecimal left;
	
	private  BigDecimal bottom;
	
	private  BigDecimal right;
	
	private  BigDecimal top;

	/**
	 * Values are stored as given, with no checks comparing left with right or bottom with top.
	 */
	public RECT(BigDecimal left, BigDecimal bottom, BigDecimal right,
			BigDecimal top) {
		super();
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
	}

	public BigDecimal getLeft() {
		return left;
	}

	public BigDecimal getBottom() {
		return bottom;
	}

	public BigDecimal getRight() {
		return right;
	}

	public BigDecimal getTop() {
		return top;
	}
	
	
}
