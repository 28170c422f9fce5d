package com.lansabex.tools.mc.jj;

import com.lansabex.tools.mc.gds.dao.ElementFileInfo;
import com.lansabex.tools.mc.gds.dao.ElementInfo;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Finds in a GDSII file the elements of given type, layer and datatype.
 */
public class ElementFileInfoParser {
    private InputStream in;
    private HashSet<ElementInfo> elements;

    public ElementFileInfoParser(InputStream in, HashSet<ElementInfo> elements) {
        this.in = in;
        this.elements = elements;
    }

    // The byte ranges of the matching elements, in file order.
    public List<ElementFileInfo> exec() throws ParseException, IOException {
        List<ElementFileInfo> list = new ArrayList<ElementFileInfo>();
        GDSRecordReader r = new GDSRecordReader(FileUtils.dump(in));
        ElementInfo.Type type = null;
        int begin = 0;
        int layer = 0;
        int datatype = 0;
        while (r.next()) {
            switch (r.type) {
            case GDSRecordReader.BOUNDARY:
                type = ElementInfo.Type.BOUNDARY;
                begin = r.begin;
                break;
            case GDSRecordReader.PATH:
                type = ElementInfo.Type.PATH;
                begin = r.begin;
                break;
            case GDSRecordReader.TEXT:
                type = ElementInfo.Type.TEXT;
                begin = r.begin;
                break;
            case GDSRecordReader.NODE:
                type = ElementInfo.Type.NODE;
                begin = r.begin;
                break;
            case GDSRecordReader.BOX:
                type = ElementInfo.Type.BOX;
                begin = r.begin;
                break;
            case GDSRecordReader.LAYER:
                layer = r.int2();
                break;
            case GDSRecordReader.DATATYPE:
            case GDSRecordReader.TEXTTYPE:
            case GDSRecordReader.NODETYPE:
            case GDSRecordReader.BOXTYPE:
                datatype = r.int2();
                break;
            case GDSRecordReader.ENDEL:
                if (type != null && elements.contains(new ElementInfo(type, layer, datatype))) {
                    list.add(new ElementFileInfo(begin, r.end));
                }
                type = null;
                break;
            default:
                break;
            }
        }
        return list;
    }
}
