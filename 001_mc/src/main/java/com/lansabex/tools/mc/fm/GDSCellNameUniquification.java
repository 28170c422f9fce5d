/*
 * Template function that unwraps two file paths, a memory name, a compiler name, a prefix, an
 * optional postfix flag and an optional ignore list. It hands them to the GDS implementation of
 * CellNameUniquification.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.CellNameUniquification;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GDS cell name uniquifier within GDS file.
 * 
 *
 */
public class GDSCellNameUniquification extends AbstractFunction {

    public GDSCellNameUniquification(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        String inputFile = unwrap(arguments, 0, String.class);
        String outputFile = unwrap(arguments, 1, String.class);
        String memoryName = unwrap(arguments, 2, String.class);
        String compilerName = unwrap(arguments, 3, String.class);
        String prefix = unwrap(arguments, 4, String.class);
        // Positions 5 and 6 are optional. The postfix flag defaults to false and the ignore list
        // to empty, so a five-argument call is valid.
        Boolean postfix = unwrap(arguments, 5, Boolean.class, Boolean.FALSE);
        List<String> ignoreList = unwrap(arguments, 6, List.class, new ArrayList<String>());
        // Copying the list into a set drops duplicate names.
        Set<String> set = new HashSet<String>(ignoreList);
        CellNameUniquification uni = new com.lansabex.tools.mc.gds.GDSCellNameUniquification();
        try {
            uni.setIgnoreList(set);
            uni.uniquify(inputFile, outputFile, memoryName, compilerName, prefix, postfix);
        } catch (ParseException e) {
            throw new TemplateModelException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TemplateModelException(e.getMessage(), e);
        }
        return VOID;
    }

}
