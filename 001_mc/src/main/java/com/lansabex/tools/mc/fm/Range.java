package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.core.ArithmeticEngine;
import freemarker.core.Environment;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * We use range function to simulate switch-case expression.
 * Syntax:
 * 		Object range(Number val, Number val1, Number val2, Object retVal1, ...,  Number valN1, Number valN2, Object retValN, [Object default])
 * Examples:
 * 		value = range(val, 1, 1, 1.0/(1-val), 3, 5, 2/(9-val), 8, 10, 2/(9-val), null)
 * Numbers are compared with ArithmeticEngine.compareNumbers(Number first, Number second).
 *		***Note:  
 *			a. value, value1, ... must be a number.
 *			b. If valueN1 > valueN2, the bounds are swapped.
 *			c. Default is optional. but if it is not specified, and we cannot find matched relation, it throw out an exception
 *				TemplateModelException.
 *			d. value1 ... valueN can be any expression which get number, like val+1 ...
 *			e. valueN1....valueN2 is a range. value matches if valueN1<=value<=valueN2.  
 */
public class Range extends AbstractFunction {
	public Range(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		// value, value1, value2, ... , default
		
		Number val = this.unwrap(arguments, 0, Number.class);
		// The size counts the arguments after val. Each branch takes three of them (low, high,
		// result), and one extra is the default. With 8 arguments, size is 7: two branches plus a
		// default.
		int size = arguments.size() - 1;
		
		if (size < 3) {
			throw new TemplateModelException("The range function require at least 4 arguments.");
		}
		
		// A remainder of 2 means the last branch is missing its result.
		if (size % 3 > 1) {
			throw new TemplateModelException("Missing arguments for range function. "
				+ "Require number of arguments must be (multiple by 3) + 1 or + 2 but was "
				+ size);
		}
		
		
		boolean hasDefault = false;
		if (size % 3 == 1) {
			hasDefault = true;
			// Dropping the default from size keeps the loop from reading it as a bound.
			size--;
		}
		
		// Index 0 is val, so branches start at 1. The first matching branch in argument order
		// wins, so overlapping ranges resolve to the earlier one.
		for (int i = 1; i < size; i = i + 3) {
			Number val1 = this.unwrap(arguments, i, Number.class);
			Number val2 = this.unwrap(arguments, i + 1, Number.class);
			
			if (isContained(val, val1, val2)) {
				Object retval = this.unwrap(arguments, i + 2, Object.class);
				return retval;
			}
		}
		
		if (hasDefault) {
			Object defVal = this.unwrap(arguments, arguments.size() - 1, Object.class);
			return  defVal;
		} else {
			throw new TemplateModelException("The range expression do not found and matched value and default value not specified.");
		}
		
	}
	
	private static boolean isContained(Number val, Number val1, Number val2)
		throws TemplateModelException {
		
		// This uses the current template Environment's arithmetic engine, so it only works while a
		// template is being processed.
		Environment env = Environment.getCurrentEnvironment();
		ArithmeticEngine ae = env.getArithmeticEngine();
		
		try {
			// Bounds given high to low are swapped, so (10, 3) matches the same values as (3, 10).
			if (ae.compareNumbers(val1, val2) > 0) {
				Number t = val1;
				val1 = val2;
				val2 =  t;
			}
			
			// Both bounds are inclusive.
			if (ae.compareNumbers(val, val1) < 0 
				|| ae.compareNumbers(val, val2) > 0) {
				return false;
			} else {
				return true;
			}
		} catch (TemplateException e) {
			throw new TemplateModelException(e);
		}

	}
}
