/*
 * Builds a two-way lookup of Layer records, by (streamNumber, dataType) and by (layerName,
 * purpose), from a built-in table or a whitespace-separated text file. The static loader turns the
 * file into a Layer array, and every constructor funnels that array into the varargs constructor.
 * That constructor stores each layer in both maps and then caches the border and xdec layers,
 * which the is*Layer checks read. Construction fails with an Error if either cached layer is
 * absent, so after construction both are non-null.
 */
package com.lansabex.tools.mc.layout.layermap;

import com.lansabex.tools.mc.io.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayerMap {
	/**
	 * Keyed by key1(streamNumber, dataType); it serves getLayer and containsLayer with short
	 * arguments.
	 */
	private Map<Integer, Layer> streamNumberMap = new HashMap<Integer, Layer>();

	/**
	 * Keyed by key2(layerName, purpose); the constructor also uses it to find the border and xdec
	 * layers.
	 */
	private Map<Integer, Layer> namePurposeMap = new HashMap<Integer, Layer>();

	/**
	 * Resolved once in the constructor and never reassigned afterwards.
	 */
	private Layer borderLayer;
	private Layer xdecLayer;
	
	public LayerMap() {
		// Default table of sixteen layers: M1 to M7 with the pin purpose, M1 to M7 with the
		// drawing purpose, plus BORDER with drawing and XDEC with boundary, which the varargs
		// constructor requires.
		this(new Layer(LayerName.M1, LayerPurpose.pin, (short)131, (short)0),
			 new Layer(LayerName.M2, LayerPurpose.pin, (short)132, (short)0),
			 new Layer(LayerName.M3, LayerPurpose.pin, (short)133, (short)0),
			 new Layer(LayerName.M4, LayerPurpose.pin, (short)134, (short)0),
			 new Layer(LayerName.M5, LayerPurpose.pin, (short)135, (short)0),
			 new Layer(LayerName.M6, LayerPurpose.pin, (short)136, (short)0),
			 new Layer(LayerName.M7, LayerPurpose.pin, (short)137, (short)0),
			 
			 new Layer(LayerName.M1, LayerPurpose.drawing, (short)31, (short)0),
			 new Layer(LayerName.M2, LayerPurpose.drawing, (short)32, (short)0),
			 new Layer(LayerName.M3, LayerPurpose.drawing, (short)33, (short)0),
			 new Layer(LayerName.M4, LayerPurpose.drawing, (short)34, (short)0),
			 new Layer(LayerName.M5, LayerPurpose.drawing, (short)35, (short)0),
			 new Layer(LayerName.M6, LayerPurpose.drawing, (short)36, (short)0),
			 new Layer(LayerName.M7, LayerPurpose.drawing, (short)37, (short)0),
			 
			 new Layer(LayerName.BORDER, LayerPurpose.drawing, (short)108, (short)0),
			 new Layer(LayerName.XDEC, LayerPurpose.boundary, (short)127, (short)0)
			 
		);
	}


	/**
	 * Reads one layer per line and returns them in file order. A line must have exactly four
	 * whitespace-separated fields: a LayerName constant, a LayerPurpose constant, and two shorts.
	 * For example, "M1 pin 131 0" becomes M1, pin, 131, 0.
	 */
	public static Layer[] loadLayerMap(File layerMapFile) {
		try {
			InputStream iss = InputStreamFactory.getDefault().getInputStream(layerMapFile);
			LineNumberReader buf = new LineNumberReader(new InputStreamReader(iss));
			// Read Line by line
			List<Layer> layers = new ArrayList<Layer>();
			String line;
			while ((line = buf.readLine()) != null) {
				// Trimming first stops leading spaces from producing an empty first token, and
				// lets indented '#' lines count as comments.
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] s = line.split("\\s+");

				if (s.length != 4) {
					// At this point getLineNumber is the 1-based number of the line just read.
					throw new Error("LayerMap format error at line " + buf.getLineNumber() + 
								    ". Expected (layerName, purpose, streamNumber,dataType)");
				}
				// valueOf is case-sensitive and throws IllegalArgumentException for an unknown
				// name, which the catch below turns into an Error.
				LayerName layerName = LayerName.valueOf(s[0]);
				LayerPurpose purpose = LayerPurpose.valueOf(s[1]);
				// Values outside the short range throw NumberFormatException, as do non-numeric
				// fields.
				short streamNumber = Short.parseShort(s[2]);
				short dataType = Short.parseShort(s[3]);
				
				Layer layer = new Layer(layerName, purpose , streamNumber , dataType);
				layers.add(layer);
			}
			
			return layers.toArray(new Layer[0]);
		} catch (NumberFormatException e) {
			// NumberFormatException is a subclass of IllegalArgumentException, so this clause
			// catches it before the broader one can.
			throw new Error(e);
		} catch (IOException e) {
			throw new Error(e);
		} catch (IllegalArgumentException e) {
			throw new Error(e);
		}

	}
	

	/**
	 * Stores every layer in both maps in array order. A key already held by an equal layer is
	 * accepted, while a different layer under the same key throws IllegalArgumentException. After
	 * that, BORDER/drawing and XDEC/boundary must both exist, or an Error is thrown.
	 */
	public LayerMap(Layer... layers) {
		for (Layer layer : layers) {
			put(layer);
		}
		
		borderLayer = getLayer(LayerName.BORDER, LayerPurpose.drawing);
		if (borderLayer == null) {
			throw new Error("Layer prBoundary is not defined in the layermap file");
		}
		
		xdecLayer = getLayer(LayerName.XDEC, LayerPurpose.boundary);
		if (xdecLayer == null) {
			throw new Error("Layer xdec is not defined in the layermap file");
		}
	}

	public LayerMap(File file) {
		this(loadLayerMap(file));
	}
	
	public LayerMap(String fileName) {
		this(loadLayerMap(new File(fileName)));
	}
	
	public Layer getBorderLayer() {
		return borderLayer;
	}

	/**
	 * Compares against the cached border layer, and its short fields widen to int; with the
	 * default table, (108, 0) returns true.
	 */
	public boolean isBorderLayer(int streamNumber, int dataType) {
		if ( borderLayer.getStreamNumber() == streamNumber
		    &&
		    borderLayer.getDataType() == dataType) {
			return true;
		}
		return false;
	}

	public boolean isXdecLayer(int streamNumber, int dataType) {
		if ( xdecLayer.getStreamNumber() == streamNumber
		    &&
		    xdecLayer.getDataType() == dataType) {
			return true;
		}
		return false;
	}

	public Layer getXdecLayer() {
		return xdecLayer;
	}

	/**
	 * Null when no layer uses this pair; containsLayer relies on that.
	 */
	public Layer getLayer(short streamNumber, short dataType) {
		Integer key = key1(streamNumber, dataType);
		return streamNumberMap.get( key);
	}
	
	public boolean containsLayer(short streamNumber, short dataType) {
		if (getLayer(streamNumber, dataType ) != null ) {
			return true;
		} else {
			return false;
		}
	}
	
	public Layer getLayer(LayerName layerName, LayerPurpose purpose) {
		Integer key = key2(layerName, purpose);
		return namePurposeMap.get(key);
	}
	
	public boolean containsLayer(LayerName layerName, LayerPurpose purpose) {
		if  (getLayer(layerName, purpose) != null) {
			return true;
		} else {
			return false;
		}
	}


	
	
	private void put(Layer layer) {
		put1(layer);
		put2(layer);
	}
	
	/**
	 * A repeat equal to the existing entry passes silently, but any other layer under the same
	 * stream/data-type key throws.
	 */
	private void put1(Layer layer) {
		Integer key1 = key1(layer.getStreamNumber(), layer.getDataType());
		
		Layer prevLayer = streamNumberMap.put(key1, layer);
		if (prevLayer != null && !prevLayer.equals(layer)) {
			String msg = String.format("A layer already exists but different (layerName, purpose). Current layer %s, adding layer %s"
				,	prevLayer, layer
			);
			throw new IllegalArgumentException(msg);
		}
	}
	
	/**
	 * Same rule as put1, applied to the name/purpose key.
	 */
	private void put2(Layer layer) {
		Integer key2 = key2(layer.getLayerName(), layer.getPurpose());
		
		Layer prevLayer = namePurposeMap.put(key2, layer);
		if (prevLayer != null && !prevLayer.equals(layer)) {
			String msg = String.format("A layer already exists but different (streamNumber, dataType). Current layer %s, adding layer %s"
				,	prevLayer, layer
			);
			throw new IllegalArgumentException(msg);
		}
	}
	
	/**
	 * Puts the stream number in the high 16 bits and the data type in the low 16 bits: (31, 0)
	 * gives 31 * 65536 = 2031616.
	 */
	private static int key1(short streamNumber, short dataType) {
		int result = streamNumber;
		return (result << 16) | dataType;
	}
	
	/**
	 * Packs the enum ordinals the same way: BORDER (ordinal 21) with drawing (ordinal 0) gives 21
	 * * 65536 = 1376256, and M1 with pin gives 3.
	 */
	private static int key2(LayerName layerName, LayerPurpose purpose) {
		int result = layerName.ordinal();
		return (result << 16) | purpose.ordinal();
	}

}
