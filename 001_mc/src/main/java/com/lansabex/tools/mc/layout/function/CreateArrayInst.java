/*
 * Template function that adds an array reference to a cell. It takes the target cell, the
 * referenced cell name, the origin, an optional rotation, the row and column counts and their
 * spacings. A referenced name that the leaf cell loader does not know is registered with the
 * loader before the element is built.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.GDSLeafCellLoader;
import com.lansabex.tools.mc.gds.dao.Aref;
import com.lansabex.tools.mc.gds.dao.Cell;
import com.lansabex.tools.mc.gds.dao.Element;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.layout.LayoutGenerator;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class CreateArrayInst extends AbstractLayoutFunction {
	public CreateArrayInst(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		Cell cell = unwrap(arguments, 0, Cell.class);
		String sname = unwrap(arguments, 1, String.class);
		GDSLeafCellLoader leafcellLoader = owner.getLeafcellLoader();
		if (leafcellLoader.getCellByName(sname) == null)
			leafcellLoader.addReference(sname);

		int x = unwrapGdsInt(arguments, 2);
		int y = unwrapGdsInt(arguments, 3);
		// The rotation defaults to R0 when it is not given, and is split into the mirror flag and
		// the angle that the element stores.
		Rotation rotation = unwrap(arguments, 4, Rotation.class, Rotation.R0);
		boolean mx = rotation.getGdsMx();
		double angle = rotation.getGdsAngle();
		// The counts are narrowed to short before the range check, so the check applies to the
		// narrowed value.
		short row = unwrap(arguments, 5, Number.class).shortValue();
		if (row <= 0)
			throw new TemplateModelException("The row must be >=1");
		short col = unwrap(arguments, 6, Number.class).shortValue();
		if (col <= 0)
			throw new TemplateModelException("The column must be >=1");
		int rowSpacing = unwrapGdsInt(arguments, 7);
		int colSpacing = unwrapGdsInt(arguments, 8);
		final int[] xy = calcArray(rotation, x, y, col, row, colSpacing, rowSpacing);

		Element aref = new Aref(sname, mx, false, false, 1.0, angle, col, row, xy);
		cell.addElement(aref);

		return VOID;
	}

	/**
	 * Returns the AREF reference points: origin, column end and row end,
	 * oriented according to the rotation.
	 */
	private static int[] calcArray(Rotation rotation, int x, int y, int col, int row, int colSpacing, int rowSpacing) {
		// Each case places the column end point col*colSpacing and the row end point
		// row*rowSpacing away from the origin, along the axes that the orientation maps them to.
		// For example, at origin (0,0) with 3 columns at 100 and 2 rows at 50, R0 gives {0,0,
		// 300,0, 0,100} and R90 gives {0,0, 0,300, -100,0}.
		switch (rotation) {
		case R0:
			return new int[] { x, y, x + col * colSpacing, y, x, y + row * rowSpacing };
		case R90:
			return new int[] { x, y, x, y + col * colSpacing, x - row * rowSpacing, y };
		case R180:
			return new int[] { x, y, x - col * colSpacing, y, x, y - row * rowSpacing };
		case R270:
			return new int[] { x, y, x, y - col * colSpacing, x + row * rowSpacing, y };
		case MXR90:
			return new int[] { x, y, x, y + col * colSpacing, x + row * rowSpacing, y };
		case MY:
			return new int[] { x, y, x - col * colSpacing, y, x, y + row * rowSpacing };
		case MX:
			return new int[] { x, y, x + col * colSpacing, y, x, y - row * rowSpacing };
		case MYR90:
		// MYR90 shares the default branch, so any rotation not listed above also lands here.
		default:
			return new int[] { x, y, x, y - col * colSpacing, x - row * rowSpacing, y };
		}
	}
}
