/*
 * Template function that looks up a leaf cell by name in the owner's leaf cell loader and returns
 * it. If the loader has no cell with that name, the template call fails with a
 * TemplateModelException.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.GDSLeafCellLoader;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.LeafCell;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Get leaf cell by name from leaf cell loader
 * 
 */
public class GetCell extends AbstractLayoutFunction
{
	public GetCell(String fName,LayoutGenerator owner)
	{
		super(fName, owner);
	}

	/**
	 * Arg1: Cell name
	 */
	@Override
	public Object execute(List<TemplateModel> arguments) throws Exception
	{
		String cellName = unwrap(arguments,0,String.class);
		
		GDSLeafCellLoader leafcellLoader = owner.getLeafcellLoader();

		// Unlike Database.getCell, nothing is created for an unknown name.
		LeafCell leafcell = leafcellLoader.getCellByName(cellName);
		
		if(leafcell==null)
		{
			throw new TemplateModelException("Cell "+cellName+" is not exist.");
		}
		
		return leafcell;
	}
}
