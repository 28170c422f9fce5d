/*
 * Describes a repeating connection pattern over indexed elements. Starting at startIndex,
 * connectionNumber consecutive indices connect, and that block repeats every cycleLength indices.
 * check tests one index against the pattern, and listIndex enumerates every matching index below a
 * given size. The constructor rejects a connection count larger than the cycle length. Metal
 * layer, via and line end are carried with the rule but play no part in the index logic.
 */
package com.lansabex.tools.mc.layout.xdec;

import com.lansabex.tools.mc.layout.exception.XDecIndexOutOfBoundException;
import com.lansabex.tools.mc.layout.layermap.LayerName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class XDecRule{
	private String xdecPin;
	private String addressPin;
	private int startIndex;
	private int connectionNumber;
	private int cycleLength;
	private String via;
	private LayerName metal;
	private BigDecimal lineEnd = BigDecimal.ZERO;
	
	public XDecRule(String xdecPin,String addressPin,int startIndex
			,int connectionNumber,int cycleLength,String via) throws XDecOutOfConnectionNumberException{
		this.xdecPin= xdecPin;
		this.addressPin= addressPin;
		this.startIndex = startIndex;
		this.connectionNumber = connectionNumber;
		this.cycleLength      = cycleLength;
		this.via              = via;
		this.valiadate();
		
	}
	
	public LayerName getMetal() {
		return metal;
	}

	public void setMetal(LayerName metal) {
		this.metal = metal;
	}

	public BigDecimal getLineEnd() {
		return lineEnd;
	}

	public void setLineEnd(BigDecimal lineEnd) {
		this.lineEnd = lineEnd;
	}

	/**
	 * Runs only from the constructor; setCycleLength does not repeat this check.
	 */
	private void valiadate() throws XDecOutOfConnectionNumberException{
		if(connectionNumber > cycleLength){
			throw new XDecOutOfConnectionNumberException("Number of connection is " + connectionNumber + 
					" but cycle" + " length is " + cycleLength);
		}
	}
	public final boolean check(int index){
		
		// Example with startIndex 2, connectionNumber 2, cycleLength 4: index 7 gives 5 % 4 = 1
		// and matches; index 8 gives 2 and fails. An index below startIndex yields a negative
		// number, so it never matches.
		int number = cycleLength == 0 || index < startIndex ? index - startIndex : (index - startIndex) % cycleLength;
		if(number >= 0 && number < connectionNumber){
			return true;
		}
		return false;
	}
	public final List<Integer> listIndex(int elementSize) 
	throws XDecIndexOutOfBoundException, 
		   XDecOutOfConnectionNumberException
	{
		// The pattern must start inside the element range, otherwise no index could be listed.
		if(elementSize <= startIndex){
			throw new XDecIndexOutOfBoundException("Index is " + startIndex + " but max cell index is " + elementSize);
		}
		List<Integer> list = new ArrayList<Integer>();
		int index = startIndex;
		// Example with startIndex 1, connectionNumber 2, cycleLength 4 and elementSize 10: the
		// blocks start at 1, 5 and 9 and give [1, 2, 5, 6, 9]. The inner loop stops at 10, the
		// first index out of range.
		do{
			for(int i=0;i<connectionNumber;i++){
				if(index + i >= elementSize){
					return list;
				}
				list.add(index + i);
			}
			// A cycle length of zero means the block does not repeat, so only the first block is
			// listed.
			if(cycleLength == 0){
				return list;
			}
			index += cycleLength;
		}while(index < elementSize);
		return list;
		
	}
	/**
	 * @return the xdecPin
	 */
	public final String getXdecPin() {
		return xdecPin;
	}
	/**
	 * @return the addressPin
	 */
	public final String getAddressPin() {
		return addressPin;
	}
	/**
	 * @return the startIndex
	 */
	public final int getStartIndex() {
		return startIndex;
	}
	/**
	 * @return the connectionNumber
	 */
	public final int getConnectionNumber() {
		return connectionNumber;
	}
	/**
	 * @return the cycleLength
	 */
	public final int getCycleLength() {
		return cycleLength;
	}
	/**
	 * @param cycleLength the cycleLength to set
	 */
	public final void setCycleLength(int cycleLength) {
		this.cycleLength = cycleLength;
	}
	
	public final String toString(){
		return "[" + xdecPin + ":" + addressPin + "]";
	}

	public String getVia() {
		return via;
	}

	public void setVia(String via) {
		this.via = via;
	}
	

}
