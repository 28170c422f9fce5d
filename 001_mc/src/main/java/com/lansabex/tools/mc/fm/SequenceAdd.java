/*
 * Template function that inserts its third argument, kept as a template model, at the given index
 * of a sequence. It first checks that the first argument is a non-null SimpleSequence that is also
 * a ModifiableSequence, and each failed check throws a TemplateModelException.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.template.ModifiableSequence;

import freemarker.template.SimpleSequence;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Description:
 * Insert a value into a modifiable sequence at the given index.
 * 
 * @link #Push
 */
public class SequenceAdd extends AbstractFunction {
	public SequenceAdd(final Main main, final String fName) {
		super(main, fName);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws  TemplateModelException {
		Object obj = arguments.get(0);
		
		if (obj == null) {
			throw new TemplateModelException("Input seq is null");
		}
		
		if (!(obj instanceof SimpleSequence)) {
			throw new TemplateModelException("Input is not sequence");
		}
		
		SimpleSequence seq = (SimpleSequence) obj;
		// Insertion at an index goes through ModifiableSequence, so a plain SimpleSequence is
		// refused.
		if (!(seq instanceof ModifiableSequence)) {
			throw new TemplateModelException("Cannot add value for the unmodifiable sequence");
		}
		
		// Modifiable
		ModifiableSequence modSeq = (ModifiableSequence) seq;
		int index = this.unwrap(arguments, 1, Integer.TYPE);
		Object value = arguments.get(2);
		modSeq.add(index, value);
		return VOID;
	}
}
