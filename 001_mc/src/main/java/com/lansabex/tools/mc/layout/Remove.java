package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.layout.layermap.LayerName;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a removal target. A field left null by a shorter constructor means that criterion is
 * not given.
 */
public class Remove {
	private String name;
	private Edge edge;
	private LayerName layer;
	/**
	 * Defaults to an empty mutable list. The four-argument constructor stores the caller's list as
	 * passed, even null.
	 */
	private List<String> excludes = new ArrayList<String>();

	/**
	 * name에 해당하는 구조물을 삭제
	 * 
	 * @param name
	 */
    public Remove(String name) {
		this.name = name;
	}
    
    /**
     * name과 edge가 지정된 구조물을 삭제
     * 
     * @param name
     * @param edge
     */
    public Remove(String name, Edge edge) {
		this.name = name;
		this.edge = edge;
	}
    
    /**
     * name, edge, layer가 지정된 구조물을 삭제
     * 
     * @param name
     * @param edge
     * @param layer
     */
    public Remove(String name, Edge edge, LayerName layer) {
		this.name = name;
		this.edge = edge;
		this.layer = layer;
	}
    
    /**
     * name, edge, layer가 지정된 구조물 중 제외 목록에 없는 항목을 삭제한다.
     * 
     * @param name
     * @param edge
     * @param layer
     * @param excludes
     */
    public Remove(String name, Edge edge, LayerName layer, List<String> excludes) {
		this.name = name;
		this.edge = edge;
		this.layer = layer;
		this.excludes = excludes;
	}
    
    public String getName() { return name; }
    public Edge getEdge() { return edge; }
    public LayerName getLayer() { return layer; }
    public List<String> getExcludes() { return excludes; }
}
