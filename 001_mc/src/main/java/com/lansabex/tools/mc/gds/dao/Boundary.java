package com.lansabex.tools.mc.gds.dao;

import com.lansabex.tools.mc.gds.GDSOutputStream;
import com.lansabex.tools.mc.util.CommonUtils;

import java.io.IOException;
import java.util.Arrays;

public class Boundary extends Element {
	private short layer;
	private short datatype;
	private int[] xy;

	public Boundary(short layer, short datatype, int[] xy) {
		this.layer = layer;
		this.datatype = datatype;
		this.xy = xy;
	}

	public void streamOut(GDSOutputStream gdsStream) throws IOException {
		gdsStream.writeBoundary(layer, datatype, xy);
	}

	public int[] getXy() {
		return xy;
	}

	@Override
	public String toString() {
		return layer + "/" + datatype + " "
				+ Arrays.toString(CommonUtils.toGdsReal(xy));
	}

}
