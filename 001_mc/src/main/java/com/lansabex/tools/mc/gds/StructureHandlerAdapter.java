/*
 * Supplies empty bodies for every StructureHandler callback, so a handler built on it overrides
 * only the records it needs and ignores the rest.
 */
package com.lansabex.tools.mc.gds;

/**
 * Each callback does nothing and keeps no state, so callbacks may arrive in any order or number.
 */
public class StructureHandlerAdapter implements StructureHandler {
    
    @Override
    public void boundary(short layer, short datatype, int[] xy) {
    }

    @Override
    public void bgnstr(String strname) {
    }

    @Override
    public void endstr(String strname) {
    }

    @Override
    public void path() {
    }

    @Override
    public void aref(String sname, boolean mx, double mag, double angle,
            short col, short row, int[] xy) {
    }

    @Override
    public void sref(String sname, boolean mx, double mag, double angle, int x,
            int y) {
    }

    @Override
    public void text(short layer, short texttype, byte font, byte vjust,
            byte hjust, short pathtype, int width, boolean mx, boolean absmag,
            boolean absangle, double mag, double angle, int x, int y,
            String string) {
    }

}
