/*
 * Template function that writes a RomCode object to a file path through RomCodeUtils.printRomCode
 * and returns that same path.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.RomCodeUtils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.FileNotFoundException;
import java.util.List;

public class PrintRomCodeToFile extends AbstractFunction {

    public PrintRomCodeToFile(final Main main, final String fName) {
        super(main, fName);
    }

    /**
     * FileNotFoundException is declared directly rather than wrapped, so it propagates unchanged
     * from printRomCode.
     */
    @Override
    public Object execute(final List<TemplateModel> arguments) throws TemplateModelException, FileNotFoundException {
        RomCode romCodeObj = unwrap(arguments, 0, RomCode.class);
        String filePath = unwrap(arguments, 1, String.class);
        RomCodeUtils.printRomCode(romCodeObj, filePath);
        // Returning the path lets a template use the written file's name in the same expression.
        return filePath;
    }
}
