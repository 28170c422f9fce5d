package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.File;
import java.util.List;

/**
 * Returns true if the specified file or directory is writable
 * <p>
 * <div style="background-color: #F6E3CE;padding: 20px;">
 * Template signature is
 * <ul>
 * <li>{@code canWrite(String file)} : {@code Boolean}</li>
 * </ul>
 * Sample <br>
 * <div style="background-color: #EFF2FB;margin-left:80px"> <br>
 * {@code ${canWrite("/etc/passwd")}} will produce <code><strong>false</strong></code> <br>
 * </div>
 */
public class CanWrite extends AbstractFunction {

	public CanWrite(Main main, String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		String fileName = unwrap(arguments, FIRST_ARGUMENT, String.class);
		File file = new File(fileName);
		return file.canWrite();
	}

}
