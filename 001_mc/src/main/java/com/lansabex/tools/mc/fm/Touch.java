package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * {@link Touch} is Freemarker function that sets the last modification time of
 * the file specified in argument to the current time.
 *
 */
public class Touch extends AbstractFunction {

	/**
	 * Class constructor
	 *
	 * @param main
	 *            Main instance
	 * @param fname
	 *            Function name as visible from Freemarker
	 */
	public Touch(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
		/* Unwrap arguments */
		String fileName = unwrap(arguments, 0, String.class);

        // Sets the modification time to now, in epoch milliseconds. A file that does not exist is
        // not created by this.
        File file = new File(fileName);
        file.setLastModified(Calendar.getInstance().getTimeInMillis());

        return VOID;
    }
}
