package com.lansabex.tools.mc.security;

/**
 * Holds a Java serialization stream that getSecretKey reads back as a SecretKey.
 */
final class SecretKeyObjectStream {

	/**
	 * The bytes follow the Java object serialization format field by field, including the lengths,
	 * serial version values and flags. Changing any byte, or a length without its content, makes
	 * readObject fail; getSecretKey then throws Error, and Cryptography cannot initialize.
	 */
	static final byte[] data =  new byte[] {
		(byte)0xac, (byte)0xed, 
        // STREAM_MAGIC
        
		(byte)0x00, (byte)0x05, 
        // STREAM_VERSION
        
		(byte)0x73, 
        // TC_OBJECT
        
		(byte)0x72, 
        // TC_CLASSDESC
        
		(byte)0x00, (byte)0x1f, 
        // className length
        
		'j', 'a', 'v', 'a', 'x', '.', 'c', 'r', 'y', 'p', 
		't', 'o', '.', 's', 'p', 'e', 'c', '.', 'S', 'e', 
		'c', 'r', 'e', 't', 'K', 'e', 'y', 'S', 'p', 'e', 
		'c', 
        // className (variable length)
        
		(byte)0x5b, (byte)0x47, (byte)0x0b, (byte)0x66, 
		(byte)0xe2, (byte)0x30, (byte)0x61, (byte)0x4d, 
        // Serial Version (64 bits)

        // Flags (byte): 0x02 of Serializable
		(byte)0x02, 

        // fieldCount (two bytes)
		(byte)0x00, (byte)0x02,  
        // fields
        
		'L', 
        // field datatype
        
		(byte)0x00, (byte)0x09, 
        // field name length
        
		'a', 'l', 'g', 'o', 'r', 'i', 't', 'h', 'm', 
        // field name
        
		't', 
        // TC_STRING
        
		(byte)0x00, (byte)0x12, 
        // string length
        
		'L', 'j', 'a', 'v', 'a', '/', 'l', 'a', 'n', 'g', 
		'/', 'S', 't', 'r', 'i', 'n', 'g', ';', 
                // string value (variable length)
		
		//[
		(byte)0x5b,  
		// field datatype 

		//length
		(byte)0x00, (byte)0x03, 
		
		//field name
		'k', 'e', 'y',
		 
		//tc_string for datatype
		(byte)0x74, 
		
		//length 
		(byte)0x00, (byte)0x02, 
		
		//field datatype  [B; 
		(byte)0x5B, (byte)0x42, //=[B
        (byte)0x78, (byte)0x70, //tc_endblockdata, tc_null 
        (byte)0x74, // TC_STRING
        (byte)0x00, (byte)0x03, // string length
        (byte)0x41, (byte)0x45, (byte)0x53, // "AES" (variable length)
		(byte)0x75, (byte)0x72,//tc_array, tc_class
		(byte)0x00, (byte)0x02,//length
        //field datatype [B 
		(byte)0x5B, (byte)0x42, //=[B
		
        (byte)0xac, (byte)0xf3, (byte)0x17, (byte)0xf8, 	// Serial Version of [B
        (byte)0x06, (byte)0x08, (byte)0x54, (byte)0xe0, 	// Serial Version of [B
        (byte)0x02, 										// Flags
        (byte)0x00, (byte)0x00, 							// fieldCount
        (byte)0x78, (byte)0x70, 							// tc_endblockdata, tc_null
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x10, 	// array length
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 	// key value
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 	// key value
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 	// key value
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 	// key value
		
	};
	
}
