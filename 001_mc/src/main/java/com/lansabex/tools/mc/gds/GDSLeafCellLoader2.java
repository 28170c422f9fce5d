package com.lansabex.tools.mc.gds;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.jj.StructureParser;
import com.lansabex.tools.mc.layout.LeafCell;
import com.lansabex.tools.mc.layout.layermap.LayerMap;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.util.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GDSLeafCellLoader2 loads gds data stream into LeafCell objects.
 * 
 * 
 */
public final class GDSLeafCellLoader2 extends GDSLeafCellLoader {
	private LayerMap layerMap;
	/**
	 * Cache of loaded cells, keyed by the name they were requested with.
	 */
	private Map<String, LeafCell> library = Collections
			.synchronizedMap(new HashMap<String, LeafCell>());
	private Set<String> references;
	private GDSReferenceHandler referenceHandler;
	private double defaultMag;
	/**
	 * The default mag comes from the first cell whose handler reports a positive mag; later cells
	 * never change it, and it stays 0 until then.
	 */
	private boolean flagMag = false;
	private Map<String, Map<String, List<String>>> preferPinEdges;
	private Map<String, Map<String, List<BigDecimal>>> preferPinEdges2;
	private GDSInputStreamManager gdsInputStreamManager;
	private PinHandler.InternalPort internalPort = null;
	private Map<String, List<String>> baseNameEndsWithNumber = new HashMap<String, List<String>>();

	public GDSLeafCellLoader2(GDSInputStreamManager gdsInputStreamManager,
			LayerMap layerMap) {
		this.gdsInputStreamManager = gdsInputStreamManager;
		this.layerMap = layerMap;
		// The same set is shared with the reference handler, so references added through either
		// one show up in both.
		this.references = Collections
				.synchronizedSet(new HashSet<String>());
		referenceHandler = new GDSReferenceHandler2(gdsInputStreamManager,
				references);
	}

	@Override
	public void setPreferPinEdges(
			Map<String, Map<String, List<String>>> preferPinEdges) {
		this.preferPinEdges = preferPinEdges;
	}

	@Override
	public void setInternalPort(BigDecimal width, BigDecimal height,
			BigDecimal x) {
		// If any value is null, the previously set port is kept.
		if (width != null && height != null && x != null) {
			internalPort = new PinHandler.InternalPort(width, height, x);

		}
	}

	/**
	 * Gets the leaf cell object from the specific name.
	 * 
	 * @param name
	 *            the leaf cell name.
	 * @return the leaf cell object.
	 * @throws IOException
	 * @throws LoadLeafCellErrorException
	 * @throws ParseException
	 */
	private LeafCell getLeafCell0(String name) throws IOException,
			LoadLeafCellErrorException, ParseException {
		/* First phase: parse the gds file */
		PinHandler handler = new PinHandler(layerMap, referenceHandler,
				pinNoIndexList);
		handler.setPreferPinEdges(preferPinEdges);
		handler.setPreferPinEdges2(preferPinEdges2);
		handler.setInternalPort(internalPort);
		handler.setBaseNameEndsWithNumber(baseNameEndsWithNumber);
		InputStream in = gdsInputStreamManager.getInputStream(name);
		if (in == null) {
			throw new LoadLeafCellErrorException("Could not find cell " + name);
		}
		StructureParser parser = new StructureParser(in, handler);
		parser.parse();
		in.close();
		LeafCell leafcell = handler.getLeafcell();
		if (flagMag == false && handler.getDefaultMag() > 0) {
			this.defaultMag = handler.getDefaultMag();
			Logger.logger.debug("Mag: " + defaultMag);
			flagMag = true;
		}
		/*
		 * Second phase: parse the _pgm cell if it exists
		 */
		String xdec = leafcell.getName() + "_pgm";
		try {

			InputStream in2 = gdsInputStreamManager.getInputStream(xdec);
			if (in2 != null) {
				XDECHandler xdecHandler = new XDECHandler(leafcell, layerMap,
						pinNoIndexList);
				StructureParser parser2 = new StructureParser(in2, xdecHandler);
				parser2.parse();
				in2.close();
			}
		} catch (FileNotFoundException e) {
			// a missing _pgm cell is not an error
		}

		/*
		 * Third phase: parse the ant.xml file if it exists
		 */
		if (antennaPath != null) {
			File antFile = FileUtils.mkfile(antennaPath, leafcell.getName(),
					"ant.xml");
			if (antFile.exists()) {
				AntennaLoader loader = new AntennaLoader(antFile, leafcell,
						layerMap);
				try {
					// Antenna errors are only logged, so the cell is still returned, just without
					// antenna data.
					loader.load();
				} catch (LoadLeafCellErrorException ex) {
					Logger.logger.error(ex.getMessage());
				}
			}
		}
		// A cell with zero area is logged but still returned.
		if (leafcell.getSize().isZeroArea()) {
			Logger.logger.error(
					"There is no layer border in gds cell %s",
					leafcell.getName());
		}
		return leafcell;
	}

