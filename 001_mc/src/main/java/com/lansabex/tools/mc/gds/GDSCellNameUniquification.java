/*
 * Copies a GDS file while renaming structure names and structure references. The parser first
 * produces name records that carry byte offsets. A RandomAccessFile then copies the bytes between
 * records unchanged. Each renamed record is written through GDSOutputStream, and finally the rest
 * of the file is copied. Names in ignoreList, which includes the memory name, are skipped and so
 * keep their original bytes.
 */
package com.lansabex.tools.mc.gds;

import com.lansabex.tools.mc.gds.dao.GDSRecordInfo;
import com.lansabex.tools.mc.gds.dao.SnameRecordInfo;
import com.lansabex.tools.mc.gds.dao.StrnameRecordInfo;
import com.lansabex.tools.mc.jj.GDSCellNameReader;
import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.util.CellNameUniquification;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rename cell name of a GDS file.
 * 
 * 
 */
public class GDSCellNameUniquification extends CellNameUniquification {

    @Override
    public void uniquify(String inputFile, String outputFile,
            String memoryName, String compilerName, String prefix,
            boolean postfix) throws ParseException, IOException {
        InputStream is = new FileInputStream(inputFile);
        GDSCellNameReader gds = new GDSCellNameReader(is);
        List<GDSRecordInfo> recList = Collections.<GDSRecordInfo> emptyList();

        // Gaps are computed as begin minus lastPos, so the records must come back in increasing
        // offset order.
        recList = gds.parse();
        is.close();
        RandomAccessFile raf = new RandomAccessFile(inputFile, "r");

        OutputStream out = FileUtils.newFileOutputStream(outputFile);
        out = new BufferedOutputStream(out);
        GDSOutputStream gdsStream = new GDSOutputStream(out);
        int lastPos = 0;
        // add the memory name is one of ignored cell names
        // In case, we get the name of memory instance, the memory instance also
        // be renamed
        ignoreList.add(memoryName);

        for (GDSRecordInfo recInfo : recList) {
            String name;
            String recName = recInfo.getName();
            // Skipping leaves lastPos unchanged, so the original bytes of this record are copied
            // verbatim as part of the next gap.
            if (ignoreList.contains(recName))
                continue;

            // For example, with memoryName "m1" and prefix "p", "m1_ctl" becomes "p_ctl_m1" and
            // "ctl" becomes "ctl_m1".
            if (postfix) {
                if (recName.contains(memoryName + "_")) {
                    String t = recName.replaceAll(memoryName + "_", "");
                    name = prefix + "_" + t + "_" + memoryName;
                } else {
                    name = recName + "_" + memoryName;
                }
            } else {
                // With compilerName "cc" and memoryName "m1", "cc_dec" becomes "m1_dec"; the
                // pattern is anchored at the start and ignores case, but this contains check does
                // not.
                if (recName.contains(compilerName)
                        && !recName.contains(memoryName)) {
                    Pattern p = Pattern.compile("^" + compilerName
                            + "_([A-Za-z_0-9]+)", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(recName);
                    name = m.replaceAll(memoryName + "_$1");
                } else
                    name = recInfo.getName();
            }

            // Copies the untouched bytes between the previous record's end and this record's
            // start.
            byte[] b = new byte[recInfo.getBegin() - lastPos];
            raf.seek(lastPos);
            raf.read(b);
            gdsStream.write(b);

            if (recInfo instanceof StrnameRecordInfo)
                gdsStream.writeStrname(name);
            else if (recInfo instanceof SnameRecordInfo)
                gdsStream.writeSname(name);
            lastPos = recInfo.getEnd();
        }

        // read remain data
        raf.seek(lastPos);
        int nread;
        byte[] b = new byte[8192];
        // Copies the tail after the last handled record in 8 KB chunks until end of file.
        while ((nread = raf.read(b)) != -1) {
            gdsStream.write(b, 0, nread);
        }

        // Closing the stream flushes the buffered output to the file.
        gdsStream.close();
        raf.close();
    }

}
