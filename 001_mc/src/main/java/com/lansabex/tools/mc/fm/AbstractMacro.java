package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateDirectiveModel;

public abstract class AbstractMacro extends AbstractTemplateModel implements TemplateDirectiveModel {

	public AbstractMacro(Main main, String fname) {
		super(main, fname);
	}



}