	/**
	 * Returns a LeafCell given its name.
	 * 
	 * @param name
	 *            a specific name of leaf cell.
	 * @return the leaf cell object.
	 * @throws LoadLeafCellErrorException
	 * @throws IOException
	 */
	@Override
	public LeafCell getLeafCell(String name) throws LoadLeafCellErrorException,
			IOException {
		LeafCell leafcell = library.get(name);
		if (leafcell != null)
			return leafcell;
		// The name is recorded before parsing, so it stays in references even if loading fails.
		references.add(name);
		try {
			leafcell = getLeafCell0(name);
		} catch (ParseException e) {
			throw new LoadLeafCellErrorException(name, e);

		} catch (IllegalArgumentException e) {
			throw new LoadLeafCellErrorException(name, e);
		}
		// A structure whose name differs from the requested one is rejected and never cached.
		if (leafcell.getName().equals(name)) {
			library.put(name, leafcell);
		} else {
			String msg = Messages.getMessage("error.match.leafcell.name", name,
					leafcell.getName());
			throw new LoadLeafCellErrorException(msg);

		}
		return leafcell;
	}

	/**
	 * Add a leaf cell into the library.
	 * 
	 * @param leafcell
	 */
	@Override
	public void addLeafCell(LeafCell leafcell) {
		// Replaces any cached cell with the same name.
		library.put(leafcell.getName(), leafcell);
	}

	/**
	 * Gets the set of references to gds code.
	 * 
	 * @return a set of gds reference.
	 */
	@Override
	public Set<String> getReferences() {
		return references;
	}

	/**
	 * Gets leaf cell by name.
	 * 
	 * @param name
	 *            the specific name of leaf cell.
	 * @return the leaf cell object.
	 */
	@Override
	public LeafCell getCellByName(String name) {
		return library.get(name);
	}

	/**
	 * Gets the default mag of a cell.
	 * 
	 * @return the mag.
	 */
	@Override
	public double getDefaultMag() {
		return defaultMag;
	}

	/**
	 * Get data from the specified path in gds package.
	 * 
	 * @param name
	 *            the name of stream
	 * @return the input stream.
	 * @throws IOException
	 */
	@Override
	public InputStream getCellDataStream(String name) throws IOException {
		InputStream in = gdsInputStreamManager.getInputStream(name);
		return in;
	}

	@Override
	public void addReference(String sname) {
		referenceHandler.addReference(sname);
	}

	@Override
	public Set<String> getLeafCells() {
		// Returns a live view of the cache keys, so it changes as more cells are loaded.
		return library.keySet();
	}

	@Override
	public void setBaseNameEndsWithNumber(
			Map<String, List<String>> baseNameEndsWithNumber) {
		this.baseNameEndsWithNumber = baseNameEndsWithNumber;

	}
}
