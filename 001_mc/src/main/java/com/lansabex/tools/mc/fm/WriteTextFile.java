package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.FileUtils;

import freemarker.template.TemplateModel;

import java.io.FileWriter;
import java.util.List;

/**
 * {@link WriteTextFile} implements the Freemarker function writing file
 * given as first argument with content given as second argument.
 */
public class WriteTextFile extends AbstractFunction {

    /**
     * Class constructor
     * @param main Main instance
     * @param fname Function name
     */
    public WriteTextFile(final Main main, final String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(final List<TemplateModel> arguments) throws Exception {
        String file = unwrap(arguments, 0, String.class);
        String content = unwrap(arguments, 1, String.class);
        // Argument 0 is the target path and argument 1 the complete text. No newline is appended,
        // so the template must supply any trailing line break.
        FileWriter writer = FileUtils.newFileWriter(file);
        writer.write(content);
        writer.close();
        return VOID;
    }
}
