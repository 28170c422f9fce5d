package com.lansabex.tools.mc.jj;

import java.io.File;

/**
 * A ParseException of a Verilog file, naming the file.
 */
public class VerilogParseException extends ParseException {
    private static final long serialVersionUID = 1L;

    public VerilogParseException(File file, ParseException cause) {
        super(file.getPath() + ": " + cause.getMessage());
        initCause(cause);
    }
}
