package com.lansabex.tools.mc.jj;

import com.lansabex.tools.mc.gds.dao.GDSRecordInfo;
import com.lansabex.tools.mc.gds.dao.SnameRecordInfo;
import com.lansabex.tools.mc.gds.dao.StrnameRecordInfo;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cell names of a GDSII file: its STRNAME and SNAME records.
 */
public class GDSCellNameReader {
    private InputStream in;

    public GDSCellNameReader(InputStream in) {
        this.in = in;
    }

    // The name records in file order, with their byte offsets.
    public List<GDSRecordInfo> parse() throws ParseException, IOException {
        List<GDSRecordInfo> list = new ArrayList<GDSRecordInfo>();
        GDSRecordReader r = new GDSRecordReader(FileUtils.dump(in));
        while (r.next()) {
            GDSRecordInfo info;
            if (r.type == GDSRecordReader.STRNAME) {
                info = new StrnameRecordInfo();
            } else if (r.type == GDSRecordReader.SNAME) {
                info = new SnameRecordInfo();
            } else {
                continue;
            }
            info.setName(r.string());
            info.setBegin(r.begin);
            info.setEnd(r.end);
            list.add(info);
        }
        return list;
    }
}
