/*
 * Runs a river route between the source and destination position lists, using the given width and
 * spacing, and returns the RouteModelList the router produces.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.route.RiverRouter;
import com.lansabex.tools.mc.layout.route.RouteModelList;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public class Route extends AbstractLayoutFunction {

	public Route(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		List<BigDecimal> src = unwrap(arguments, 0, List.class);
		List<BigDecimal> dest = unwrap(arguments, 1, List.class);
		BigDecimal width = unwrap(arguments, 2, BigDecimal.class);
		BigDecimal spacing = unwrap(arguments, 3, BigDecimal.class);
		// The optional arguments default to a true flag, a one-sided nearest search and a zero
		// minimum distance. They are set on the router before route() runs, so they affect the
		// result.
		Boolean flag = unwrap(arguments, 4, Boolean.class, Boolean.TRUE);
		Boolean searchNearestBothSide = unwrap(arguments, 5, Boolean.class, Boolean.FALSE);
		BigDecimal minDistance = unwrap(arguments, 6, BigDecimal.class, BigDecimal.ZERO);
		RiverRouter router = new RiverRouter(src, dest, width, spacing, flag.booleanValue());
		router.setSearchNearestBothSide(searchNearestBothSide);
		router.setMinDistance(minDistance);
		RouteModelList rml = router.route();
		return rml;
	}
}
