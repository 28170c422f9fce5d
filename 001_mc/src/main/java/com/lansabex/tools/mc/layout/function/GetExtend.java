package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.route.RouteModelList;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public class GetExtend extends AbstractLayoutFunction
{
	public GetExtend(String fName,LayoutGenerator owner)
	{
		super(fName, owner);
	}

	/*
	 * 1. RouteModelList: getSeperation = n 
	 * 2. Spacing between signals: s 
	 * 3. Width of signal: m 
	 * 4. Min distance between lists: d 
	 * 5. Offset: a
	 * 
	 * Extend = s.(n-1) + m.n + d + a
	 */
	@Override
	public Object execute(List<TemplateModel> arguments)
			throws TemplateModelException
	{
		// An empty argument list is rejected. The result stays an exact BigDecimal in the caller's
		// units, with no GDS scaling.
		if (arguments.size() > 0)
		{
			// RouteModelList
			RouteModelList list = unwrap(arguments, 0, RouteModelList.class);

			// Spacing between signals on list
			BigDecimal signalSpacing = unwrap(arguments, 1, BigDecimal.class);

			// Signal width
			BigDecimal signalWidth = unwrap(arguments, 2, BigDecimal.class);

			// Min distance between list
			BigDecimal interSpacing = unwrap(arguments, 3, BigDecimal.class);

			// Offset
			BigDecimal offset = unwrap(arguments, 4, BigDecimal.class);

			// There are n - 1 gaps for n wires. For example, n = 3, s = 0.2, m = 0.5, d = 1, a =
			// 0.1 gives 0.2*2 + 0.5*3 + 1 + 0.1 = 3.0.
			BigDecimal sep = BigDecimal.valueOf(list.getSeperation());
			BigDecimal sep1 = BigDecimal.valueOf(list.getSeperation() - 1);

			// spacing between wires + wire width x wire number
			BigDecimal length = signalSpacing.multiply(sep1);
			length = length.add(signalWidth.multiply(sep));
			length = length.add(interSpacing);
			length = length.add(offset);
			return length;
		}
		throw new TemplateModelException(fName
				+ " requires argument 1");
	}

}
