package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractTemplateModel implements TemplateModel {
	protected static final int FIRST_ARGUMENT = 0;
	protected static final int SECOND_ARGUMENT = 1;
	protected static final int THIRD_ARGUMENT = 2;
	protected static final int FOURTH_ARGUMENT = 3;
	protected static final int FIFTH_ARGUMENT = 4;
	protected static final int SIXTH_ARGUMENT = 5;
	protected static final int SEVENTH_ARGUMENT = 6;
	protected static final int EIGHTH_ARGUMENT = 7;
	protected static final int NINTH_ARGUMENT = 8;
	protected static final int TENTH_ARGUMENT = 9;
	protected static final int ELEVENTH_ARGUMENT = 10;
	protected static final int TWELFTH_ARGUMENT = 11;
	protected static final int THIRTEENTH_ARGUMENT = 12;
	protected static final int FOURTEENTH_ARGUMENT = 13;
	protected static final int FIFTEENTH_ARGUMENT = 14;
	protected static final int SIXTEENTH_ARGUMENT = 15;

	protected Main main;
	protected String fName;

	public AbstractTemplateModel(Main main, String fname) {
		super();
		this.main = main;
		this.fName = fname;
	}

	protected <T> T unwrap(List<TemplateModel> arguments, int index, Class<T> type)
			throws TemplateModelException {
		return unwrap0(arguments, index, type, false);
	}

	protected <T> T unwrap(List<TemplateModel> arguments, int index, Class<T> type, T defValue)
			throws TemplateModelException {
		T retval = unwrap0(arguments, index, type, true);
		return retval == null ? defValue : retval;
	}

	private <T> T unwrap0(List<TemplateModel> arguments, int index, Class<T> type, boolean optional)
			throws TemplateModelException {
		if (index >= arguments.size()) {
			if (optional) {
				return null;
			} else {
				throw new TemplateModelException(fName + " requires argument " + (index + 1));
			}
		}
		
		BeansWrapper wrapper = main.getBeansWrapper();
		Object obj = wrapper.unwrap(arguments.get(index));

		if (type.isEnum()) {
			if (obj instanceof Enum<?>) {
				@SuppressWarnings("unchecked")
				T retval = (T) obj;
				return retval;
			} else if (obj instanceof String) {
				try {
					@SuppressWarnings({ "unchecked", "rawtypes" })
					T retval = (T) Enum.valueOf((Class) type, (String) obj);
					return retval;
				} catch (IllegalArgumentException e) {
					throw new TemplateModelException(fName + " requires argument " + (index + 1) + " must be in set of "
							+ Arrays.toString(type.getEnumConstants()));
				}
			} else {
				throw new TemplateModelException(fName + " requires argument " + (index + 1)
						+ " must be instance of String");
			}
		} else if (obj instanceof Number && (type == int.class || type == Integer.class)) {
			try {
				@SuppressWarnings("unchecked")
				T retval = (T) (Integer) toBigDecimal((Number) obj).intValueExact();
				return retval;
			} catch (ArithmeticException e) {
				throw new TemplateModelException(fName + " requires argument " + (index + 1)
						+ " must be instance of " + Integer.class.getSimpleName());
			}
		} else if (obj instanceof BigDecimal && (type == double.class || type == Double.class)) {
			@SuppressWarnings("unchecked")
			T retval = (T) (Double) ((BigDecimal) obj).doubleValue();
			return retval;
		} else if (obj instanceof Number && (type == BigDecimal.class)) {
			@SuppressWarnings("unchecked")
			T retval = (T) toBigDecimal((Number) obj);
			return retval;
		} else if (!type.isInstance(obj)) {
			throw new TemplateModelException(fName + " require argument " + (index + 1) + " must be instance of "
					+ type.getSimpleName());
		} else {
			@SuppressWarnings("unchecked")
			T retval = (T) obj;
			return retval;
		}
	}

	public static BigDecimal toBigDecimal(Number num) {
		return (num instanceof BigDecimal) ? (BigDecimal) num : new BigDecimal(num.toString());
	}


}
