/*
 * Reads a GDS layout through StructureParser and BitMapHandler and walks the instance tree below
 * the top cell to find the center of every placed normal, dummy and edge cell in top-cell
 * coordinates. It then writes these centers as a text bit map. Callers build the generator,
 * register at least one normal and one edge cell name, optionally set redundancy, flips and
 * swapped order, then call generate. generate parses the file, collects and grid-snaps the points,
 * splits them by cell name and passes them to writeBitMapUnit or writeBitMap. writeBitMap sorts
 * each group into scan order and labels normal bits with hex row addresses and bit numbers, using
 * checkRedundancyRow and checkRedundancyCol to divert redundant bits into their own section.
 */
package com.lansabex.tools.mc.gds.bitmap;

import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.jj.StructureParser;
import com.lansabex.tools.mc.layout.layermap.LayerMap;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitMapGenerator
{
	/**
	 * Size of the bit array; writeBitMap expects row * col normal cells and reads them row-major
	 * from the sorted list.
	 */
	private int row;
	private int col;
	private String gdsFile;
	private String outFile;
	private BitMapHandler bitmapHandler;
	private List<String> normalCells;
	private List<String> dummyCells;
	private List<String> edgeCells;
	private String topCell;
	private String layerMapFile;
	/**
	 * Cache from a cell name to the leaf-cell centers in that cell's own coordinates, filled by
	 * getBitCells so a cell placed many times is expanded only once.
	 */
	private Map<String, List<PointCell>>  hashMapPoint;
	
	/**
	 * Column redundancy settings: the enable flag, first redundant column, spacing, and how many
	 * redundant columns checkRedundancyCol accepts.
	 */
	private Boolean redundancyCol = false;
	private int redundancyColStart = 0;
	private int redundancyColStep = 0;
	private int numColRedundancy = 0;
	
	/**
	 * Row redundancy settings, read by checkRedundancyRow in the same way as the column settings.
	 */
	private Boolean redundancyRow = false;
	private int redundancyRowStart = 0;
	private int redundancyRowStep = 0;
	private int numRowRedundancy = 0;
	
	/**
	 * Selects column-major scan order in writeBitMap; flipX and flipY reverse the X and Y
	 * direction of the sort.
	 */
	private Boolean swapRowCol =false;
	private Boolean flipX = false;
	private Boolean flipY = false;
	/**
	 * When set, generate writes every point with its cell name instead of the addressed bit map.
	 */
	private Boolean unitTest = false;
	
	
	/**
	 * Snap pitch in layout units; generate moves each coordinate that is not a multiple of this up
	 * to the next multiple.
	 */
	public int grid = 5;
	
	/**
	 * The cell-name lists start empty and must be filled through the add or set methods, because
	 * generate rejects an empty normal or edge list.
	 */
	public BitMapGenerator(int row, int col, String gdsFile, String topCell, String layermapFile, String outFile, Boolean swapRowCol)
	{
		this.row = row;
		this.col = col;
		this.gdsFile = gdsFile;
		this.topCell = topCell;
		this.layerMapFile = layermapFile;
		this.outFile = outFile;
		this.swapRowCol = swapRowCol;
		bitmapHandler = new BitMapHandler();
		normalCells  = new ArrayList<>();
		dummyCells = new ArrayList<>();
		edgeCells = new ArrayList<>();
		hashMapPoint = new HashMap<>();
	}
	
	public void setTopCell(String topCell)
	{
		this.topCell = topCell;
	}
	
	public void setLayerMapFile(String layermapFile)
	{
		this.layerMapFile = layermapFile;
	}
	
	/**
	 * Stores the given list itself, so a later addNormalCell appends to the caller's list.
	 */
	public void setNormalCells(List<String> normalCells)
	{
		this.normalCells = normalCells;
	}
	
	public void addNormalCell(String normalCell)
	{
		this.normalCells.add(normalCell);
	}
	
	/**
	 * Derives the count so redundant columns repeat to the array edge: with col 32, start 7, step
	 * 8 the count is 25 / 8 + 1 = 4, covering columns 7, 15, 23 and 31. Uses the col passed to the
	 * constructor.
	 */
	public void setRedundancyCol(int start, int step) throws Exception
	{
		if(start < 0)
		{
			throw new Exception("Start position of redundancy col must be larger than 0 or equal 0.");
		}
		
		if(step <= 0)
		{
			throw new Exception("Step of redundancy col must be larger than 0.");
		}
		
		redundancyCol = true;
		redundancyColStart = start;
		redundancyColStep = step;
		numColRedundancy = (col - start) / step + 1;
	}
	
	/**
	 * Same checks as the two-argument form, but the count is num instead of running to the array
	 * edge.
	 */
	public void setRedundancyCol(int start, int step, int num) throws Exception
	{
		if(start < 0)
		{
			throw new Exception("Start position of redundancy col must be larger than 0 or equal 0.");
		}
		
		if(step <= 0)
		{
			throw new Exception("Step of redundancy col must be larger than 0.");
		}
		
		if(num <= 0)
		{
			throw new Exception("Number of redundancy col must be larger than 0.");
		}
		
		redundancyCol = true;
		redundancyColStart = start;
		redundancyColStep = step;
		numColRedundancy = num;
	}
	
	/**
	 * Row counterpart of setRedundancyCol: with row 16, start 3, step 4 the count is 13 / 4 + 1 =
	 * 4, giving rows 3, 7, 11 and 15.
	 */
	public void setRedundancyRow(int start, int step) throws Exception
	{
		if(start < 0)
		{
			throw new Exception("Start position of redundancy row must be larger than 0 or equal 0.");
		}
		
		if(step <= 0)
		{
			throw new Exception("Step of redundancy row must be larger than 0.");
		}
		
		redundancyRow = true;
		redundancyRowStart = start;
		redundancyRowStep = step;
		numRowRedundancy = (row - start) / step + 1;
	}
	
	public void setRedundancyRow(int start, int step, int num) throws Exception
	{
		if(start < 0)
		{
			throw new Exception("Start position of redundancy row must be larger than 0 or equal 0.");
		}
		
		if(step <= 0)
		{
			throw new Exception("Step of redundancy row must be larger than 0.");
		}
		
		if(num <= 0)
		{
			throw new Exception("Number of redundancy row must be larger than 0.");
		}
		
		redundancyRow = true;
		redundancyRowStart = start;
		redundancyRowStep = step;
		numRowRedundancy = num;
	}
	
	public void setDummyCells(List<String> dummyCells)
	{
		this.dummyCells = dummyCells;
	}
	
	public void addDummyCell(String dummyCell)
	{
		this.dummyCells.add(dummyCell);
	}
	
	public void setEdgeCells(List<String> edgeCells)
	{
		this.edgeCells = edgeCells;
	}
	
	public void addEdgeCell(String edgeCell)
	{
		this.edgeCells.add(edgeCell);
	}
	
	public void setFlipX(Boolean flipX)
	{
		this.flipX = flipX;
	}
	
	public void setFlipY(Boolean flipY)
	{
		this.flipY = flipY;
	}
	
	public void setUnitTest(Boolean unitTest)
	{
		this.unitTest = unitTest;
	}
	
	public void generate() throws Exception
	{
		if(normalCells.size() == 0)
		{
			throw new Exception("No functional normal cell is set");
		}
		
		if(edgeCells.size() == 0)
		{
			throw new Exception("No edge cell is set");
		}
		
		File file = new File(gdsFile);
		InputStream in = new FileInputStream(file);
		// The handler receives the layer map before streamin runs, so it is in place while
		// parsing.
		LayerMap layermap = new LayerMap(layerMapFile);// Layer mapping
		bitmapHandler.setLayerMap(layermap);
	    StructureParser parser = new StructureParser(in, bitmapHandler);
	    parser.streamin();
	    in.close();
	    
	    // An unknown top cell name yields an empty list rather than an error.
	    List<PointCell> pointCell = getBitCells(this.topCell);
	    
	    List<PointCell> normalCellList = new ArrayList<>();
	    List<PointCell> dummyCellList = new ArrayList<>();
	    List<PointCell> edgeCellList = new ArrayList<>();
	    
	    for(int i = 0; i < pointCell.size(); i ++)
	    {
	    	int x = pointCell.get(i).point.getX();
	    	int y = pointCell.get(i).point.getY();
	    	
	    	
	    	// Rounds toward positive infinity onto the grid: with grid 5, x = 12 becomes 15, and x
	    	// = -7 becomes -5 because integer division truncates toward zero. Values already on
	    	// the grid are left as they are.
	    	if(x % grid != 0)
	    	{
	    		if(x > 0)
	    		{
	    			x = ((x / grid) + 1) * grid;
	    		}
	    		else
	    		{
	    			x = (x/ grid) * grid;
	    		}
	    	}
	    	
	    	if(y % grid != 0)
	    	{
	    		if(y > 0)
	    		{
	    			y = ((y / grid) + 1) * grid;
	    		}
	    		else
	    		{
	    			y = (y/ grid) * grid;
	    		}
	    	}
	    	
	    	Point pt = new Point(x, y);
	    	pointCell.get(i).setPoint(pt);
	    	
	    	// A name in both the normal and dummy lists counts as normal. Names in neither list
	    	// fall to the edge group; getBitCells only emits names from the three lists, so these
	    	// are the edge cells.
	    	String cellName = pointCell.get(i).cellName;
	    	if(this.normalCells.contains(cellName))
	    	{
	    		normalCellList.add(pointCell.get(i));
	    	}
	    	else if(this.dummyCells.contains(cellName))
	    	{
	    		dummyCellList.add(pointCell.get(i));
	    	}
	    	else
	    	{
	    		edgeCellList.add(pointCell.get(i));
	    	}
	    }
	    
	    // Unit-test output lists all cells in one sorted block; otherwise the three groups are
	    // written in separate sections.
	    if(unitTest)
	    {
	    	writeBitMapUnit(pointCell);
	    }
	    else
	    {
	    	writeBitMap(normalCellList, dummyCellList, edgeCellList);
	    }
		   
	}

	/**
	 * Writes one line per cell, top row first and left to right within a row, with the name
	 * right-aligned in 30 characters and each coordinate divided by 1000 and printed to three
	 * decimals.
	 */
	private void writeBitMapUnit(List<PointCell> pointCell) 
	{
		int i;
		Writer writer = null;

		try 
		{
			writer = new BufferedWriter(new OutputStreamWriter(
			          FileUtils.newFileOutputStream(this.outFile), "utf-8"));
			
			Comparator<PointCell> comparatorYdownXup = new Comparator<PointCell>() // create a comparator to controll the sort logic
			{
				@Override
				public int compare(PointCell p1, PointCell p2)
				{
					if(p1.point.getY() == p2.point.getY())
					{
						return Integer.compare(p1.point.getX(), p2.point.getX());
					}
					return Integer.compare(p2.point.getY(), p1.point.getY());
				}	
			};
				
			Collections.sort(pointCell, comparatorYdownXup);	

			for(i = 0; i < pointCell.size(); i ++)
			{
				String out = String.format("%30s %8.3f %8.3f\n", pointCell.get(i).cellName, pointCell.get(i).point.getX()/1000.0, pointCell.get(i).point.getY()/1000.0);
				writer.write(out);
			}
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				writer.close();
			}
			catch(Exception ex)
			{
		    }
		}
	}

	/**
	 * Sorts the three groups into scan order, then writes the header, the addressed normal bits,
	 * any buffered redundancy bits, and finally the dummy and edge sections.
	 */
	private void writeBitMap(List<PointCell> normalCellList, List<PointCell> dummyCellList, List<PointCell> edgeCellList) 
	{
		int i, j;// create comparators to controll the sort logic
		
		// Each comparator name gives the primary key first: Ydown means larger Y first, Xup means
		// smaller X first, and the second axis breaks ties.
		Comparator<PointCell> comparatorYdownXup = new Comparator<PointCell>() 
		{
			@Override
			public int compare(PointCell p1, PointCell p2)
			{
				if(p1.point.getY() == p2.point.getY())
				{
					return Integer.compare(p1.point.getX(), p2.point.getX());
				}
				return Integer.compare(p2.point.getY(), p1.point.getY());
			}	
		};
		
		Comparator<PointCell> comparatorYupXup = new Comparator<PointCell>() 
		{
			@Override
			public int compare(PointCell p1, PointCell p2)
			{
				if(p1.point.getY() == p2.point.getY())
				{
					return Integer.compare(p1.point.getX(), p2.point.getX());
				}
				return Integer.compare(p1.point.getY(), p2.point.getY());
			}	
		};
		
		Comparator<PointCell> comparatorYdownXdown = new Comparator<PointCell>() 
		{
			@Override
			public int compare(PointCell p1, PointCell p2)
			{
				if(p1.point.getY() == p2.point.getY())
				{
					return Integer.compare(p2.point.getX(), p1.point.getX());
				}
				return Integer.compare(p2.point.getY(), p1.point.getY());
			}

		};
		
		Comparator<PointCell> comparatorYupXdown = new Comparator<PointCell>() 
		{
			@Override
			public int compare(PointCell p1, PointCell p2)
			{
				if(p1.point.getY() == p2.point.getY())
				{
					return Integer.compare(p2.point.getX(), p1.point.getX());
				}
				return Integer.compare(p1.point.getY(), p2.point.getY());
			}

		};
		

		Comparator<PointCell> comparatorXdownYup = new Comparator<PointCell>() 
		{
			@Override
			public int compare(PointCell p1, PointCell p2)
			{
				if(p1.point.getX() == p2.point.getX())
				{
					return Integer.compare(p1.point.getY(), p2.point.getY());
				}
				return Integer.compare(p2.point.getX(), p1.point.getX());
			}	
		};
		
		Comparator<PointCell> comparatorXupYup = new Comparator<PointCell>() 
		{
			@Override
			public int compare(PointCell p1, PointCell p2)
			{
				if(p1.point.getX() == p2.point.getX())
				{
					return Integer.compare(p1.point.getY(), p2.point.getY());
				}
				return Integer.compare(p1.point.getX(), p2.point.getX());
			}	
		};
		
		Comparator<PointCell> comparatorXdownYdown = new Comparator<PointCell>() 
		{
			@Override
			public int compare(PointCell p1, PointCell p2)
			{
				if(p1.point.getX() == p2.point.getX())
				{
					return Integer.compare(p2.point.getY(), p1.point.getY());
				}
				return Integer.compare(p2.point.getX(), p1.point.getX());
			}

		};
		
		Comparator<PointCell> comparatorXupYdown = new Comparator<PointCell>() 
		{
			@Override
			public int compare(PointCell p1, PointCell p2)
			{
				if(p1.point.getX() == p2.point.getX())
				{
					return Integer.compare(p2.point.getY(), p1.point.getY());
				}
				return Integer.compare(p1.point.getX(), p2.point.getX());
			}

		};
		
		// Without swapRowCol each array row is a run of equal Y scanned along X; with it each row
		// is a run of equal X scanned along Y. The default order is top to bottom and left to
		// right, and flipX or flipY reverses the X or Y direction.
		if(swapRowCol)
		{
			if(!flipX && !flipY)
			{
				Collections.sort(normalCellList, comparatorXupYdown);	
				Collections.sort(dummyCellList, comparatorXupYdown);
				Collections.sort(edgeCellList,  comparatorXupYdown);
			}
			else if(!flipX && flipY)
			{
				Collections.sort(normalCellList, comparatorXupYup);	
				Collections.sort(dummyCellList, comparatorXupYup);
				Collections.sort(edgeCellList, comparatorXupYup);
			}
			else if(flipX && !flipY)
			{
				Collections.sort(normalCellList, comparatorXdownYdown);	
				Collections.sort(dummyCellList, comparatorXdownYdown);
				Collections.sort(edgeCellList, comparatorXdownYdown);
			}
			else if(flipX && flipY)
			{
				Collections.sort(normalCellList, comparatorXdownYup);	
				Collections.sort(dummyCellList, comparatorXdownYup);
				Collections.sort(edgeCellList,comparatorXdownYup);
			}
		} 
		else
		{
			if(!flipX && !flipY)
			{
				Collections.sort(normalCellList, comparatorYdownXup);	
				Collections.sort(dummyCellList, comparatorYdownXup);
				Collections.sort(edgeCellList, comparatorYdownXup);
			}
			else if(!flipX && flipY)
			{
				Collections.sort(normalCellList, comparatorYupXup);	
				Collections.sort(dummyCellList, comparatorYupXup);
				Collections.sort(edgeCellList, comparatorYupXup);
			}
			else if(flipX && !flipY)
			{
				Collections.sort(normalCellList, comparatorYdownXdown);	
				Collections.sort(dummyCellList, comparatorYdownXdown);
				Collections.sort(edgeCellList, comparatorYdownXdown);
			}
			else 
			{
				Collections.sort(normalCellList, comparatorYupXdown);	
				Collections.sort(dummyCellList, comparatorYupXdown);
				Collections.sort(edgeCellList, comparatorYupXdown);
			}
		}
	
		Writer writer = null;

		try 
		{
		  writer = new BufferedWriter(new OutputStreamWriter(
		          FileUtils.newFileOutputStream(this.outFile), "utf-8"));
		  
		  writer.write(String.format("# cellname: %s\n", this.topCell.toLowerCase()));
		  writer.write("# normal bit\n");
		  for(i = 0; i < normalCells.size(); i ++)
		  {
			  writer.write("# " + normalCells.get(i) + "\n");
		  }
		  
		  // Lines for redundant rows or columns are buffered here so they print after all normal
		  // bits, in their own section.
		  StringBuilder redunBuilder = new StringBuilder();
		  int address = 0;
		 
		  for(i = 0; i < row; i ++) 
		  {
			  // Row address in four hex digits. A redundant row takes the previous row's address
			  // with an r prefix and does not advance the counter: rows 0 and 1 print 0000 and
			  // 0001, a redundant row 2 prints r0001, and row 3 prints 0002.
			  String out1 = String.format("%04x", address);
			  Boolean flagRedun = false;
			  
			  if(checkRedundancyRow(i))
			  {
				  flagRedun = true;
				  address --;
				  out1 = String.format("r%04x", address);
			  }
			  address ++;
			  int bitOut = 0;
			  for(j = 0; j < col; j ++) 
			  {
				  // If fewer normal cells were found than row * col, every row is skipped, so no
				  // normal or redundancy lines are written; this also keeps the index below inside
				  // the list.
				  if(row * col > normalCellList.size())
				  {
					  break;  
				  }
				  // The sorted list is read row-major, so entry i * col + j is row i, column j of
				  // the array.
				  Point pt = normalCellList.get(i * col + j).point;	  
				  String out2 = String.format("%d", bitOut);
				  
				  // A redundant column takes the number of the preceding normal bit with an r
				  // prefix and does not advance bitOut: columns 0 and 1 print 0 and 1, a redundant
				  // column 2 prints r1, and column 3 prints 2.
				  if(checkRedundancyCol(j))
				  {
					  out2 = String.format("r%d", bitOut - 1);
					  redunBuilder.append(String.format("%4s %4s %8.3f %8.3f\n", out1, out2, pt.getX()/1000.0, pt.getY()/1000.0));
				  }
				  else
				  {
					  bitOut ++;
					  // Normal columns of a redundant row also go to the redundancy buffer,
					  // keeping the row's r address.
					  if(flagRedun)
					  {
						  redunBuilder.append(String.format("%4s %4s %8.3f %8.3f\n", out1, out2, pt.getX()/1000.0, pt.getY()/1000.0));
					  }
					  else
					  {
						  writer.write(String.format("%4s %4s %8.3f %8.3f\n", out1, out2, pt.getX()/1000.0, pt.getY()/1000.0));
					  }
				  }
			  }
		  }
		  
		  String redunString = redunBuilder.toString();
		  // The redundancy section and its cell-name header appear only when at least one
		  // redundant row or column was recorded.
		  if(!redunString.equals(""))
		  {
			  writer.write("# redundancy bit\n");
			  for(i = 0; i < normalCells.size(); i ++)
			  {
				  writer.write("# " + normalCells.get(i) + "\n");
			  }
			  
			  writer.write(redunString);
		  }
		  

		  writer.write("# dummy bit\n");
		  for(i = 0; i < dummyCells.size(); i ++)
		  {
			  writer.write("# " + dummyCells.get(i) + "\n");
		  }
		  
		  // Dummy and edge cells carry no address; they are tagged t and p in both label columns.
		  for(i = 0; i < dummyCellList.size(); i ++) 
		  {
			  Point pt = dummyCellList.get(i).point;
			  writer.write(String.format("   t    t %8.3f %8.3f\n", pt.getX()/1000.0, pt.getY()/1000.0));
		  }
		  
		  writer.write("# edge bit\n");
		  for(i = 0; i < edgeCells.size(); i ++)
		  {
			  writer.write("# " + edgeCells.get(i) + "\n");
		  }
		  
		  for(i = 0; i < edgeCellList.size(); i ++) 
		  {
			  Point pt = edgeCellList.get(i).point;
			  writer.write(String.format("   p    p %8.3f %8.3f\n", pt.getX()/1000.0, pt.getY()/1000.0));
		  }
		  
		  writer.write("");
		}
		catch(IOException ex)
		{
		 ex.printStackTrace();
		}
		finally 
		{
		  try
		  {
			  writer.close();
		  }  
		  catch(Exception ex)
		  {
			  
		  }
		}
	}

	/**
	 * The parameter shadows the field, which is read as this.row. A row matches when it lies at or
	 * after the start, falls on the step and is among the first numRowRedundancy positions: with
	 * start 3, step 4 and count 2, rows 3 and 7 match and row 11 does not.
	 */
	private boolean checkRedundancyRow(int row) 
	{
		if(redundancyRow)
		{
			// A start at or beyond the array size turns row redundancy off entirely.
			if(redundancyRowStart >= this.row)
			{
				return false;
			}
			
			if(row >= redundancyRowStart && (row - redundancyRowStart) % redundancyRowStep == 0 && (row - redundancyRowStart) / redundancyRowStep < numRowRedundancy)
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Column counterpart of checkRedundancyRow, with the same start, step and count rules applied
	 * to this.col.
	 */
	private boolean checkRedundancyCol(int col) 
	{
		if(redundancyCol)
		{
			if(redundancyColStart >= this.col)
			{
				return false;
			}
			if(col >= redundancyColStart && (col - redundancyColStart) % redundancyColStep == 0 && (col - redundancyColStart) / redundancyColStep < numColRedundancy)
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns the centers of all normal, dummy and edge cells under cellName in cellName's own
	 * coordinates, recursing through instances and caching each result in hashMapPoint. A cell
	 * missing from the parsed data returns an empty list that is not cached.
	 */
	private List<PointCell> getBitCells(String cellName) 
	{
		List<PointCell> pointListRet = new ArrayList<>();
		
		if(!bitmapHandler.getHashMapCell().containsKey(cellName))
		{
			return pointListRet;
		}
		
		BitMapHandler.BitMapCell cell = bitmapHandler.getHashMapCell().get(cellName);
		
		// A listed cell is a leaf: its center is half its width and height, using integer division
		// so width 101 gives 50, shifted by the cell origin when one is set. Instances inside a
		// listed cell are not examined.
		if(normalCells.contains(cellName) || dummyCells.contains(cellName) || edgeCells.contains(cellName))
		{
			
			int x = cell.getSize().getWidth() / 2;
			int y = cell.getSize().getHeight() / 2;
			Point pt = new Point(x, y);
			PointCell center = null;
			if(cell.getOrigin() == null)
			{
				center = new PointCell(cellName, new Point(pt));
			}
			else
			{
				center = new PointCell(cellName, new Point(pt.add(cell.getOrigin())));
			}
			
			pointListRet.add(center);
			hashMapPoint.put(cellName, pointListRet);
			return pointListRet;
		}
				
		// For each instance, the child's points come from the cache or a recursive call and are
		// then moved into this cell's frame by the instance origin and rotation.
		for(int i = 0; i < cell.getInstList().size(); i ++)
		{
			BitMapHandler.BitMapInst inst = cell.getInstList().get(i);
			List<PointCell> pointList;
			if(hashMapPoint.containsKey(inst.getCellName()))
			{
				pointList = hashMapPoint.get(inst.getCellName());
			}
			else
			{
				pointList = getBitCells(inst.getCellName());	
				// An empty child contributes nothing; a cached empty list has the same effect
				// through the zero-length loop below.
				if(pointList.size() == 0)
				{
					continue;
				}
			}
					
			for(int j = 0; j < pointList.size(); j ++)
			{
				PointCell center = new PointCell(pointList.get(j).cellName, transform(pointList.get(j).point, inst.getOrigin(), inst.getRotation()));
				pointListRet.add(center);
			}	
		}
		
		hashMapPoint.put(cellName, pointListRet);
		return pointListRet;
	}
	
	/**
	 * Rotates or mirrors pt about the child's own origin, then translates it by the instance
	 * origin. Example: pt (10, 20) with origin (100, 200) and R90 gives (100 - 20, 200 + 10) =
	 * (80, 210). A rotation not listed here throws IllegalArgumentException.
	 */
	private Point transform(Point pt, Point origin, Rotation rot)
	{
		int x = pt.getX();
		int y = pt.getY();
		
		int x1 = origin.getX();
		int y1 = origin.getY();
		
		switch(rot)
		{
			case R0: 
				return new Point(x1 + x, y1 + y);
			case R90: 
				return new Point(x1 - y, y1 + x);
			case R180: 
				return new Point(x1 - x, y1 - y);
			case R270: 
				return new Point(x1 + y, y1 - x);
			case MY: 
				return new Point(x1 - x, y1 + y);
			case MYR90: 
				return new Point(x1 - y, y1 - x);
			case MX: 
				return new Point(x1 + x, y1 - y);
			case MXR90: 
				return new Point(x1 + y, y1 + x);	   
			default: throw new IllegalArgumentException();			
		}
	}
	
	/**
	 * Pairs a leaf cell's name with one center point; generate replaces the point with its
	 * grid-snapped copy before sorting.
	 */
	private class PointCell
	{
		private String cellName;
		private Point point;
		
		public PointCell()
		{
			cellName = "";
		}
		
		public PointCell(String cellName, Point point)
		{
			this.cellName = cellName;
			this.point = point;
		}
		
		public void setPoint(Point pt)
		{
			point = pt;
		}
	}
}
