/*
 * Template function that forwards its four string arguments, in order, to
 * RomNetlists.mergeGLNRomCode and returns VOID.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.rom3.netlist.RomNetlists;

import freemarker.template.TemplateModel;

import java.util.List;

public class GateLevelMergeRomCell extends AbstractFunction {

	public GateLevelMergeRomCell(Main main, String fName) {
		super(main, fName);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws Exception {
		String rombaseGLNFile = unwrap(arguments, 0, String.class);
		String coreCellname = unwrap(arguments, 1, String.class);
		String romGLNFile = unwrap(arguments, 2, String.class);
		String outputGLNFile = unwrap(arguments, 3, String.class);
		
		// All of the work happens in this call; the function itself only unpacks arguments.
		RomNetlists.mergeGLNRomCode(rombaseGLNFile, coreCellname, romGLNFile, outputGLNFile);
		return VOID;
	}

}
