/*
 * Template function that appends its second argument, as the template model it was passed, to the
 * end of a sequence, changing that sequence in place.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.SimpleSequence;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class SequenceAppend extends AbstractFunction {
	public SequenceAppend(final Main main, final String fName) {
		super(main, fName);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws  TemplateModelException {
		Object obj = arguments.get(0);
		
		if (obj == null) {
			throw new TemplateModelException("Input seq is null");
		}
		
		// Unlike index-based insertion, appending accepts any SimpleSequence, modifiable or not.
		if (!(obj instanceof SimpleSequence)) {
			throw new TemplateModelException("Input is not sequence");
		}
		
		// Add values to the origin array
		SimpleSequence seq = (SimpleSequence) obj;
		Object value = arguments.get(1);
		seq.add(value);
		return VOID;
	}
}
