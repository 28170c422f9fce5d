/*
 * Template function that returns the database cell for a given name. If the loader knows no cell
 * by that name, it first creates and registers an empty leaf cell record.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.GDSLeafCellLoader;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.LeafCell;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class CreateCell extends AbstractLayoutFunction {
	public CreateCell(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		String cellName = unwrap(arguments, 0, String.class);

		GDSLeafCellLoader leafcellLoader = owner.getLeafcellLoader();
		LeafCell leafcell = leafcellLoader.getCellByName(cellName);
		// An existing leaf cell is reused, so calling this twice with the same name registers the
		// name only once.
		if (leafcell == null) {
			leafcell = new LeafCell(cellName);
			leafcellLoader.addLeafCell(leafcell);
		}
		Database db = owner.getDatabase();
		return db.getCell(cellName);
	}

}
