/*
 * Template function that finds a named instance inside a layout cell taken from the owner's cell
 * map. The two lookups fail differently: an unknown cell name throws a TemplateModelException,
 * while an unknown instance name returns normally. Templates can therefore test the result instead
 * of handling an error.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.layout.Cell;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.LeafCellReference;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;
import java.util.Map;

/**
 * Get instance. Return empty string if instance does not exist.
 * 
 */
public class GetInstance extends AbstractLayoutFunction
{
	public GetInstance(String fName, LayoutGenerator owner)
	{
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws Exception
	{
		// Arg1 is the cell name and Arg2 is the instance name.
		String cellName = unwrap(arguments, 0, String.class);
		String instName = unwrap(arguments, 1, String.class);

		Map<String, Cell> cells = owner.getCells();

		Cell cell = cells.get(cellName);
		if (cell == null)
		{
			throw new TemplateModelException("Cell " + cellName
					+ " is not exist.");
		}

		Map<String, LeafCellReference> insts = cell.getInstances();
		
		LeafCellReference inst = insts.get(instName);
		if(inst == null)
		{
			return "";
		}
		return inst;
	}
}
