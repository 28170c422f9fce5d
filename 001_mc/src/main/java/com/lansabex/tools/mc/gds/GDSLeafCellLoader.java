package com.lansabex.tools.mc.gds;

import com.lansabex.tools.mc.layout.LeafCell;
import com.lansabex.tools.mc.layout.layermap.LayerMap;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getInstance always returns a GDSLeafCellLoader2 backed by a GDSInputStreamManager.
 */
public abstract class GDSLeafCellLoader {
    /**
     * Passed as-is to the handlers built by GDSLeafCellLoader2; the setter stores the given set
     * itself.
     */
    protected Set<String> pinNoIndexList = new HashSet<String>();

    public void setAntennaPath(String antennaPath) {
        this.antennaPath = antennaPath;
    }

    /**
     * While null, GDSLeafCellLoader2 skips the antenna phase.
     */
    protected String antennaPath = null;

    public Set<String> getPinNoIndexList() {
        return pinNoIndexList;
    }

    public void setPinNoIndexList(Set<String> pinNoIndexList) {
        this.pinNoIndexList = pinNoIndexList;
    }

    public abstract void addLeafCell(LeafCell leafCell);

    public abstract LeafCell getCellByName(String name);

    public abstract double getDefaultMag();

    public abstract LeafCell getLeafCell(String path)
            throws LoadLeafCellErrorException, IOException;

    public abstract Set<String> getReferences();

    public abstract InputStream getCellDataStream(String name)
            throws IOException;

    public abstract void addReference(String name);

    public abstract void setBaseNameEndsWithNumber(
            Map<String, List<String>> baseNameEndsWithNumber);

    /**
     * Gets the instance of GDSLeafCellLoader from a specific gds file or
     * directory.
     * 
     * @param path
     *            the path of gds code
     * @param layermap
     * @return the GDSLeafCellLoader object.
     * @see GDSLeafCellLoader
     * @throws IOException
     */
    public static GDSLeafCellLoader getInstance(String path, LayerMap layermap)
            throws IOException {
        return getDefault(path, layermap);
    }

    /**
     * Builds the loader with no layer map.
     */
    public static GDSLeafCellLoader getInstance(String path) throws IOException {
        return getInstance(path, null);
    }

    /**
     * Gets default instance of GDSLeafCellLoader2
     * 
     * @param file
     *            the gds file or directory
     * @param layerMap
     *            the layer map
     * @return the instance of GDSLeafCellLoader2
     * @throws IOException
     * @see GDSLeafCellLoader2
     */
    private static GDSLeafCellLoader getDefault(String file, LayerMap layerMap)
            throws IOException {
        // If the path is a single file, it is read into memory fully at this point.
        GDSInputStreamManager gdsInputStreamManager = new GDSInputStreamManager(
                file);
        GDSLeafCellLoader loader = new GDSLeafCellLoader2(
                gdsInputStreamManager, layerMap);
        return loader;
    }

    public abstract Set<String> getLeafCells();

    public abstract void setPreferPinEdges(
            Map<String, Map<String, List<String>>> preferPinEdges);

    /**
     * @param width
     * @param height
     * @param x
     */
    public abstract void setInternalPort(BigDecimal width, BigDecimal height,
            BigDecimal x);
}
