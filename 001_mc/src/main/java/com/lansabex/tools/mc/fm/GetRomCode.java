/*
 * Loads ROM code data from a file through RomCodeFactory, using word and bit counts and a format
 * name, and returns the RomCode object to the template.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.RomCodeFactory;
import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.util.List;

public class GetRomCode extends AbstractFunction {

	public GetRomCode(Main main, String fName) {
		super(main, fName);
	}
	
	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException, InvalidRomCodeFormatException {
		String romCodeFile	=	unwrap(arguments, 0, String.class);
		int wordValue		=	unwrap(arguments, 1, Integer.class);
		int bitValue		=	unwrap(arguments, 2, Integer.class);
		String romFormat	=	unwrap(arguments, 3, String.class);
		try {
			// The format name must match a RomCode.Format constant exactly, case included;
			// otherwise valueOf throws IllegalArgumentException.
			RomCode.Format rf = RomCode.Format.valueOf(romFormat);
			RomCode romCode = RomCodeFactory.getRomCode(romCodeFile, wordValue, bitValue, rf);
			return romCode;
		} catch (IOException e) {
			// I/O failures are wrapped for FreeMarker, while InvalidRomCodeFormatException
			// propagates unchanged.
			throw new TemplateModelException(e);
		}
	}
}
