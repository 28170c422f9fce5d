package com.lansabex.tools.mc.layout;

/**
 * index를 변경하기 위한 정보를 갖는 VO
 *
 */
public class ReIndex {
	/**
	 * Indices are kept as strings and are never parsed or checked as numbers.
	 */
	private String baseName;
	private String oldIndex;
	private String newIndex;
	
	/**
	 * index가 변경되는 net과 변경될 index를 지정
	 * 
	 * @param baseName
	 * @param oldIndex
	 * @param newIndex
	 */
    public ReIndex(String baseName, String oldIndex, String newIndex) {
    	this.baseName = baseName;
    	this.oldIndex = oldIndex;
    	this.newIndex = newIndex;
    }
    public String getBaseName() { return baseName; }
    public String getOldIndex() { return oldIndex; }
    public String getNewIndex() { return newIndex; }
}
