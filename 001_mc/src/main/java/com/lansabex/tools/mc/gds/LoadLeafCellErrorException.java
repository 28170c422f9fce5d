/*
 * Checked exception type whose constructors only pass a message, a cause, both or neither on to
 * Exception, adding no state beyond a fixed serialVersionUID.
 */
package com.lansabex.tools.mc.gds;

public class LoadLeafCellErrorException extends Exception
{
	private static final long serialVersionUID = 9197626593873263344L;

	public LoadLeafCellErrorException(String msg)
	{
		super(msg);
	}

	public LoadLeafCellErrorException(Exception e)
	{
		super(e);
	}

	public LoadLeafCellErrorException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public LoadLeafCellErrorException()
	{
		super();
	}

	public LoadLeafCellErrorException(Throwable cause)
	{
		super(cause);
	}
}
