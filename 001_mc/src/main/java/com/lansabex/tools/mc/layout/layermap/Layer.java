/*
 * Holds one layer mapping that pairs a LayerName and a LayerPurpose with a stream number and a
 * data type, and has no setters. LayerMap indexes these records both ways.
 */
package com.lansabex.tools.mc.layout.layermap;

public class Layer {
	private LayerName layerName;
	private LayerPurpose purpose;
	private short streamNumber;
	private short dataType;
	
	public Layer(LayerName layerName, LayerPurpose purpose, short streamNumber, short dataType) {
		super();
		this.layerName = layerName;
		this.purpose = purpose;
		this.streamNumber = streamNumber;
		this.dataType = dataType;
	}

	public short getStreamNumber() {
		return streamNumber;
	}

	public short getDataType() {
		return dataType;
	}

	public LayerName getLayerName() {
		return layerName;
	}

	public LayerPurpose getPurpose() {
		return purpose;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Layer) {
			Layer other = (Layer) obj;
		
			// Equal only when all four fields match, and enum fields compare by identity, so == is
			// exact here.
			return (streamNumber == other.streamNumber && dataType == other.dataType 
							&& layerName == other.layerName && purpose == other.purpose );
		} else {
			return super.equals(obj);
		}
		
		
	}

	@Override
	public int hashCode() {
		// The hash uses only the stream number and the data type, packed the same way as
		// LayerMap.key1, so equal layers hash equally; for example, (31, 0) gives 31 << 16 =
		// 2031616.
		int result = streamNumber;
		
		return (result << 16) | dataType;
		
	}

	@Override
	public String toString() {
		return String.format("[%s, %s, %d, %d]", layerName, purpose, streamNumber ,dataType   );
	}

	public boolean isPinPurpose() {
		// True only for the pin purpose; any other purpose, including null, gives false.
		if (purpose == LayerPurpose.pin) {return true; }
		else { return false; }
		
	}
}
