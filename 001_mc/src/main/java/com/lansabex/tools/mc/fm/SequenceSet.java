/*
 * Template function that replaces the item at an index of a sequence with its third argument, kept
 * as a template model, changing the sequence in place. A null, non-sequence or unmodifiable first
 * argument throws a TemplateModelException.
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
 * Set index-th item of the sequence to the specified value.
 * 
 * @link #Push
 */
public class SequenceSet extends AbstractFunction {
	public SequenceSet(final Main main, final String fName) {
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
		// A plain SimpleSequence cannot be written at an index, and the message points template
		// authors to mod_seq for a modifiable one.
		if (!(seq instanceof ModifiableSequence)) {
			throw new TemplateModelException("Cannot set value for the unmodifiable sequence, use mod_seq to create modifiable sequence.");
		}
		
		// Modifiable
		ModifiableSequence modSeq = (ModifiableSequence) seq;
		Integer index = this.unwrap(arguments, 1, Integer.class);
		Object value = arguments.get(2);
		modSeq.set(index, value);
		return VOID;
	}
}
