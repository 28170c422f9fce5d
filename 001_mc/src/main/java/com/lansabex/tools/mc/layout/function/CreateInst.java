/*
 * Template function that places a single reference to a named cell into a target cell at a given
 * position and orientation. Its arguments are the target cell, the referenced name, x and y in
 * user units, and an optional rotation that defaults to R0. It returns nothing to the template.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.GDSLeafCellLoader;
import com.lansabex.tools.mc.gds.dao.Cell;
import com.lansabex.tools.mc.gds.dao.Element;
import com.lansabex.tools.mc.gds.dao.Sref;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.layout.LayoutGenerator;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class CreateInst extends AbstractLayoutFunction {

	public CreateInst(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		Cell cell = unwrap(arguments, 0, Cell.class);
		String sname = unwrap(arguments, 1, String.class);
		GDSLeafCellLoader leafcellLoader = owner.getLeafcellLoader();
		// A name the loader does not know yet is recorded as a reference before the element is
		// added.
		if (leafcellLoader.getCellByName(sname) == null)
			leafcellLoader.addReference(sname);

		int x = unwrapGdsInt(arguments, 2);
		int y = unwrapGdsInt(arguments, 3);
		// The rotation is split into the mirror flag and the angle that the reference element
		// stores.
		Rotation rotation = unwrap(arguments, 4, Rotation.class, Rotation.R0);
		boolean mx = rotation.getGdsMx();
		double angle = rotation.getGdsAngle();

		Element sref = new Sref(sname, mx, false, false, 1.0, angle, x, y);
		cell.addElement(sref);

		return VOID;
	}
}
