package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.CommonUtils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Rounds the first integer argument to a multiple of the second one.
 * Integer grid counts avoid the floating point errors of rounding decimals directly.
 *
 */
public class RoundInt extends AbstractFunction {

	public RoundInt(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		// Both arguments unwrap to primitive int. This selects the int overload of roundToMultiple
		// rather than the BigDecimal one RoundFloat uses.
		int m = this.unwrap(arguments, 0, Integer.TYPE);
		int n = this.unwrap(arguments, 1, Integer.TYPE);
		return CommonUtils.roundToMultiple(m, n);
	}

}
