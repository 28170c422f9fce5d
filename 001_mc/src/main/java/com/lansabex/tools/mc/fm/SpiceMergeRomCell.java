package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.rom3.netlist.RomNetlists;

import freemarker.template.TemplateModel;

import java.util.List;

/**
 * Custom Freemarker function to produce merging Bitcell with rom code
 *
 **/
public class SpiceMergeRomCell extends AbstractFunction {

    /**
     * Class constructor
     *
     * @param main
     *            Main instance
     * @param fName
     *            Function name as visible from Freemarker code
     */
    public SpiceMergeRomCell(final Main main, final String fName) {
        super(main, fName);
    }

    @Override
    public Object execute(final List<TemplateModel> arguments) throws Exception {
        // Arguments are positional: base SPICE file, core cell name, ROM SPICE file and output
        // file, in that order.
        String rombaseSpiceFile = unwrap(arguments, 0, String.class);
        String coreCellname = unwrap(arguments, 1, String.class);
        String romSpiceFile = unwrap(arguments, 2, String.class);
        String outputSpiceFile = unwrap(arguments, 3, String.class);
        RomNetlists.mergeSpiceRomCode(rombaseSpiceFile, coreCellname, romSpiceFile, outputSpiceFile);
        // Returning VOID means a template calls this only for its effect, never for a value.
        return AbstractFunction.VOID;
    }
}
