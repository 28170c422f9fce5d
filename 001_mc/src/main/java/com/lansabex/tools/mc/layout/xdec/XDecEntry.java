package com.lansabex.tools.mc.layout.xdec;

/**
 * Key of an XDEC via: the XDEC pin and the address it decodes.
 */
public class XDecEntry {
	private String xdec;
	private String address;

	public XDecEntry(String xdec, String address) {
		this.xdec = xdec;
		this.address = address;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof XDecEntry)) {
			return false;
		}
		XDecEntry e = (XDecEntry) obj;
		return xdec.equals(e.xdec) && address.equals(e.address);
	}

	@Override
	public int hashCode() {
		return xdec.hashCode() * 31 + address.hashCode();
	}
}
