/*
 * Template function that takes an input directory, an output directory and a library name as
 * strings and passes them to the util.pkglib PackageLibrary generator, returning VOID.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class PackageLibrary extends AbstractFunction {

    public PackageLibrary(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws freemarker.template.TemplateModelException {
        String inputDir = unwrap(arguments, 0, String.class);

        String outputDir = unwrap(arguments, 1, String.class);

        String libName = unwrap(arguments, 2, String.class);

        // Fully qualified because this class has the same simple name.
        com.lansabex.tools.mc.util.pkglib.PackageLibrary pl = new com.lansabex.tools.mc.util.pkglib.PackageLibrary();

        try {
            pl.generate(inputDir, outputDir, libName);
        } catch (Exception e) {
            // Any failure from generate is wrapped in a TemplateModelException, so the template
            // sees it as a template error.
            throw new TemplateModelException(e);
        }

        return VOID;
    }
}
