/*
 * Reads the program's command-line arguments against an option spec passed from the template, and
 * publishes each parsed value as a FreeMarker shared variable. parseOption turns the spec into
 * OptionVariable entries. parseArgs parses the arguments with Apache Commons CLI. validate
 * converts each value to its declared type and stores it on the Configuration. Spec mistakes throw
 * TemplateModelException, while bad command-line input is returned as a message string, so
 * templates compare the result with NO_ERROR.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.StringUtils;

import freemarker.template.Configuration;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class GetOptions extends AbstractFunction {
	/**
	 * Declared kind of an option: BOOLEAN options take no argument, and every other kind takes one
	 * argument per occurrence.
	 */
	private enum Type {
		STRING, BOOLEAN, INTEGER, FLOAT
	}

	public GetOptions(Main main, String fname) {
		super(main, fname);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object execute(List<TemplateModel> arguments)
			throws TemplateModelException {
		// The spec maps option keys to variable names, e.g. {"v!": "$verbose", "n=i": "$count",
		// "f=s": "@files"}.
		Map<String, String> options = unwrap(arguments, 0, Map.class);
		List<OptionVariable> vars = parseOption(options);

		String[] args = main.getArgs();
		try {
			CommandLine cmdLine = parseArgs(vars, args);
			this.validate(cmdLine, vars);
		} catch (ParseException e) {
			// Command-line errors become the return value instead of an exception, so the template
			// can report them itself.
			return e.getMessage();
		}

		return NO_ERROR;
	}

	/**
	 * A key either ends in "!" for a flag or has the form name=s, name=i or name=f. A value starts
	 * with "$" for a single value or "@" for a list.
	 */
	private static List<OptionVariable> parseOption(
			Map<String, String> options) throws TemplateModelException {
		List<OptionVariable> vars = new ArrayList<OptionVariable>();

		for (Map.Entry<String, String> e : options.entrySet()) {
			String optName = e.getKey().trim();
			Type type = null;

			if (optName.endsWith("!")) {
				optName = optName.substring(0, optName.length() - 1).trim();
				type = Type.BOOLEAN;
			} else {
				if (optName.contains("=")) {
					// "n=i=x" splits into three parts and "n=" into one, because split drops
					// trailing empty strings; both are rejected.
					String[] tmp = optName.split("=");
					if (tmp.length != 2)
						throw new TemplateModelException(
								"Error in option spec: " + optName);
					optName = tmp[0].trim();
					String t = tmp[1].trim();
					if (t.equals("s"))
						type = Type.STRING;
					else if (t.equals("i"))
						type = Type.INTEGER;
					else if (t.equals("f"))
						type = Type.FLOAT;
					else {
						throw new TemplateModelException(
								"Error in option spec: " + optName
										+ " (s,i,f expected)");
					}
				} else {
					throw new TemplateModelException("Error in option spec: "
							+ optName);
				}
			}

			String varName = e.getValue().trim();
			if (varName.startsWith("$")) {
				varName = varName.substring(1);
				OptionVariable var = new OptionVariable(optName, varName, type,
						false);
				vars.add(var);
			} else if (varName.startsWith("@")) {
				varName = varName.substring(1);
				OptionVariable var = new OptionVariable(optName, varName, type,
						true);
				vars.add(var);
			} else {
				throw new TemplateModelException(
						"Variable name \""
								+ varName
								+ "\" invalid for option "
								+ optName
								+ " ($/@ for single/multiple value, respectively, expected");
			}
		}

		return vars;
	}

	private static CommandLine parseArgs(List<OptionVariable> vars, String[] args)
			throws ParseException {
		// Typed options are registered with an argument, so BasicParser takes the token after -n
		// as its value.
		Options options = new Options();
		for (OptionVariable var : vars) {
			if (var.type == Type.BOOLEAN)
				options.addOption(var.optName, false, "");
			else {
				options.addOption(var.optName, true, "");
			}
		}
		CommandLineParser cliParser = new BasicParser();
		CommandLine cmdLine = cliParser.parse(options, args);
		String[] remainArgs = cmdLine.getArgs();
		// Tokens not consumed as options or option values are refused, e.g. "-n 3 extra" gives
		// "Unrecognized value: extra".
		if (remainArgs.length > 0) {
			throw new ParseException("Unrecognized value: "
					+ StringUtils.join(" ", remainArgs));
		}
		return cmdLine;
	}

	/**
	 * Each value is published only when non-null. An absent typed option therefore leaves its
	 * variable unset, while an absent flag is published as false.
	 */
	private void validate(CommandLine cmdLine, List<OptionVariable> vars)
			throws ParseException, TemplateModelException {
		Configuration configuration = main.getConfiguration();
		for (OptionVariable var : vars) {
			String optName = var.optName;
			if (!cmdLine.hasOption(optName)) {
				if (var.type == Type.BOOLEAN)
					var.value = false;
			} else {
				String[] values = cmdLine.getOptionValues(optName);
				// Only flags have no values, so null here means a flag was given.
				if (values == null) {
					var.value = true;
				} else {
					if (var.multipleValue) {
						var.value = values;
					} else {
						// A "$" option given twice, e.g. -n 1 -n 2, is refused.
						if (values.length > 1)
							throw new ParseException(
									"Too many value for option: " + optName);
						else {
							var.value = values[0];
						}
					}
					// Type conversion errors surface as ParseException and so reach execute's
					// return value.
					var.validate();
				}
			}
			if (var.value != null) {
				configuration.setSharedVariable(var.varName, var.value);
			}
		}
	}

	/**
	 * Holds one spec entry and, once validated, its value: a Boolean, String, Integer or Double,
	 * or an Object[] of these for "@" options.
	 */
	private static class OptionVariable {
		OptionVariable(String optName, String varName, Type type,
					   boolean multipleleValue) {
			super();
			this.optName = optName;
			this.varName = varName;
			this.type = type;
			this.multipleValue = multipleleValue;
		}

		String optName;
		String varName;
		Object value;
		Type type;
		boolean multipleValue;

		/**
		 * Must be called only after value is set. List values pass through a LinkedHashSet, so
		 * duplicates drop and first-seen order stays, e.g. -f a -f b -f a yields [a, b].
		 */
		void validate() throws ParseException {
			if (this.value == null)
				throw new NullPointerException();
			if (multipleValue) {
				Set<Object> vals = new LinkedHashSet<Object>();
				for (Object object : (Object[]) this.value) {
					vals.add(updateValue(object));
					this.value = vals.toArray();
				}
			} else {
				this.value = updateValue(this.value);
			}
		}

		/**
		 * "i" uses Integer.valueOf and "f" uses Double.valueOf, so "3.5" is rejected for i but
		 * gives 3.5 for f.
		 */
		Object updateValue(Object value) throws ParseException {
			Object val;
			switch (type) {
				case STRING:
					val = String.valueOf(value);
					break;
				case INTEGER:
					try {
						val = Integer.valueOf(String.valueOf(value));
					} catch (NumberFormatException e) {
						throw new ParseException("Value \"" + value
								+ "\" invalid for option " + optName
								+ " (integer number expected)");
					}
					break;
				case FLOAT:
					try {
						val = Double.valueOf(String.valueOf(value));
					} catch (NumberFormatException e) {
						throw new ParseException("Value \"" + value
								+ "\" invalid for option " + optName
								+ " (real number expected)");
					}
					break;
				// Covers BOOLEAN, which validate never passes here, since flags carry no values.
				default:
					val = value;
			}
			return val;
		}
	}
}
