/*
 * A JUnit test that evaluates one BigDecimal expression and prints the result between separator
 * lines, without any assertion.
 */
package com.lansabex.tools.mc.main;

import java.math.BigDecimal;

import org.junit.Test;

public class TestBigDecimal {
	@Test
	public void testBigDecimal() {
		BigDecimal num1 = new BigDecimal("0.0008813140871175");
		BigDecimal num2 = new BigDecimal("1.30188730848854");
		BigDecimal num3 = new BigDecimal("0.00001");

		BigDecimal num4 = new BigDecimal("0.945");
		BigDecimal num5 = new BigDecimal("0.0000000012");
		BigDecimal num6 = new BigDecimal("1000000000000000");
		BigDecimal num8 = new BigDecimal("100");

		BigDecimal num9 = new BigDecimal("0.55");

		System.out.println("==========================");
		System.out.println("==========================");
		System.out.println("==========================");

		// Computes (num1 + num2*num3*num8) * num4*num5*num6*num9. BigDecimal multiply adds the
		// operands' scales, so the printed value is exact and unrounded.
		System.out.println(num1.add(num2.multiply(num3).multiply(num8)).multiply(num4).multiply(num5).multiply(num6).multiply(num9));

		System.out.println("==========================");
		System.out.println("==========================");
	}
}
