package com.lansabex.tools.mc.jj;

import com.lansabex.tools.mc.gds.StructureHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one structure for the cells it references: a StructureParser whose
 * handler (gds.GDSReferenceHandler2) takes the SREF and AREF elements.
 */
public class ReferenceParser extends StructureParser {

    public ReferenceParser(InputStream in, StructureHandler handler) throws IOException {
        super(in, handler);
    }
}
