/*
 * JUnit checks of CommonUtils.roundToMultiple on BigDecimal values with a step of 0.005.
 * assertEquals relies on BigDecimal.equals, which compares scale as well as value, so each
 * expected value also fixes the scale of the result, which in every case here matches the input's.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.util.CommonUtils;

import freemarker.template.TemplateModelException;

import java.math.BigDecimal;

import org.junit.Assert;
import org.junit.Test;

public class RoundTest {
	@Test
	public void testRound() throws TemplateModelException {
		BigDecimal a = new BigDecimal("1.005");
		BigDecimal b = new BigDecimal("0.005");
		
		BigDecimal c = CommonUtils.roundToMultiple(a, b);
		
		BigDecimal e = new BigDecimal("1.005");
		
		Assert.assertEquals(e, c);
	}
	
	@Test
	public void testRound2() throws TemplateModelException {
		BigDecimal a = new BigDecimal("1.0075");
		BigDecimal b = new BigDecimal("0.005");
		
		BigDecimal c = CommonUtils.roundToMultiple(a, b);
		
		// 1.0075 is 201.5 steps of 0.005; the expected value is 202 steps, 1.010, written with the
		// input's four decimal places, so a half step rounds up.
		BigDecimal e = new BigDecimal("1.0100");
		
		Assert.assertEquals(e, c);		
	}
	
	@Test
	public void testRound3() throws TemplateModelException {
		BigDecimal a = new BigDecimal("49.67");
		BigDecimal b = new BigDecimal("0.005");
		
		BigDecimal c = CommonUtils.roundToMultiple(a, b);
		
		BigDecimal e = new BigDecimal("49.67");
		
		Assert.assertEquals(e, c);		
	}
	
	@Test
	public void testRound4() throws TemplateModelException {
		BigDecimal a = new BigDecimal("208.085");
		BigDecimal b = new BigDecimal("0.005");
		
		BigDecimal c = CommonUtils.roundToMultiple(a, b);
		
		BigDecimal e = new BigDecimal("208.085");
		
		Assert.assertEquals(e, c);		
	}
}
