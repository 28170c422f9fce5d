package com.lansabex.tools.mc.flexnet;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class SDSLICInfo extends VendorInfo 
{
    public SDSLICInfo() throws FlexlmException 
    { 
    	super(); 
    }

    public String getVendorName() 
    { 
    	return "SDSLIC"; 
    }
    
    public PublicKey getPublicKey(int nStrength)
    {
    	switch (nStrength)
    	{
    	case 2:
    		return new FlexlmPublicKey(getVendorName(), "55BDA8AB043A57195600FF5C899189E3");
    	case 3:
    		return new FlexlmPublicKey(getVendorName(), "55BDB41F829AEC562331E816E9A6003ECD6BFC34A5BC");
    	case 4:
    		return new FlexlmPublicKey(getVendorName(), "56C1DB17F5DFC3585FB171AA5A657C274F783D818B62E86968B0734B75142B");
    	default:
    		return null;
    	}

    }
	public int[] getEncryptionSeeds() 
	{ 
		return new int[] { 0x00000000, 0x00000000 }; 
	}
    public int[] getVendorKeys() 
    { 
    	return new int[] { 0x00000000, 0x00000000, 0x00000000, 0x00000000 }; 
    }
    public int[] getCroKeys() 
    { 
    	return new int[] { 0x00000000, 0x00000000 }; 
    }
    public int getDefaultStrength() 
    { 
    	int retval = 4;
    	return retval;
    }
    
}
