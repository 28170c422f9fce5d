/*
 * Template function that searches an interval tree of pins, keyed by BigDecimal bounds, for a pin
 * matching the interval given by its first two arguments, using the tree's quicksearch.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.layout.Pin;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.IntervalTree;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public class SearchIntersect extends AbstractFunction {

	public SearchIntersect(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		Logger logger = Logger.getLogger();
		logger.debug("Entering CheckIntersect function");
		BigDecimal l1 = this.unwrap(arguments, 0, BigDecimal.class);
		BigDecimal l2 = this.unwrap(arguments, 1, BigDecimal.class);
		IntervalTree<BigDecimal, Pin> it =
			this.unwrap(arguments, 2, IntervalTree.class);
		Pin pin = it.quicksearch(l1,  l2);
		// A missing match is returned as an empty string, so templates test for "" rather than for
		// a missing value.
		if (pin == null) {
			return "";
		} else {
			return pin;
		}
	}
}
