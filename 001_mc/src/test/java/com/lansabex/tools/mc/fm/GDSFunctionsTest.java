package com.lansabex.tools.mc.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.gds.GDSOutputStream;
import com.lansabex.tools.mc.gds.StructureHandlerAdapter;
import com.lansabex.tools.mc.jj.StructureParser;
import com.lansabex.tools.mc.main.Generators;
import com.lansabex.tools.mc.util.CellNameUniquification;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GDSFunctionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final int[] BOX = { 0, 0, 1000, 0, 1000, 1000, 0, 1000, 0, 0 };

    private static GDSOutputStream library(File file) throws IOException {
        file.getParentFile().mkdirs();
        GDSOutputStream out = new GDSOutputStream(file, true);
        out.writeHeader();
        out.writeBgnlib("lib");
        out.writeUnits(1e-3, 1e-9);
        return out;
    }

    private static void end(GDSOutputStream out) throws IOException {
        out.writeEndlib();
        out.close();
    }

    // A library of cells, each holding one boundary on layer 1 and SREFs of the given cells.
    private static File cells(File file, String... names) throws IOException {
        GDSOutputStream out = library(file);
        for (String name : names) {
            String[] refs = name.split(":");
            out.writeBgnstr(refs[0]);
            out.writeBoundary((short) 1, (short) 0, BOX);
            for (int i = 1; i < refs.length; i++) {
                out.writeSref(refs[i], false, false, false, 1.0, 0.0, 0, 0);
            }
            out.writeEndstr();
        }
        end(out);
        return file;
    }

    // Reads a library back with StructureParser, one line an item.
    private static List<String> read(File file) throws Exception {
        final List<String> items = new ArrayList<String>();
        InputStream in = new FileInputStream(file);
        new StructureParser(in, new StructureHandlerAdapter() {
            public void bgnstr(String name) {
                items.add("cell " + name);
            }

            public void boundary(short layer, short datatype, int[] xy) {
                items.add("boundary " + layer + "/" + datatype);
            }

            public void sref(String sname, boolean mx, double mag, double angle, int x, int y) {
                items.add("sref " + sname + " " + angle + " " + x + "," + y);
            }

            public void text(short layer, short texttype, byte font, byte vjust, byte hjust, short pathtype,
                    int width, boolean mx, boolean absMag, boolean absAngle, double mag, double angle, int x,
                    int y, String string) {
                items.add("text " + string + " " + layer + "/" + texttype + " " + width + " " + pathtype);
            }
        }).streamin();
        in.close();
        return items;
    }

    private File layermap() throws IOException {
        return Generators.write(tmp.newFile("layermap"), "BORDER drawing 108 0\nXDEC boundary 127 0\n");
    }

    private String run(String ftl) throws IOException {
        return Generators.run(tmp.newFolder(), "[#ftl]\n" + ftl);
    }

    // Runs the bit map of cell top of the given library, top being both its normal and its edge cell.
    private String bitMapOfTop(File gds) throws IOException {
        return run("[#assign bmg = CreateBitMapGenerator(1, 1, \"" + path(gds) + "\", \"top\", \""
                + path(layermap()) + "\", \"" + path(tmp.getRoot()) + "/bitmap.txt\")/]\n"
                + "[#assign void = bmg.addNormalCell(\"top\")/]\n"
                + "[#assign void = bmg.addEdgeCell(\"top\")/]\n"
                + "[#assign void = bmg.generate()/]");
    }

    private static String path(File file) {
        return file.getAbsolutePath();
    }

    @Test
    public void mergeRomCellPutsSrefIntoBaseCellAndAddsRomCells() throws Exception {
        File base = cells(tmp.newFile("base.gds"), "leaf", "base:leaf");
        File rom = cells(tmp.newFile("rom.gds"), "leaf", "rom:code", "code");
        File out = new File(tmp.getRoot(), "out.gds");

        String log = run("[#assign void = GDSMergeRomCell(\"" + path(base) + "\", \"base\", \"" + path(rom)
                + "\", \"rom\", 1.5, 2, \"R90\", \"" + path(out) + "\")/]");

        assertTrue(log, log.contains("Program finished without errors"));
        assertEquals(Arrays.asList("cell leaf", "boundary 1/0", "cell base", "boundary 1/0",
                "sref leaf 0.0 0,0", "sref rom 90.0 1500,2000", "cell rom", "boundary 1/0",
                "sref code 0.0 0,0", "cell code", "boundary 1/0"), read(out));
    }

    @Test
    public void deleteLayerRemovesTheMatchingElementsOnly() throws Exception {
        File in = tmp.newFile("in.gds");
        GDSOutputStream gds = library(in);
        gds.writeBgnstr("top");
        gds.writeBoundary((short) 2, (short) 0, BOX);
        gds.writeBoundary((short) 2, (short) 1, BOX);
        gds.writeText((short) 2, (short) 0, (byte) 0, (byte) 1, (byte) 1, (short) 2, 50, true, false,
                false, 1.0, 90.0, 10, 20, "A");
        gds.writeText((short) 3, (short) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0, 0, false, false,
                false, 1.0, 0.0, 10, 20, "B");
        gds.writeSref("leaf", false, false, false, 1.0, 0.0, 0, 0);
        gds.writeEndstr();
        end(gds);
        File out = new File(tmp.getRoot(), "out.gds");

        String log = run("[#assign void = GDSDeleteLayer(\"" + path(in) + "\", "
                + "[{\"layer\": 2, \"datatype\": 0, \"type\": \"BOUNDARY\"}, "
                + "{\"layer\": 3, \"datatype\": 0, \"type\": \"TEXT\"}], \"" + path(out) + "\")/]");

        assertTrue(log, log.contains("Program finished without errors"));
        assertEquals(Arrays.asList("cell top", "boundary 2/1", "text A 2/0 50 2", "sref leaf 0.0 0,0"),
                read(out));
    }

    @Test
    public void uniquifyAppendsTheMemoryNameExceptToIgnoredCells() throws Exception {
        File in = cells(tmp.newFile("in.gds"), "m64", "m64_core:keep", "cmp_leaf", "cmp_top:cmp_leaf:m64_core", "keep");
        File out = new File(tmp.getRoot(), "out.gds");

        String log = run("[#assign void = GDSCellNameUniquification(\"" + path(in) + "\", \"" + path(out)
                + "\", \"m64\", \"cmp\", \"p\", true, [\"keep\"])/]");

        assertTrue(log, log.contains("Program finished without errors"));
        assertEquals(Arrays.asList("cell m64", "boundary 1/0", "cell p_core_m64", "boundary 1/0",
                "sref keep 0.0 0,0", "cell cmp_leaf_m64", "boundary 1/0", "cell cmp_top_m64", "boundary 1/0",
                "sref cmp_leaf_m64 0.0 0,0", "sref p_core_m64 0.0 0,0", "cell keep", "boundary 1/0"), read(out));
    }

    @Test
    public void uniquifyCommandLineReplacesTheCompilerPrefix() throws Exception {
        File in = cells(tmp.newFile("in.gds"), "cmp_leaf", "cmp_top:cmp_leaf", "other");
        File out = new File(tmp.getRoot(), "out.gds");

        CellNameUniquification.main(new String[] { "-prefix", path(in), path(out), "m64", "cmp", "p" });

        assertEquals(Arrays.asList("cell m64_leaf", "boundary 1/0", "cell m64_top", "boundary 1/0",
                "sref m64_leaf 0.0 0,0", "cell other", "boundary 1/0"), read(out));
    }

    @Test
    public void bitMapListsTheBitsOfAnArray() throws Exception {
        File layermap = layermap();
        File in = tmp.newFile("array.gds");
        GDSOutputStream gds = library(in);
        gds.writeBgnstr("bit");
        gds.writeBoundary((short) 108, (short) 0, new int[] { 0, 0, 2000, 0, 2000, 1000, 0, 1000, 0, 0 });
        gds.writeEndstr();
        gds.writeBgnstr("edge");
        gds.writeBoundary((short) 108, (short) 0, BOX);
        gds.writeEndstr();
        gds.writeBgnstr("array");
        gds.writeAref("bit", false, false, false, 1.0, 0.0, (short) 2, (short) 2, new int[] { 0, 0, 4000, 0, 0, 2000 });
        gds.writeSref("edge", false, false, false, 1.0, 90.0, 5000, 0);
        gds.writeEndstr();
        end(gds);
        File out = new File(tmp.getRoot(), "bitmap.txt");

        String log = run("[#assign bmg = CreateBitMapGenerator(2, 2, \"" + path(in) + "\", \"array\", \""
                + path(layermap) + "\", \"" + path(out) + "\")/]\n"
                + "[#assign void = bmg.addNormalCell(\"bit\")/]\n"
                + "[#assign void = bmg.addEdgeCell(\"edge\")/]\n"
                + "[#assign void = bmg.generate()/]");

        assertTrue(log, log.contains("Program finished without errors"));
        assertEquals("# cellname: array\n# normal bit\n# bit\n"
                + "0000    0    1.000    1.500\n0000    1    3.000    1.500\n"
                + "0001    0    1.000    0.500\n0001    1    3.000    0.500\n"
                + "# dummy bit\n# edge bit\n# edge\n   p    p    4.500    0.500\n",
                FileUtils.getFileContent(out));
    }

    @Test
    public void bitMapRedundancyRowAndColumnStartingAfterZeroLeaveTheOnesBeforeNormal() throws Exception {
        File in = tmp.newFile("array.gds");
        GDSOutputStream gds = library(in);
        gds.writeBgnstr("bit");
        gds.writeBoundary((short) 108, (short) 0, new int[] { 0, 0, 2000, 0, 2000, 1000, 0, 1000, 0, 0 });
        gds.writeEndstr();
        gds.writeBgnstr("array");
        gds.writeAref("bit", false, false, false, 1.0, 0.0, (short) 4, (short) 3, new int[] { 0, 0, 8000, 0, 0, 3000 });
        gds.writeEndstr();
        end(gds);
        File out = new File(tmp.getRoot(), "bitmap.txt");

        String log = run("[#assign bmg = CreateBitMapGenerator(3, 4, \"" + path(in) + "\", \"array\", \""
                + path(layermap()) + "\", \"" + path(out) + "\")/]\n"
                + "[#assign void = bmg.addNormalCell(\"bit\")/]\n"
                + "[#assign void = bmg.addEdgeCell(\"edge\")/]\n"
                + "[#assign void = bmg.setRedundancyRow(2, 1)/]\n"
                + "[#assign void = bmg.setRedundancyCol(3, 1)/]\n"
                + "[#assign void = bmg.generate()/]");

        assertTrue(log, log.contains("Program finished without errors"));
        assertEquals("# cellname: array\n# normal bit\n# bit\n"
                + "0000    0    1.000    2.500\n0000    1    3.000    2.500\n0000    2    5.000    2.500\n"
                + "0001    0    1.000    1.500\n0001    1    3.000    1.500\n0001    2    5.000    1.500\n"
                + "# redundancy bit\n# bit\n0000   r2    7.000    2.500\n0001   r2    7.000    1.500\n"
                + "r0001    0    1.000    0.500\nr0001    1    3.000    0.500\nr0001    2    5.000    0.500\n"
                + "r0001   r2    7.000    0.500\n# dummy bit\n# edge bit\n# edge\n",
                FileUtils.getFileContent(out));
    }

    @Test
    public void packageLibraryMergesTheInstancesGds() throws Exception {
        File inDir = tmp.newFolder("in");
        cells(new File(inDir, "i1/gds/i1.gds"), "i1_leaf", "i1:i1_leaf");
        cells(new File(inDir, "i2/gds/i2.gds"), "i2");
        File outDir = new File(tmp.getRoot(), "out");

        String log = run("[#assign void = PackageLibrary(\"" + path(inDir) + "\", \"" + path(outDir) + "\", \"lib\")/]");

        assertTrue(log, log.contains("Program finished without errors"));
        assertEquals(Arrays.asList("cell i1_leaf", "boundary 1/0", "cell i1", "boundary 1/0",
                "sref i1_leaf 0.0 0,0", "cell i2", "boundary 1/0"), read(new File(outDir, "gds/lib.gds")));
    }

    @Test
    public void truncatedOrUnknownRecordIsReported() throws Exception {
        byte[] b = FileUtils.dump(cells(tmp.newFile("in.gds"), "top"));
        File truncated = tmp.newFile("truncated.gds");
        FileOutputStream out = new FileOutputStream(truncated);
        out.write(b, 0, b.length - 6); // ends inside ENDSTR
        out.close();
        File unknown = tmp.newFile("unknown.gds");
        b[b.length - 6] = 0x2B; // ENDSTR becomes a PROPATTR record
        out = new FileOutputStream(unknown);
        out.write(b);
        out.close();

        String log = run("[#assign void = GDSDeleteLayer(\"" + path(truncated)
                + "\", [{\"layer\": 1, \"datatype\": 0, \"type\": \"BOUNDARY\"}])/]");
        assertTrue(log, log.contains("ERROR Bad GDSII record at byte " + (b.length - 8)));

        log = bitMapOfTop(unknown);
        assertTrue(log, log.contains("ERROR Lexical error at line 1, column " + (b.length - 6)));
    }

    @Test
    public void bitMapReadsACellHoldingANode() throws Exception {
        byte[] b = FileUtils.dump(cells(tmp.newFile("in.gds"), "top"));
        File in = tmp.newFile("node.gds");
        FileOutputStream out = new FileOutputStream(in);
        out.write(b, 0, b.length - 8);
        // NODE, LAYER 1, NODETYPE 0, XY 0,0, ENDEL before the ENDSTR of top
        out.write(new byte[] { 0, 4, 0x15, 0, 0, 6, 0x0D, 2, 0, 1, 0, 6, 0x2A, 2, 0, 0,
                0, 12, 0x10, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0x11, 0 });
        out.write(b, b.length - 8, 8);
        out.close();

        String log = bitMapOfTop(in);
        assertTrue(log, log.contains("Program finished without errors"));
    }

    @Test
    public void libraryCutBeforeEndlibIsReported() throws Exception {
        byte[] b = FileUtils.dump(cells(tmp.newFile("in.gds"), "top"));
        File cut = tmp.newFile("cut.gds");
        FileOutputStream out = new FileOutputStream(cut);
        out.write(b, 0, b.length - 4); // ends before ENDLIB
        out.close();
        File gds = new File(tmp.getRoot(), "out.gds");

        String log = run("[#assign void = GDSDeleteLayer(\"" + path(cut)
                + "\", [{\"layer\": 1, \"datatype\": 0, \"type\": \"BOUNDARY\"}], \"" + path(gds) + "\")/]");
        assertTrue(log, log.contains("ERROR Bad GDSII record at byte " + (b.length - 4)));
        assertTrue(log, !log.contains("Program finished without errors") && !gds.exists());
    }
}
