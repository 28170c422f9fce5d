/*
 * Common base for template functions that build layout data. It keeps the generator that owns them
 * so subclasses can reach its loader, layer map and database.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.fm.AbstractFunction;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.main.Constants;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public abstract class AbstractLayoutFunction extends AbstractFunction {
	protected LayoutGenerator owner;

	public AbstractLayoutFunction(String fname, LayoutGenerator owner) {
		super(owner.getMain(), fname);
		this.owner = owner;
	}

	/**
	 * Turns a decimal argument into integer database units by multiplying it by the scale factor;
	 * intValue drops any fractional remainder.
	 */
	protected int unwrapGdsInt(List<TemplateModel> arguments, int index) throws TemplateModelException {
		final BigDecimal d = unwrap(arguments, index, BigDecimal.class);
		return Constants.GDS_SCALE_FACTOR.multiply(d).intValue();
	}

}
