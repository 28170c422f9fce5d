/*
 * Template directive that stops further output by throwing UserExitTemplateException for the
 * current environment as soon as it is reached.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.util.Map;

/**
 * Exit directive. This directive stop generating further output.
 * 
 *
 */
public class Exit extends AbstractMacro {

    public Exit(Main main, String fname) {
        super(main, fname);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {
        // Parameters, loop variables and the body are all ignored.
        throw new UserExitTemplateException(env);
    }

}
