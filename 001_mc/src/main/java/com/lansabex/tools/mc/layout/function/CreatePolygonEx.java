package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.dao.Boundary;
import com.lansabex.tools.mc.gds.dao.Cell;
import com.lansabex.tools.mc.gds.dao.Element;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.main.Constants;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

/**
 * Create polygon from array coordinate
 * 
 */
public class CreatePolygonEx extends AbstractLayoutFunction
{
	/**
	 * The function name and owning generator are passed straight to the base class.
	 */
	public CreatePolygonEx(String fName,LayoutGenerator owner)
	{
		super(fName, owner);
	}

	/**
	 * Arg1: GDS cell Arg2: layer number Arg3: datatype number Arg4: polygon
	 * vertex array [x1 y1 x2 y2 .. xn yn] or x1, y1, x2, ... xn, yn
	 */
	@Override
	public Object execute(List<TemplateModel> arguments)
			throws TemplateModelException
	{
		Cell cell = unwrap(arguments, 0, Cell.class);
		
		// Layer and datatype go into the boundary as raw numbers, with no layer-map check.
		// shortValue narrows out-of-range values instead of rejecting them.
		short layer = unwrap(arguments,1,Number.class).shortValue();

		short purpose = unwrap(arguments,2,Number.class).shortValue();
		
		int[] xy;
		
		// Check how use call polygon
		int length = arguments.size()-3;
		// Polygon(arg1, arg2 ,arg3 ,[x1 y1 x2 y2 .. xn yn])
		if(length==1){
			
			// A single fourth argument that is not a BigDecimal array falls through to the flat
			// form. There, one coordinate fails the even-count check.
			Object obj = unwrap(arguments,3,Object.class);
			if(obj instanceof BigDecimal[]){
				BigDecimal[] points = (BigDecimal[]) obj;
				xy = toArrayInt(points);
				Element boundary = new Boundary(layer,purpose,xy);
				cell.addElement(boundary);
				return VOID;
			}
		}
		
		// Polygon(arg1, arg2 ,arg3, x1, y1 ... xn, yn)
		xy = toArrayInt(arguments);
		Element boundary = new Boundary(layer,purpose,xy);
		cell.addElement(boundary);
		return VOID;

	}
	
	private int[] toArrayInt(BigDecimal[] points) throws TemplateModelException{
		
		int length = points.length;
		
		// check number of point is a even number
		if((length & 1) ==1){
			throw new TemplateModelException("The number of coordinate for polygon must be even.");
		}
		// polygon require at least 5 coordinate first and last
		if(length<10)
		{
			// Ten numbers are five x,y pairs including the repeated closing vertex, so a closed
			// triangle (eight numbers) is rejected.
			throw new TemplateModelException("The number of coordinates for polygon "
					+ "must be >= 5. The first and last coordinates must coincide.");
		}
		
		// Convert coordinate to GDS integer units
		int[] xy = new int[length];
		for(int i=0;i<xy.length;i++){
			BigDecimal n = points[i];
			// intValue drops the fraction after scaling, so the closure check compares scaled
			// integers. Values that differ only in the dropped fraction count as coinciding.
			int coordinate = Constants.GDS_SCALE_FACTOR.multiply(n).intValue();
			xy[i]=coordinate;
		}
		
		// check first and last coordinate co-incide
		if(xy[0]!=xy[xy.length-2] || xy[1]!=xy[xy.length-1]){
			throw new TemplateModelException("The first and last coordinates must coincide.");
		}
		
		return xy;
		
	}

	private int[] toArrayInt(List<TemplateModel> arguments) throws TemplateModelException{
		
		int length = arguments.size()-3;
		
		// check number of point is a even number
		if((length & 1) ==1){
			throw new TemplateModelException("The number of coordinate for polygon must be even.");
		}
		// polygon require at least 5 coordinate first and last
		if(length<10)
		{
			throw new TemplateModelException("The number of coordinates for polygon "
					+ "must be >= 5. The first and last coordinates must coincide.");
		}
		int[] xy = new int[length];
		for(int i=0;i<xy.length;i++){
			
			// Coordinate i is argument 3 + i, after cell, layer and datatype.
			int n = unwrapGdsInt(arguments,3+i);

			xy[i]=n;
		}
		
		// check first and last coordinate co-incide
		if(xy[0]!=xy[xy.length-2] || xy[1]!=xy[xy.length-1]){
			throw new TemplateModelException("The first and last coordinates must coincide.");
		}
		
		return xy;
		
	}
}
