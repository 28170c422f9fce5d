package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.GDSLeafCellLoader;
import com.lansabex.tools.mc.gds.dao.Aref;
import com.lansabex.tools.mc.gds.dao.Cell;
import com.lansabex.tools.mc.gds.dao.Element;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.util.CommonUtils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Create via array
 * 
 */
public class CreateVia extends AbstractLayoutFunction
{
	public CreateVia(String fName,LayoutGenerator owner)
	{
		super(fName, owner);
	}

	/**
	 * Arg1: dao.Cell Arg2: Via cell name Arg3: x1 Arg4: y1 Arg5: x2 Arg6: y2
	 * Arg7: via width Arg8: via height Arg9: via spacing Arg10: grid
	 */
	@Override
	public Object execute(List<TemplateModel> arguments)
			throws TemplateModelException
	{
		// Cell where via array create
		Cell topcell = unwrap(arguments,0,Cell.class);
		
		// Via cell name
		String viaName = unwrap(arguments, 1, String.class);

		int x1 = unwrapGdsInt(arguments,2);
		int y1 = unwrapGdsInt(arguments,3);
		int x2 = unwrapGdsInt(arguments,4);
		int y2 = unwrapGdsInt(arguments,5);
		
		// Equal bounds are allowed. A zero extent then gives no rows or columns whenever the via
		// size is positive.
		if (x1 > x2)
		{
			throw new TemplateModelException("Input x1 > x2");
		}
		if (y1 > y2)
		{
			throw new TemplateModelException("Input y1 > y2");
		}
		int viaWidth = unwrapGdsInt(arguments,6);
		int viaHeight = unwrapGdsInt(arguments,7);
		int viaSpacing = unwrapGdsInt(arguments,8);
		
		// resolution for via place on grid
		int grid = unwrapGdsInt(arguments,9);

		// Calculate number of row and column
		int width = x2 - x1;
		int height = y2 - y1;
		int dx = viaWidth + viaSpacing;
		int dy = viaHeight + viaSpacing;
		// Spacing counts only between vias. For example, height 10, via height 2, spacing 2 gives
		// (10 + 2) / 4 = 3 rows spanning 3*2 + 2*2 = 10.
		int row = (height + viaSpacing) / dy;
		
		if (row == 0)
		{
			// A warning string, not an exception, returns to the template, and nothing is added or
			// registered.
			return "Warning row = 0, no via created";
		}		
		int col = (width + viaSpacing) / dx;
		
		if (col == 0)
		{
			return "Warning column = 0, no via created";
		}
		
		// Calculate via array size
		int arrayWidth = dx * col - viaSpacing;
		int arrayHeight = dy * row - viaSpacing;
		
		// Position for first via
		int x = x1 + (width - arrayWidth) / 2 + viaWidth / 2;
		// Half the leftover extent plus half a via gives the first via's centre. Integer division
		// truncates both halves, and grid snapping may shift the array further.
		int y = y1 + (height - arrayHeight) / 2 + viaHeight / 2;
		
		// Place via in to the grid
		x = CommonUtils.roundToMultiple(x, grid);
		y = CommonUtils.roundToMultiple(y, grid);

		// Position column 1 , column 2 , row 1
		int[] xy = { x, y, x + col * dx, y, x, y + row * dy };

		// Add via array
		Element aref = new Aref(viaName, false, false, false, 1.0, 0.0, (short) col , (short) row, xy);
		// The points follow the GDS AREF layout: origin, origin plus col pitches in x, origin plus
		// row pitches in y.
		topcell.addElement(aref);
		
		// Add reference via cell
		GDSLeafCellLoader leafcellLoader = owner.getLeafcellLoader();
		// The via is registered only when the loader holds no cell of that name.
		if(leafcellLoader.getCellByName(viaName) ==null)
		{
			leafcellLoader.addReference(viaName);
		}
		return VOID;
	}
}
