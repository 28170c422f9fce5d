/*
 * Template function that creates the directory named by its first argument, along with any missing
 * parent directories, and returns VOID.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.File;
import java.util.List;

public class Mkdir extends AbstractFunction {

    public Mkdir(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {

        String dir = unwrap(arguments, 0, String.class);

        File file = new File(dir);

        // The boolean from mkdirs is ignored, so both an existing directory and a failed creation
        // return normally.
        file.mkdirs();

        return VOID;
    }
}
