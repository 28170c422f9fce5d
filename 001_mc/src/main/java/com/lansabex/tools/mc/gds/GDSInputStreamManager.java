package com.lansabex.tools.mc.gds;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.jj.GDSCellManager;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The class manages input stream of gds file.
 * 
 */
public class GDSInputStreamManager {

    private File file;
    private GDSCellManager cellManager;

    /**
     * Initializes a new instance of GDSInputStreamManager from specific path.
     * 
     * @param fileName
     *            the directory or gds path
     * @throws IOException
     */
    public GDSInputStreamManager(String fileName) throws IOException {
        this.file = new File(fileName);
        if (this.file.isFile()) {
            InputStream dstream = InputStreamFactory.getDefault()
                    .getInputStream(file);
            byte[] buf = FileUtils.dump(dstream);
            cellManager = GDSCellManager.getInstance(buf);
        }
    }

    /**
     * Gets the data of a specific cell name.
     * 
     * @param cellName
     * @return the input stream for a cell name.
     * @throws FileNotFoundException
     */
    public InputStream getInputStream(String cellName)
            throws FileNotFoundException {
        if (file.isFile())
            return cellManager.getCellData(cellName);
        // In directory mode, the per-cell file is built by FileUtils.mkfile from the directory,
        // the cell name and "gds".
        File gdsFile = FileUtils.mkfile(file.getAbsolutePath(), cellName, "gds");
        InputStream in = InputStreamFactory.getDefault().getInputStream(gdsFile);
        return in;
    }
}
