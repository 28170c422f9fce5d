/*
 * Holds the ROM generator settings read from a Java properties stream and returns them by key,
 * with the public constants naming the keys. Until load has been called, getProperty returns null
 * for every key, and it also returns null for any key that no loaded stream defined.
 */
package com.lansabex.tools.mc.rom3.handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RomConfigHandler {
	public static final String WORD_KEY	= "word";
	public static final String BIT_KEY	= "bit";
	public static final String MUX_KEY	= "mux";
	public static final String ROM_CODE_KEY		= "rom_code_file";
	public static final String ROM_DESIGN_DATA_KEY	= "rom_design_data";
	public static final String ROM_NAME_KEY		= "rom_name";
	public static final String GDS2_FILE_KEY	= "rom_input_gds_file";
	public static final String ROM_NETLIST_CONFIG_KEY	= "rom_netlist_config_file";
	public static final String SPICE_INTO_BASE_KEY    = "base_spice_netlist_file";
	public static final String OUT_DIR_KEY	= "rom_out_dir";
	public static final String ROM_GDS_OUT_FILE	= "rom_gds_out_file";
	
	/**
	 * These are the keys that verify requires; the other keys may be left out.
	 */
	private static String [] requiredProperties = new String[]{
		ROM_DESIGN_DATA_KEY,
		GDS2_FILE_KEY,
		OUT_DIR_KEY,
	};
	
	private Properties props = new Properties();
	
	/**
	 * verify properties
	 */
	private boolean verify() throws Exception{
		for(int i=0; i< requiredProperties.length; i++){
			String value = props.getProperty(requiredProperties[i]);
			if(value == null){
				throw new Exception("The value of \"" + requiredProperties[i] + "\" property");
			}
		}
		return true;
	}
	
	/**
	 * Reads into the same Properties object each time, so a second stream adds its keys and
	 * overrides earlier values for any repeated key.
	 */
	public void load(InputStream inStream) throws IOException{
		props.load(inStream);
	}
	
	public String getProperty(String key) {
		return (String) props.get(key);
	}
}
