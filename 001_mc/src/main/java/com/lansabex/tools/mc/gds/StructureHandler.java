/*
 * Callbacks for the elements of one GDS structure: bgnstr first, then each boundary, path, sref,
 * aref or text element, then endstr, with implementations building their result across these
 * calls.
 */
package com.lansabex.tools.mc.gds;

public interface StructureHandler {

    void bgnstr(String strname);

    void boundary(short layerNumber, short datatype, int[] xy);
    void path();
    void sref(String sname, boolean mx, double mag, double angle, int x, int y);
    void aref(String CellName, boolean mx, double mag, double angle, short col, short row, int[] xy);
    void text(short layer, short texttype, byte font, byte vjust, byte hjust, short pathtype,
              int width, boolean mx, boolean absMag, boolean absAngle, double mag, double angle,
              int x, int y, String string);

    void endstr(String strname);
}
