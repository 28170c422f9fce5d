/*
 * Looks up a LEF cell in the owner's database by the name given as the first template argument and
 * returns what the database gives back.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.layout.LayoutGenerator;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class OpenLEFCell extends AbstractLayoutFunction {

	public OpenLEFCell(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		String cellName = unwrap(arguments, 0, String.class);
		Database db = owner.getDatabase();
		return db.getLEFCell(cellName);
	}
}
