/*
 * Writes a cell as a GDS stream into a file named after the cell in the owner's temporary
 * directory. Returns VOID, because the file is the only output.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.dao.Cell;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.util.FileUtils;

import freemarker.template.TemplateModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class Save extends AbstractLayoutFunction {

	public Save(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws Exception {
		Cell cell = unwrap(arguments, 0, Cell.class);
		File file = FileUtils.mkfile(owner.getTermporaryDirectory(), cell.getName(), "gds");
		OutputStream out = new FileOutputStream(file);
		// Closing the outer buffered stream flushes any pending bytes and also closes the file
		// stream.
		out = new BufferedOutputStream(out);
		cell.streamOut(out);
		out.close();
		return VOID;
	}
}
