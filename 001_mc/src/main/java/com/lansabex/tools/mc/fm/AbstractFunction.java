package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public abstract class AbstractFunction extends AbstractTemplateModel implements TemplateMethodModelEx {
	protected final static TemplateModel NO_ERROR = new SimpleScalar("");
	protected final static TemplateModel VOID = new SimpleScalar("");

	public AbstractFunction(Main main, String fname) {
		super(main, fname);
	}

	/**
	 * @see freemarker.template.TemplateMethodModelEx#exec(java.util.List)
	 */
	@Override
	final public Object exec(List arguments) throws TemplateModelException {
		try {
			return execute(arguments);
		} catch (TemplateModelException e) {
			throw e;
		} catch (Exception e) {
			throw new TemplateModelException(e);
		}
	}

	abstract public Object execute(List<TemplateModel> arguments) throws Exception;
}
