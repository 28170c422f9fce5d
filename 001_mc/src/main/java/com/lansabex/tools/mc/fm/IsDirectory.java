/*
 * Tells whether a path names an existing directory.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.File;
import java.util.List;

public class IsDirectory extends AbstractFunction {

    public IsDirectory(Main main, String fname){
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        String dir = unwrap(arguments, 0, String.class);
        File f = new File(dir);
        // A missing path or a regular file gives false, and relative paths resolve against the
        // working directory.
        return f.isDirectory();
    }
}
