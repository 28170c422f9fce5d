package com.lansabex.tools.mc.flexnet;

import com.macrovision.flexlm.ConnectionData;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.HostId;
import com.macrovision.flexlm.VendorInfo;

public class MyHostId extends HostId implements FlexlmConstants
{
    private final static int myType = 1001;
    private final static String myKeyword = "VDH";
    private String value;

    public MyHostId(String str) throws FlexlmException 
    { 
			if (!str.startsWith(myKeyword)) 
			{
				throw new FlexlmException(-504, 1); 
			}
			value = str.substring(str.indexOf("=") + 1);
			if ((value == null) || (value.length() < 1)) 
			{
				throw new FlexlmException(-503, 2); 
			}
    }

    public HostId createNew(String str) throws FlexlmException 
    { 
    	System.err.println(str);
    	return new MyHostId(str); 
    }

    public boolean isCurrentHost() 
    { 
    	getCurrentHostId();
    	System.err.println("here");
    	return true;
    }

    public HostId [] getCurrentHostIds() 
    { 
    	System.err.println("get current");
    	HostId[] hh = new HostId[1];
			try 
			{
				hh[0] = createNew(myKeyword + "=" + getCurrentHostId());
			} catch (FlexlmException e) 
			{
				return null;
			}
			return hh;
    }

    public String getKeyword() 
    { 
    	return myKeyword;
    }

    public int getType()
    {
    	return myType;
    }
    
    public Object getValue() 
    { 
    	return value; 
    }

    public String toString() 
    { 
    	System.err.println("string");
    	return myKeyword + "=" + value; 
    }

    // Fixed host id value
    private String getCurrentHostId()
    {
    	System.err.println("dsds");
        return "12345678";
    }

    public boolean isThisHost(VendorInfo info)
    {
    	System.err.println("here");
    	return super.isThisHost(info);
	}

	public ConnectionData getConnectionData()
	{
		System.err.println("here");
		return super.getConnectionData();
	}

	public int compareValueTo(Object obj)
	{
		System.err.println("cmp");
		return super.compareValueTo(obj);
	}

	public int compareTo(Object obj)
	{
		System.err.println("cmp2");
		return super.compareTo(obj);
	}

	public int getCryptCode()
	{
		int code = super.getCryptCode();
		System.err.println(code);
		return code;
	}
    
}
