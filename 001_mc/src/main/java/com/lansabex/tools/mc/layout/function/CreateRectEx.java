package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.dao.Boundary;
import com.lansabex.tools.mc.gds.dao.Cell;
import com.lansabex.tools.mc.gds.dao.Element;
import com.lansabex.tools.mc.layout.LayoutGenerator;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Create rectangle.
 * 
 */
public class CreateRectEx extends AbstractLayoutFunction
{
	public CreateRectEx(String fName,LayoutGenerator owner)
	{
		super(fName, owner);
	}

	/**
	 * Arg1: dao.Cell Arg2: Layer number Arg3: Datatype number Arg4: x1 Arg5:
	 * y1 Arg6: x2 Arg7: y2
	 */
	@Override
	public Object execute(List<TemplateModel> arguments)
			throws TemplateModelException
	{
		Cell cell = unwrap(arguments,0,Cell.class);
		
		// Layer and datatype bypass the layer map. shortValue narrows out-of-range numbers rather
		// than rejecting them.
		short layer = unwrap(arguments,1,Number.class).shortValue();
		short purpose = unwrap(arguments,2,Number.class).shortValue();
		
		int x1 = unwrapGdsInt(arguments,3);
		int y1 = unwrapGdsInt(arguments,4);
		int x2 = unwrapGdsInt(arguments,5);
		int y2 = unwrapGdsInt(arguments,6);

		// Set up coordinate
		int[] xy = { x1, y1, x2, y1, x2, y2, x1, y2, x1, y1 };
		
		// Add to cell
		Element boundary = new Boundary(layer,purpose, xy);
		// The ring closes on (x1, y1) and corners may come in either order.
		cell.addElement(boundary);

		return VOID;
	}
}
