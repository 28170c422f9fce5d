/*
 * Template function that returns the integers from the first argument to the second, inclusive,
 * moving by the third argument in the direction of the end.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.SimpleSequence;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.ArrayList;
import java.util.List;

public class Sequence extends AbstractFunction {
	public Sequence(final Main main, final String fName) {
		super(main, fName);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {

		Integer firstIndex = this.unwrap(arguments, 0, Integer.class);
		Integer lastIndex = this.unwrap(arguments, 1, Integer.class);
		Integer step = this.unwrap(arguments, 2, Integer.class);

		// A step of zero or less is rejected, because the loops would then not advance toward the
		// end.
		if (step <= 0) {
			throw new TemplateModelException("Illegal argument step. It must > 0 but was " + step);
		}

		List<Integer> list = new ArrayList<Integer>();
		// Equal ends give one item; (1, 7, 3) gives 1, 4, 7 and (5, 0, 2) gives 5, 3, 1.
		if (firstIndex < lastIndex) {
			for (int i = firstIndex; i <= lastIndex; i += step) {
				list.add(i);
			}
		} else {
			for (int i = firstIndex; i >= lastIndex; i -= step) {
				list.add(i);
			}
		}

		return new SimpleSequence(list);
	}

}
