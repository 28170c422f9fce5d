package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Custom Freemarker function that returns the version as a string
 *
 */
public class Version extends AbstractFunction {

    /**
     * Class constructor
     *
     * @param main
     *            Main instance
     * @param fname
     *            Function name as visible from Freemarker
     */
    public Version(final Main main, final String fname) {
        super(main, fname);

    }

    @Override
    public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {

        // The version is embedded in a fixed sentence, so callers get a display string rather than
        // the bare version.
        return String.format("Memory Compiler version %s", Main.getVersion());
    }
}
