/*
 * Wraps a stream and hands it to a VerilogParser; each read method runs a full parse and then
 * returns either the parser's single module or its list of all modules.
 */
package com.lansabex.tools.mc.verilog;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.jj.VerilogParser;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.List;

public class VerilogInputStream extends FilterInputStream {
    private VerilogParser parser;

    public VerilogInputStream(InputStream in) {
        super(in);
        parser = new VerilogParser(in);
    }

    public Module readModule() throws ParseException {
        parser.parse();
        Module mod = parser.getModule();
        return mod;
    }

    public List<Module> readAllModule() throws ParseException {
        parser.parse();
        List<Module> mod = parser.getAllModule();
        return mod;
    }
}
