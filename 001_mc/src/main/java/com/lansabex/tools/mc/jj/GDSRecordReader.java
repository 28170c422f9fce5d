package com.lansabex.tools.mc.jj;

import java.nio.charset.StandardCharsets;

/**
 * Steps through the records of GDSII data, of any record type: the type byte
 * of the record and its bytes [begin, end). Stops after ENDLIB; the end of
 * the data before it is an error. Used by GDSCellManager, GDSCellNameReader and
 * ElementFileInfoParser, which need byte offsets rather than values.
 */
class GDSRecordReader {
    static final int ENDLIB = 0x04;
    static final int BGNSTR = 0x05;
    static final int STRNAME = 0x06;
    static final int ENDSTR = 0x07;
    static final int BOUNDARY = 0x08;
    static final int PATH = 0x09;
    static final int TEXT = 0x0C;
    static final int LAYER = 0x0D;
    static final int DATATYPE = 0x0E;
    static final int ENDEL = 0x11;
    static final int SNAME = 0x12;
    static final int NODE = 0x15;
    static final int TEXTTYPE = 0x16;
    static final int NODETYPE = 0x2A;
    static final int BOX = 0x2D;
    static final int BOXTYPE = 0x2E;

    private final byte[] data;
    int type = -1;
    int begin = 0;
    int end = 0;

    GDSRecordReader(byte[] data) {
        this.data = data;
    }

    boolean next() throws ParseException {
        if (type == ENDLIB) {
            return false;
        }
        begin = end;
        int length = begin + 4 > data.length ? 0 : (data[begin] & 0xFF) << 8 | data[begin + 1] & 0xFF;
        if (length < 4 || begin + length > data.length) {
            throw new ParseException("Bad GDSII record at byte " + begin);
        }
        type = data[begin + 2] & 0xFF;
        end = begin + length;
        return true;
    }

    short int2() {
        return (short) ((data[begin + 4] & 0xFF) << 8 | data[begin + 5] & 0xFF);
    }

    // The ASCII data less the NUL that pads it to an even length.
    String string() {
        int n = end;
        while (n > begin + 4 && data[n - 1] == 0) {
            n--;
        }
        return new String(data, begin + 4, n - begin - 4, StandardCharsets.ISO_8859_1);
    }
}
