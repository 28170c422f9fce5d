package com.lansabex.tools.mc.flexnet;

public class FlexlmLicenseError extends Exception
{
	private static final long serialVersionUID = 5703685960391255804L;

	public FlexlmLicenseError(String msg, Exception cause)
	{
		super(msg, cause);
	}
}
