/*
 * JUnit 4 tests for layer lookup, plus hash map timing runs. One test proves that shift-and-or key
 * packing has no collisions over byte-sized halves. Another checks that a LayerMap built from an
 * array finds each layer both by name and purpose and by its two numbers. Four tests time a
 * 10000-entry HashMap filled and read in two ways, printing elapsed milliseconds without asserting
 * anything.
 */
package com.lansabex.tools.mc.layout.tech;

import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.layout.layermap.LayerMap;
import com.lansabex.tools.mc.layout.layermap.LayerName;
import com.lansabex.tools.mc.layout.layermap.LayerPurpose;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class LayerMapTest {
	
	/**
	 * Puts h in the upper 16 bits and l in the lower; with l below 65536 the parts never overlap,
	 * so hash(1, 2) = 65536 | 2 = 65538.
	 */
	private static int hash(int h, int l) {
		int i = (h << 16) | l;
		return i;
	}
	
	@Test
	public void testUniqueHashCode() {
		Map<Object, Object> map = new HashMap<Object, Object>();
		// There are 256 x 256 pairs, so 65536 distinct keys are expected; a non-null result from
		// put would mean two pairs packed to the same key.
		for (int h = 0; h < 256; h ++) {
		    for (int l = 0; l < 256; l++) {
		    	int i = hash(h, l);
		        if(map.put(i, new Object()) != null) {
		            Assert.assertTrue(false);
		        }
		    }
		}
		Assert.assertEquals(65536, map.size());
	}
	
    @Test
    public void testGetLayer() {
        // Each layer pairs a name and purpose with two short numbers.
        Layer[] layers = new Layer[] { new Layer(LayerName.M1, LayerPurpose.pin, (short)131, (short)0),
                new Layer(LayerName.M2, LayerPurpose.pin, (short)132, (short)0),
                new Layer(LayerName.M3, LayerPurpose.pin, (short)133, (short)0),
                new Layer(LayerName.M4, LayerPurpose.pin, (short)134, (short)0),
                new Layer(LayerName.M5, LayerPurpose.pin, (short)135, (short)0),
                new Layer(LayerName.M6, LayerPurpose.pin, (short)136, (short)0),
                new Layer(LayerName.M7, LayerPurpose.pin, (short)137, (short)0),
                new Layer(LayerName.M1, LayerPurpose.boundary, (short)131, (short)1),
                new Layer(LayerName.M2, LayerPurpose.boundary, (short)132, (short)1),
                new Layer(LayerName.M3, LayerPurpose.boundary, (short)133, (short)1),
                new Layer(LayerName.M4, LayerPurpose.boundary, (short)134, (short)1),
                new Layer(LayerName.M5, LayerPurpose.boundary, (short)135, (short)1),
                new Layer(LayerName.M6, LayerPurpose.boundary, (short)136, (short)1),
                new Layer(LayerName.M7, LayerPurpose.boundary, (short)137, (short)1),
                new Layer(LayerName.BORDER, LayerPurpose.drawing, (short)108, (short)0),
                new Layer(LayerName.XDEC, LayerPurpose.boundary, (short)127, (short)0),
                new Layer(LayerName.BORDER, LayerPurpose.drawing, (short)108, (short)0),
                new Layer(LayerName.XDEC, LayerPurpose.drawing, (short)127, (short)0) };
        LayerMap layerMap = new LayerMap(layers);
        for (Layer layer : layers) {
            Layer byName = layerMap.getLayer(layer.getLayerName(), layer.getPurpose());
            Layer byNumber = layerMap.getLayer(layer.getStreamNumber(), layer.getDataType());
            // Identity comparison: both lookups must return the very instance that was stored, not
            // an equal copy.
            Assert.assertTrue(layer == byName);
            Assert.assertTrue(layer == byNumber);
        }
    }
	
    @Test
    public void testHashMap1() {
        // Wall-clock timing with currentTimeMillis, so the printed figure includes map growth and
        // varies between runs.
        long start = System.currentTimeMillis();
        Map<Object, Object> map = new HashMap<Object, Object>();
        // Integer keys are autoboxed from 0..9999 and read back through keySet and get, so each
        // read costs a second hash lookup.
        for (int i = 0; i < 10000; i++) {
        	 Object val = new Object();
        	 map.put(i, val);
        }
        for (Object i : map.keySet()) {
           map.get(i);
        }
        start = System.currentTimeMillis() - start;
        System.out.println("Values:" + start);
        
    }
    
    @Test
    public void testHashMap2() {
        long start = System.currentTimeMillis();
        // Object keys hash by identity, and the read pass walks entrySet, taking values without
        // any lookup.
        Map<Object, Object> map = new HashMap<Object, Object>();
        for (int i = 0; i < 10000; i++) {
        	 Object val = new Object();
        	 map.put(val, val);
        }
        for (Map.Entry<Object, Object> e : map.entrySet()) {
           e.getValue();
        }
        start = System.currentTimeMillis() - start;
        System.out.println("Entries:" + start);
        
    }
    
    
    /**
     * Repeats testHashMap1 step for step, printing under the same Values label.
     */
    @Test
    public void testHashMap3() {
        long start = System.currentTimeMillis();
        Map<Object, Object> map = new HashMap<Object, Object>();
        for (int i = 0; i < 10000; i++) {
        	 Object val = new Object();
        	 map.put(i, val);
        }
        for (Object i : map.keySet()) {
           map.get(i);
        }
        start = System.currentTimeMillis() - start;
        System.out.println("Values:" + start);
        
    }
    
    /**
     * Repeats testHashMap2 step for step, printing under the same Entries label.
     */
    @Test
    public void testHashMap4() {
        long start = System.currentTimeMillis();
        Map<Object, Object> map = new HashMap<Object, Object>();
        for (int i = 0; i < 10000; i++) {
        	 Object val = new Object();
        	 map.put(val, val);
        }
        for (Map.Entry<Object, Object> e : map.entrySet()) {
           e.getValue();
        }
        start = System.currentTimeMillis() - start;
        System.out.println("Entries:" + start);
        
    }
    
	
}
