package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.SimpleSequence;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * push() adds a value to the end of a sequence.
 * 
 * The modification affects the sequence object in place.
 * 
 * Example:
 * 
 * [#assign list1 = [1, 2, 3]]
 * [#assign list2 = [0]]
 * ${push(list2, list1[0])}
 */
public class Push extends AbstractFunction {
	public Push(final Main main, final String fName) {
		super(main, fName);
	}

	/**
	 * Argument 0 must be a SimpleSequence, or the cast throws ClassCastException. Argument 1 is
	 * appended as the raw TemplateModel, without unwrapping.
	 */
	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		// Add values to the origin array
		SimpleSequence ss = (SimpleSequence) arguments.get(0);
		TemplateModel obj = arguments.get(1);
		ss.add(obj);
		
		return VOID;
	}
}
