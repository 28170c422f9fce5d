/*
 * Template function that rounds its first decimal argument to a multiple of the second by passing
 * both, unwrapped as BigDecimal, to CommonUtils.roundToMultiple.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.CommonUtils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

/**
 * Used for avoiding float point round error.
 *
 */
public class RoundFloat extends AbstractFunction {

	public RoundFloat(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		BigDecimal m = this.unwrap(arguments, 0, BigDecimal.class);
		BigDecimal n = this.unwrap(arguments, 1, BigDecimal.class);
		// Per RoundTest, 1.0075 with a step of 0.005 gives 1.0100.
		return CommonUtils.roundToMultiple(m, n);
	}

}
