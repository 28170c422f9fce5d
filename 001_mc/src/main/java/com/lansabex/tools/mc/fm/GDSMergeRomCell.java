/*
 * Writes a new GDS library that combines a base file with a ROM code file, and gives the base cell
 * a reference to the ROM code cell. Both files are loaded into GDSCellManager instances, and
 * makeSref rebuilds the base cell's bytes. The output then gets a header, BGNLIB and UNITS, then
 * every base cell, then the ROM file's cells whose names the base lacks, and finally ENDLIB.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.gds.GDSOutputStream;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.jj.GDSCellManager;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Constants;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.CommonUtils;
import com.lansabex.tools.mc.util.FileUtils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class GDSMergeRomCell extends AbstractFunction {
    /**
     * Size in bytes of a GDSII ENDSTR record: a 2-byte length plus a 2-byte record type, with no
     * data.
     */
    private static int ENDSTR_SIZE = 4;

    public GDSMergeRomCell(Main main, String fName) {
        super(main, fName);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws Exception {
        long startTime = System.currentTimeMillis();
        Logger.logger.debug("GDS Merge ROM Cell.");
        Logger.logger.debug("Start time: " + CommonUtils.currentTime() + ".");

        String gdsBaseFile = unwrap(arguments, 0, String.class);
        String baseCell = unwrap(arguments, 1, String.class);
        String gdsRomCodeFile = unwrap(arguments, 2, String.class);
        String romCodeCell = unwrap(arguments, 3, String.class);
        // Coordinates arrive as BigDecimal and are converted with CommonUtils.toGdsInt before
        // being written into the SREF.
        int x = CommonUtils.toGdsInt(unwrap(arguments, 4, BigDecimal.class));
        int y = CommonUtils.toGdsInt(unwrap(arguments, 5, BigDecimal.class));
        Rotation r = unwrap(arguments, 6, Rotation.class);
        // The output defaults to the base file. Both inputs are held as in-memory byte streams
        // before the output file is opened.
        String gdsOutputFile = unwrap(arguments, 7, String.class, gdsBaseFile);

        GDSCellManager gdsBaseManager = GDSCellManager.getInstance(FileUtils.dump(gdsBaseFile));
        long elapseTime = System.currentTimeMillis() - startTime;
        Logger.logger.debug("Total execution time: " + elapseTime / 1000.0 + " s");

        GDSCellManager gdsRomCodeManager = GDSCellManager.getInstance(FileUtils.dump(gdsRomCodeFile));
        // Both cell names are checked before the output is opened, so a missing cell leaves any
        // existing output file unchanged.
        if (gdsRomCodeManager.getCellData(romCodeCell) == null) {
            throw new TemplateModelException("Could not find cell " + romCodeCell + " in " + gdsRomCodeFile);
        }
        long elapseTime1 = System.currentTimeMillis() - startTime;
        Logger.logger.debug("Total execution time: " + elapseTime1 / 1000.0 + " s");

        ByteArrayInputStream bais = gdsBaseManager.getCellData(baseCell);
        if (bais == null) {
            throw new TemplateModelException("Could not find cell " + baseCell + " in " + gdsBaseFile);
        }

        byte[] buf = makeSref(bais, romCodeCell, x, y, r);

        BufferedOutputStream out = new BufferedOutputStream(FileUtils.newFileOutputStream(gdsOutputFile));
        GDSOutputStream gdsout = new GDSOutputStream(out);

        gdsout.writeHeader();

        // The library name is the output file name with ".gds" replaced by ".db", so out.gds
        // becomes out.db.
        String db = new File(gdsOutputFile).getName().replace(".gds", ".db");
        gdsout.writeBgnlib(db);
        gdsout.writeUnits(Constants.USER_UNIT.doubleValue(), Constants.DATABASE_UNIT.doubleValue());

        Map<String, ByteArrayInputStream> baseData = gdsBaseManager.getData();
        for (Map.Entry<String, ByteArrayInputStream> e : baseData.entrySet()) {
            // makeSref has already consumed the base cell's stream, so its rebuilt bytes are
            // written in place of the original.
            if (e.getKey().equals(baseCell)) {
                gdsout.write(buf);
            } else {
                ByteArrayInputStream in = e.getValue();
                // available() on a ByteArrayInputStream is the remaining byte count, so each cell
                // record is read whole in one call.
                byte[] b = new byte[in.available()];
                in.read(b);
                gdsout.write(b);
            }
        }

        Map<String, ByteArrayInputStream> romData = gdsRomCodeManager.getData();
        for (Map.Entry<String, ByteArrayInputStream> e : romData.entrySet()) {
            // Cells found in both files keep the base file's version.
            if (!baseData.containsKey(e.getKey())) {
                ByteArrayInputStream in = e.getValue();
                byte[] b = new byte[in.available()];
                in.read(b);
                gdsout.write(b);
            }
        }

        gdsout.writeEndlib();
        gdsout.close();

        long elapseTime2 = System.currentTimeMillis() - startTime;
        Logger.logger.debug("Total execution time: " + elapseTime2 / 1000.0 + " s");
        Logger.logger.debug("Finish time: " + CommonUtils.currentTime() + ".");
        return VOID;
    }

    // Inserts an SREF record into the cell data just before its trailing ENDSTR record.
    private byte[] makeSref(ByteArrayInputStream in, String sref, int x, int y, Rotation r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GDSOutputStream gdsout = new GDSOutputStream(bytes);
        // Reflection and angle come from the rotation r, and x and y give the placement point.
        gdsout.writeSref(sref, r.getGdsMx(), false, false, 1.0, r.getGdsAngle(), x, y);
        byte[] srefData = bytes.toByteArray();
        int n = in.available();
        byte[] buf = new byte[n + srefData.length];
        in.read(buf, 0, n);
        System.arraycopy(buf, n - ENDSTR_SIZE, buf, buf.length - ENDSTR_SIZE, ENDSTR_SIZE);
        System.arraycopy(srefData, 0, buf, n - ENDSTR_SIZE, srefData.length);
        return buf;
    }

}
