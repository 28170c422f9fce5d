package com.lansabex.tools.mc.fm;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

/**
 * Exit exception is thrown in case of error in the user exit
 */
public class UserExitTemplateException extends TemplateException {

	/**
	 * Default serial ID
	 */
	private static final long serialVersionUID = -2796149608807948060L;

	/**
	 * Class constructor
	 *
	 * @param env
	 *            Environment object
	 */
	public UserExitTemplateException(final Environment env) {
        // The environment is passed so the template error can refer to the template processing in
        // which it occurred.
        super(env);
    }
}
