/*
 * Checks that cutting matched element records out of a GDS layout file leaves none for the parser
 * to find. ElementFileInfoParser scans the stream for elements matching a set of keys and returns
 * each match's begin and end positions. The test copies the file without those ranges to a
 * temporary file, reparses that copy with the same set, and expects an empty list.
 */
package com.lansabex.tools.mc.jj;

import com.lansabex.tools.mc.gds.dao.ElementFileInfo;
import com.lansabex.tools.mc.gds.dao.ElementInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class DeleteElementParserTest
{

    public DeleteElementParserTest()
    {
    }

    @Test
    public void testExec() throws ParseException, IOException
    {
        InputStream gdsin = new FileInputStream("/data/mc/tester/workspace/compilers_new/db4rf111lm4/layout/db4rf111lm4_allcell.gds2");

        HashSet<ElementInfo> set = new HashSet<ElementInfo>();

        // Both parses use this set, so the second run looks for exactly the elements that were
        // cut.
        ElementInfo del = new ElementInfo(ElementInfo.Type.BOUNDARY, 155, 1);
        set.add(del);
        del = new ElementInfo(ElementInfo.Type.BOUNDARY, 156, 1);
        set.add(del);
        del = new ElementInfo(ElementInfo.Type.BOUNDARY, 157, 1);
        set.add(del);
        del = new ElementInfo(ElementInfo.Type.BOUNDARY, 158, 1);
        set.add(del);

        ElementFileInfoParser p = new ElementFileInfoParser(gdsin, set);

        List<ElementFileInfo> list = p.exec();
        gdsin.close();

        OutputStream out = new FileOutputStream("/data/mc/tester/workspace/compilers_new/db4rf111lm4/layout/db4rf111lm4_allcell.tmp");
        RandomAccessFile in = new RandomAccessFile("/data/mc/tester/workspace/compilers_new/db4rf111lm4/layout/db4rf111lm4_allcell.gds2", "r");

        // Copy everything except the byte ranges of the matched elements.
        int pos = 0;
        // Ranges must come in ascending, non-overlapping order, or begin - pos turns negative. End
        // positions are exclusive: ranges 100–140 and 200–260 copy bytes 0–99, 140–199, and 260 to
        // the end.
        for (ElementFileInfo e : list) {
            int begin = e.getBeginPos() ;
            write(in, begin - pos, out);
            pos = e.getEndPos();
            in.seek(pos);
        }
        // Copies everything after the last cut; with an empty list pos is 0 and the whole file is
        // copied.
        write(in, (int)(in.length() - pos), out);
        out.close();
        in.close();

        InputStream result = new FileInputStream("/data/mc/tester/workspace/compilers_new/db4rf111lm4/layout/db4rf111lm4_allcell.tmp");
        ElementFileInfoParser p1 = new ElementFileInfoParser(result, set);
        List<ElementFileInfo> list1 = p1.exec();
        Assert.assertEquals(0, list1.size());
        result.close();
    }

    /**
     * Copies size bytes from the current file pointer. The buffer shrinks to the remaining count,
     * so reading stops exactly at size; at 0 the buffer is empty and read returns 0. For example,
     * size 10000 reads 8192 then 1808.
     */
    private static void write(RandomAccessFile in, int size, OutputStream out) throws IOException
    {
        int buf_size = 8192;
        int n;
        byte[] buf = new byte[(size > buf_size) ? buf_size : size];

        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            size -= n;
            buf = new byte[(size > buf_size) ? buf_size : size];
        }
    }
}
