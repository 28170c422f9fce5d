/*
 * Template function that removes GDS elements matching given type, layer and datatype triples. The
 * map list becomes a set of ElementInfo keys, ElementFileInfoParser returns the byte ranges of the
 * matching elements, and writeOut copies the file while skipping those ranges. Without an output
 * path, the input file itself is rewritten.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.gds.dao.ElementFileInfo;
import com.lansabex.tools.mc.gds.dao.ElementInfo;
import com.lansabex.tools.mc.jj.ElementFileInfoParser;
import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.FileUtils;

import freemarker.template.TemplateModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * GDS delete layer function.
 * 
 *
 */
public class GDSDeleteLayer extends AbstractFunction {

    public GDSDeleteLayer(Main main, String fName) {
        super(main, fName);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object execute(List<TemplateModel> arguments) throws Exception {
        String inFile = unwrap(arguments, 0, String.class);
        List<Map<String, Object>> layerList = unwrap(arguments, 1, List.class);
        HashSet<ElementInfo> set = getDeleteInfo(layerList);
        String outFile = unwrap(arguments, 2, String.class, inFile);
        boolean overwrite = inFile.equals(outFile);
        List<ElementFileInfo> list = getElementInfo(inFile, set);
        // With nothing to delete and no separate output, the input is left untouched. With a
        // separate output, an unchanged copy is still written.
        if (list.isEmpty() && overwrite) {
            return VOID;
        }
        // writeOut is still reading the input, so an in-place run writes to a temporary file first
        // and then copies it over inFile.
        File file = overwrite ? File.createTempFile("mc3", ".gds") : new File(outFile);
        writeOut(inFile, file, list);

        if (overwrite) {
            OutputStream out = new FileOutputStream(inFile);
            InputStream in = new FileInputStream(file);
            FileUtils.cat(out, in);
            in.close();
            out.close();
        }
        return VOID;
    }

    private static HashSet<ElementInfo> getDeleteInfo(List<Map<String, Object>> layerList) {
        HashSet<ElementInfo> set = new HashSet<ElementInfo>();
        for (Map<String, Object> map : layerList) {
            // Each map needs "layer" and "datatype" numbers and a "type" string naming an
            // ElementInfo.Type constant. An unknown name makes valueOf throw
            // IllegalArgumentException.
            Number layer = (Number) map.get("layer");
            Number datatype = (Number) map.get("datatype");
            String type = (String) map.get("type");
            ElementInfo.Type elType = ElementInfo.Type.valueOf(type);
            ElementInfo de = new ElementInfo(elType, layer.intValue(), datatype.intValue());
            set.add(de);
        }
        return set;
    }

    
    /**
     * Copies up to size bytes from the current position, at most 8192 per read. The buffer shrinks
     * to the remaining count, so nothing past size is read. Example: size 20000 reads 8192, 8192
     * and 3616 bytes; then a zero-length buffer makes read return 0 and the loop ends.
     */
    private static void write(RandomAccessFile in, int size, OutputStream out) throws IOException {
    	int buf_size = 8192;
    	int n;
        byte[] buf = new byte[size > buf_size ? buf_size : size];
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            size -= n;
            buf = new byte[size > buf_size ? buf_size : size];
        }
    }

    // Copies the input to the output, skipping the byte ranges of the listed elements.
    private static void writeOut(String input, File outFile, List<ElementFileInfo> list) throws IOException {
        RandomAccessFile in = new RandomAccessFile(input, "r");
        OutputStream out = new FileOutputStream(outFile);
        // Ranges must come in ascending, non-overlapping order, because each gap begin - pos is
        // copied and pos only moves forward. Example: one element at 100..150 in a 300-byte file
        // copies bytes 0-99, seeks to 150 and copies the last 150 bytes.
        int pos = 0;
        for (ElementFileInfo e : list) {
            int begin = e.getBeginPos();
            write(in, begin - pos, out);
            pos = e.getEndPos();
            in.seek(pos);
        }
        write(in, (int) in.length() - pos, out);
        out.close();
        in.close();
    }

    private static List<ElementFileInfo> getElementInfo(String inFile, HashSet<ElementInfo> set) throws ParseException,
            IOException {
        // An empty delete set returns at once, without opening the file.
        if (set.isEmpty()) {
            return Collections.emptyList();
        }
        InputStream gdsin = new FileInputStream(inFile);
        ElementFileInfoParser deParser = new ElementFileInfoParser(gdsin, set);
        List<ElementFileInfo> list = deParser.exec();
        gdsin.close();
        return list;
    }

}
