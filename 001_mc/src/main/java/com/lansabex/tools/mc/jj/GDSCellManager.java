package com.lansabex.tools.mc.jj;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The structures of a GDSII library by name, in file order: the bytes of each
 * from BGNSTR to ENDSTR inclusive, as a new stream on every call.
 */
public class GDSCellManager {
    private final byte[] data;
    private final Map<String, int[]> cells = new LinkedHashMap<String, int[]>();

    private GDSCellManager(byte[] data) {
        this.data = data;
    }

    public static GDSCellManager getInstance(byte[] data) throws IOException {
        GDSCellManager manager = new GDSCellManager(data);
        GDSRecordReader r = new GDSRecordReader(data);
        int begin = 0;
        String name = null;
        try {
            while (r.next()) {
                if (r.type == GDSRecordReader.BGNSTR) {
                    begin = r.begin;
                } else if (r.type == GDSRecordReader.STRNAME) {
                    name = r.string();
                } else if (r.type == GDSRecordReader.ENDSTR) {
                    manager.cells.put(name, new int[] { begin, r.end });
                }
            }
        } catch (ParseException e) {
            throw new IOException(e.getMessage(), e);
        }
        return manager;
    }

    public ByteArrayInputStream getCellData(String name) {
        int[] range = cells.get(name);
        return range == null ? null : new ByteArrayInputStream(data, range[0], range[1] - range[0]);
    }

    public Map<String, ByteArrayInputStream> getData() {
        Map<String, ByteArrayInputStream> map = new LinkedHashMap<String, ByteArrayInputStream>();
        for (String name : cells.keySet()) {
            map.put(name, getCellData(name));
        }
        return map;
    }
}
