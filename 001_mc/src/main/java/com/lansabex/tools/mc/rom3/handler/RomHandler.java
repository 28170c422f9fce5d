/*
 * Places ROM leaf cells into a GDSII layout. The constructor parses the XML design data with a
 * validating SAX parser, keeps its pattern map, gap rules and flip rules, and derives the cluster
 * grid size from word, bit and mux. outputGds2View then walks the physical ROM code one cluster at
 * a time. For each cluster it picks a leaf cell from the center and around patterns, resolves the
 * row and column gaps, and writes one structure reference while moving a placement cursor.
 * Afterwards it appends the definitions of the referenced leaf cells from the leaf cell library.
 */
package com.lansabex.tools.mc.rom3.handler;

import com.lansabex.tools.mc.gds.GDSLeafCellLoader;
import com.lansabex.tools.mc.gds.GDSOutputStream;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.main.Constants;
import com.lansabex.tools.mc.rom3.FlipCellSection;
import com.lansabex.tools.mc.rom3.Gap;
import com.lansabex.tools.mc.rom3.GapSection;
import com.lansabex.tools.mc.rom3.PatternMap;
import com.lansabex.tools.mc.rom3.PatternMapCell;
import com.lansabex.tools.mc.rom3.PhysicalBitMapProcessor;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.exception.InvalidPositionException;
import com.lansabex.tools.mc.rom3.exception.NotFoundLeafCellException;
import com.lansabex.tools.mc.rom3.exception.UndefinedAroundPatternException;
import com.lansabex.tools.mc.rom3.exception.UndefinedCenterPatternException;
import com.lansabex.tools.mc.util.CommonUtils;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class RomHandler {
	private PatternMap patternMap = new PatternMap();
	private GapSection gapRule = new GapSection();
	private FlipCellSection flipCell = new FlipCellSection();
	/**
	 * Numbers of cluster rows and columns; loadRomDesignDataFile sets them, and the gap lookups
	 * pass them on.
	 */
	private int cellRowNumber;
	private int cellColumnNumber;

	/**
	 * Writes the whole library to outFileName and returns the final cursor position: X is the
	 * width of the last row, including its leading gaps, and Y is the total height. The right gap
	 * of the last column and the gap below the last row are never added.
	 */
	public Size outputGds2View(String gds2LeafCell, RomCode physicalRomCode, String romName, File outFileName) 
	throws UndefinedAroundPatternException, IOException, NotFoundLeafCellException, UndefinedCenterPatternException, InvalidPositionException {
	    GDSOutputStream gdsOutStream = new GDSOutputStream(outFileName, true);
	    gdsOutStream.writeHeader();
	    // The library is named after the ROM plus a .db suffix, and its single top structure
	    // carries the ROM name itself.
	    String libname = romName + ".db";
	    gdsOutStream.writeBgnlib(libname);
	    gdsOutStream.writeUnits(Constants.USER_UNIT.doubleValue(), Constants.DATABASE_UNIT.doubleValue());
	    gdsOutStream.writeBgnstr(romName);
	    
	    // X goes back to 0 for every cluster row, while Y accumulates across rows.
	    long currentX = 0, currentY = 0;
	    Gap aboveGap = null;// aboveGap is the gap above current cell (including boundary) below previous cell
	    Gap lowerGap = null;
	    Gap leftGap = null; // leftGap is the gap to the left of current cell
	    Gap rightGap = null;// (including boundary) to the right of previous cell
	    
	    Size rotatedBoundary = new Size();
	    PhysicalBitMapProcessor physicalBitMap = new PhysicalBitMapProcessor(physicalRomCode);
	    int word = physicalRomCode.getWord();
	    int bit = physicalRomCode.getBit();

	    // A set, so each leaf cell name is registered with the loader once, however many instances
	    // use it.
	    Set<String> leafcells = new HashSet<String>();
	    
	    // i is the first word of a cluster row, so i / clusterY is the cluster row index used by
	    // the gap and flip lookups.
	    for(int i=0; i<word; i += patternMap.getClusterY()){
	    	currentX = 0;
	    	// For i > 0 the gap between this row and the previous one is the lowerGap fetched on
	    	// the previous pass; only the first row looks up gap index 0. The gap is added to Y
	    	// before the row is placed.
	    	aboveGap = getLowerGapAtWordLine(i, lowerGap);
	    	lowerGap = getAboveGapAtWordLine(i);
	    	if(aboveGap != null){
	    		currentY += aboveGap.getSpace().intValue();
	    	}
	    	// Column gaps are chained the same way within a row, so they start again from null for
	    	// each row.
	    	leftGap  = null;
	    	rightGap = null;
	    	for(int j=0; j<bit; j += patternMap.getClusterX()){
	    		// For j > 0 the left gap is the previous column's right gap, so a gap shared by
	    		// two columns is added only once.
	    		leftGap = getLeftGapAtBitIndex(j, rightGap);
	    		rightGap = getRightGapAtBitIndex(j);
	    		if(leftGap != null){
	    			currentX += leftGap.getSpace().intValue();
	    		}
	    		
	    		// The around pattern takes all four gaps, so they must be resolved before it is
	    		// computed.
	    		String centerPattern = physicalBitMap.getCenterPattern(i, j, patternMap);
	    		String aroundPattern = physicalBitMap.getAroundPattern(i, j, patternMap, gapRule, 
	    				lowerGap, aboveGap, leftGap, rightGap, centerPattern);

	    		PatternMapCell pmCell = patternMap.get(centerPattern, aroundPattern);
	    		// The flip rotation depends on the cluster column and row indices. The instance
	    		// origin is derived from the cursor and the unrotated cell size.
	    		Rotation rotation = flipCell.calculateRotation(pmCell, j / patternMap.getClusterX(), i / patternMap.getClusterY());
	    		Point newOrigin = rotation.getInstanceOrigin(new Point((int)currentX, (int)currentY),
	    				new Size(patternMap.getMapCellWidth(), patternMap.getMapCellHeight()));
				String sname = pmCell.getCellName();
				leafcells.add(sname);
				boolean mx = rotation.getGdsMx();
				double angle = rotation.getGdsAngle();
				// Coordinates are scaled by toGdsInt before they are written.
				int x = toGdsInt( newOrigin.getX() );
				int y = toGdsInt( newOrigin.getY() );
				gdsOutStream.writeSref(sname, mx, false, false, 1.0, angle, x, y);
	    		// The cursor advances by the cell size transformed by the pattern cell's own
	    		// rotation, not by the flip rotation computed above.
	    		Size sz = new Size(patternMap.getMapCellWidth(), patternMap.getMapCellHeight());
	    		rotatedBoundary = pmCell.getRotation().transform(sz);
	    		currentX += rotatedBoundary.getWidth();
	    	}// for
	    	// The row height comes from the last cell placed, so the cells of one row are expected
	    	// to share a height.
	    	currentY += rotatedBoundary.getHeight();
	    }// for
	    
	    // The top structure must be closed before the leaf cell structures are appended, because
	    // GDSII structures follow one another rather than nest.
	    gdsOutStream.writeEndstr();
	    
		// load leaf cells
		GDSLeafCellLoader gdsLoader = GDSLeafCellLoader.getInstance(gds2LeafCell);
		for(String cell : leafcells){
			gdsLoader.addReference(cell);
		}
		// Iterates the loader's reference list rather than the set, copying each cell's structure
		// data into the output and closing its stream.
		for(String cell : gdsLoader.getReferences()){
			InputStream in = gdsLoader.getCellDataStream(cell);
			FileUtils.cat(gdsOutStream, in);
			in.close();
		}
	    
	    gdsOutStream.writeEndlib();
	    gdsOutStream.close();
	    // The casts truncate the long cursor values to int.
	    return new Size((int)currentX, (int)currentY);
	}
	
	private static final BigDecimal TEN_POWER_5 = BigDecimal.valueOf(100000L);
	
	/**
	 * Divides exactly by 100000, which always terminates for a power of ten, and converts the
	 * result with CommonUtils; for example, 250000 becomes 2.5 before conversion.
	 */
	private static int toGdsInt(int n){
		BigDecimal d = BigDecimal.valueOf(n).divide(TEN_POWER_5);
		return CommonUtils.toGdsInt(d);
	}
	
	/**
	 * Returns the gap after the cluster column that starts at bitIndex, which is cluster index
	 * plus one. For example, clusterX 2 and bitIndex 4 give (4+2)/2 = 3.
	 */
	public Gap getRightGapAtBitIndex(int bitIndex){
		return gapRule.findXGapAtCellColumnIndex((bitIndex+patternMap.getClusterX())/patternMap.getClusterX(), cellColumnNumber);
	}
	
	/**
	 * Only bitIndex 0 looks up column gap 0; every other column reuses preXGap, the previous
	 * column's right gap.
	 */
	public Gap getLeftGapAtBitIndex(int bitIndex, Gap preXGap){
		if(bitIndex != 0){//not first column
			return preXGap;
		}
		return gapRule.findXGapAtCellColumnIndex(bitIndex / patternMap.getClusterX(), cellColumnNumber);
	}
	
	/**
	 * Returns the gap after the cluster row that starts at wordLine. For example, clusterY 4 and
	 * wordLine 8 give gap index 3.
	 */
	public Gap getAboveGapAtWordLine(int wordLine){
		return gapRule.findYGapAtCellRowIndex((wordLine+patternMap.getClusterY())/patternMap.getClusterY(), cellRowNumber);
	}
	
	public Gap getLowerGapAtWordLine(int wordLine, Gap preYGap){
		if(wordLine != 0){//not first row
			return preYGap;
		}else{
			return gapRule.findYGapAtCellRowIndex(wordLine / patternMap.getClusterY(), cellRowNumber);
		}
	}
	
	public RomHandler(String romDesignDataFile, String systemId, int word, int bit, int mux) throws Exception{
		loadRomDesignDataFile(romDesignDataFile, systemId, word, bit, mux);
	}
	
	/**
	 * Validation is forced on, and the error handler rethrows even warnings, so any diagnostic
	 * aborts the load. systemId gives the parser a base for resolving relative references.
	 */
	public void loadRomDesignDataFile(String fileName, String systemId, int word, int bit, int mux) throws Exception{
		XMLReader parser = XMLReaderFactory.createXMLReader();
		
	    RomDesignDataFileHandler rddfHandler = new RomDesignDataFileHandler();
	    parser.setContentHandler(rddfHandler);
	    if (!parser.getFeature("http://xml.org/sax/features/validation")){
	    	parser.setFeature("http://xml.org/sax/features/validation",true);
	    }
	    // set ErrorHandler
	    ErrorHandler error = new RomErrorHandler();
	    parser.setErrorHandler(error);
	    InputStream in = InputStreamFactory.getDefault().getInputStream(new File(fileName));
	    InputSource is = new InputSource(in);
	    is.setSystemId(systemId);
	    parser.parse(is);
	    in.close();
	    
	    this.patternMap = rddfHandler.getPatternMap();
	    this.gapRule    = rddfHandler.getGapRule();
	    this.flipCell = rddfHandler.getFlipSection();
	    // Mux folds words into rows and widens columns. For example, word 1024, bit 8 and mux 4
	    // give 256 rows and 32 columns; with a 2 by 2 cluster that makes 128 cluster rows and 16
	    // cluster columns. Integer division drops remainders, and a mux of 0 throws
	    // ArithmeticException.
	    int row = (word / mux);
	    int col = (bit * mux);
	    cellColumnNumber = col / patternMap.getClusterX();
		cellRowNumber	 = row / patternMap.getClusterY();
	}
	
	/**
	 * Turns every SAX diagnostic, warnings included, into an exception that ends the parse.
	 */
	private static class RomErrorHandler implements ErrorHandler {

		@Override
		public void warning(SAXParseException exception) throws SAXException {
			throw exception;
		}

		@Override
		public void error(SAXParseException exception) throws SAXException {
			throw exception;
		}

		@Override
		public void fatalError(SAXParseException exception) throws SAXException {
			throw exception;
		}
		
	}
}
