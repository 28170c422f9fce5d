/*
 * Writes a complete Spice netlist file in a fixed order: the optional header copied verbatim, then
 * a top subckt that wraps one instance of the core leaf cell, then the text of the library cells
 * in `cells`, then the text of every subckt the loader has referenced, and finally the optional
 * footer. The setters configure port sorting, name case and whether empty subckts are dropped, so
 * they must be called before generate(). The loader is shared state. instCktCoreCell asks it for
 * the core cell, which loads that cell and every subckt below it, fills the loader's cache and
 * records the names as references. That is why the steps after it can filter cells and list
 * references at all.
 */
package com.lansabex.tools.mc.spice;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.LeafCell;
import com.lansabex.tools.mc.layout.Net;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.misc.PinCase;
import com.lansabex.tools.mc.util.BusBitCharacters;
import com.lansabex.tools.mc.util.CommonUtils;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class SpiceGenerator {

    private String topSubcktName;
    private BusBitCharacters busBitCharacters;
    private String outputFile;
    private File headerFile;
    private File footerFile;
    private SpiceSubcktLoader subcktLoader;
    private Collection<String> netOrder;
    /**
     * False by default. It is turned on only by keepEmptyInstance(), and no method turns it back
     * off.
     */
    private boolean keepEmptyInstance = false;
    /**
     * When set, nets with the same base name are sorted with the index comparison's arguments
     * swapped, which reverses the bit order of the ports.
     */
    private boolean reverseBusOrder = false;
    private String tempDir;
    private Set<String> cells;
    private LeafCell coreLeafCell;
    /**
     * When this is null, or any value other than LOWER or UPPER, changeCase returns net names
     * unchanged.
     */
    private PinCase pinCase;

    public SpiceGenerator(String topSubcktName, BusBitCharacters busBitCharacters, LeafCell coreLeafCell,
            String tempDir, Set<String> cells, SpiceSubcktLoader subcktLoader, String outputFile) {
        this.topSubcktName = topSubcktName;
        this.busBitCharacters = busBitCharacters;
        this.coreLeafCell = coreLeafCell;
        this.tempDir = tempDir;
        this.cells = cells;
        this.subcktLoader = subcktLoader;
        this.outputFile = outputFile;
    }

    public void setHeaderFile(File headerFile) {
        this.headerFile = headerFile;
    }

    public void setFooterFile(File footerFile) {
        this.footerFile = footerFile;
    }

    public void setNetOrder(Collection<String> netOrder) {
        this.netOrder = netOrder;
    }

    public void setReverseBusOrder(boolean reverseBusOrder) {
        this.reverseBusOrder = reverseBusOrder;
    }

    public void keepEmptyInstance() {
        this.keepEmptyInstance = true;
    }

    public void setPinCase(PinCase pinCase) {
        this.pinCase = pinCase;
    }

    public void generate() throws IOException, LoadSubcktErrorException, ParseException {
        long startTime = System.currentTimeMillis();
        Logger.logger.info("Generating LVS Spice netlist...");
        Logger.logger.debug("Start time: " + CommonUtils.currentTime() + ".");
        OutputStream fos = FileUtils.newFileOutputStream(outputFile);
        SpicePrintStream spiceStream = new SpicePrintStream(fos);
        if (headerFile != null) {
            InputStream header = new FileInputStream(headerFile);
            FileUtils.cat(spiceStream, header);
            header.close();
        }
        // Must run before removeEmptyCell, because removeEmptyCell looks names up in the loader's
        // cache and throws an Error for any name that is not already cached.
        instCktCoreCell(spiceStream);
        // cat lib cell
        List<String> list = removeEmptyCell(cells);
        // The filtered library cell names go to LayoutGenerator.catCell with tempDir and the
        // extension "ckt", and it writes into the same stream.
        LayoutGenerator.catCell(list, tempDir, spiceStream, "ckt");
        // cat leaf cell
        boolean eol = true;
        // References come back sorted by name. They include the core cell itself and every subckt
        // reached through its instances.
        List<String> leafcells = removeEmptyCell(subcktLoader.getReferences());
        for (String cell : leafcells) {
            InputStream in = subcktLoader.getInputStream(cell);
            FileUtils.cat(spiceStream, in);
            /* Terminate each cell with a newline */
            if (eol) {
                spiceStream.write('\n');
            }
            in.close();
        }
        if (footerFile != null) {
            InputStream footer = new FileInputStream(footerFile);
            FileUtils.cat(spiceStream, footer);
            footer.close();
        }
        // Closing the PrintStream flushes it and closes the underlying file stream.
        spiceStream.close();
        long elapseTime = System.currentTimeMillis() - startTime;
        Logger.logger.debug("Total execution time: " + elapseTime / 1000.0 + " s");
        Logger.logger.debug("Finish time: " + CommonUtils.currentTime() + ".");
    }

    /**
     * Ports on the top subckt line come from the core cell's nets in sorted order. The instance
     * connections follow the port order of the parsed core subckt, so each net lands on the
     * matching pin of the referenced subckt.
     */
    private void instCktCoreCell(SpicePrintStream spiceStream) throws IOException, LoadSubcktErrorException,
            ParseException {
        Collection<Net> nets = coreLeafCell.getNets();
        List<String> sortedPorts = getSortedPort(nets);
        spiceStream.writePort(topSubcktName, sortedPorts);
        List<String> instNets = new ArrayList<String>();
        Subckt subckt = subcktLoader.getSubckt(coreLeafCell.getName());
        List<String> ports = subckt.getPorts();
        for (String portName : ports) {
            // The core cell's net for each declared port is looked up by the port's name and
            // rendered the same way as the top ports.
            instNets.add(toCktNetName(coreLeafCell.getNet(portName)));
        }
        spiceStream.writeInstance(topSubcktName, instNets, coreLeafCell.getName());
        spiceStream.writeEnds(topSubcktName);
    }

    /**
     * A bused net gets its index between the bus bit characters. For example, base "D" with index
     * 3 and the characters '[' and ']' gives "D[3]". The result then goes through changeCase.
     */
    private String toCktNetName(Net net) {
        String netName;
        if (net.hasIndex()) {
            netName = net.baseName() + busBitCharacters.getOpenCharacter() + net.index()
                    + busBitCharacters.getCloseCharacter();
        } else {
            netName = net.baseName();
        }
        return changeCase(netName);
    }

    private String changeCase(String netName) {
        if (pinCase == PinCase.LOWER) {
            return netName.toLowerCase();
        } else if (pinCase == PinCase.UPPER) {
            return netName.toUpperCase();
        }
        return netName;
    }

    /**
     * Order is kept. With keepEmptyInstance set, this returns a copy of all the names and does no
     * lookups. Otherwise each name must already be in the loader's cache, and subckts with no
     * instances and no devices are dropped.
     */
    private List<String> removeEmptyCell(Collection<String> listCell) {
        if (keepEmptyInstance) {
            return new ArrayList<String>(listCell);
        }
        List<String> list = new ArrayList<String>();
        for (String cellName : listCell) {
            Subckt subckt = subcktLoader.getSubcktByName(cellName);
            if (subckt == null) {
                throw new Error("Subckt " + cellName + " not found.");
            }
            if (!subckt.isEmpty()) {
                list.add(cellName);
            }
        }
        return list;
    }

    private List<String> getSortedPort(Collection<Net> ports) {
        List<String> sortedPorts = new ArrayList<String>(ports.size());
        List<Net> nets = new ArrayList<Net>(ports);
        // Nets are ordered by base name first, using String.compareTo, so "A" comes before "B" and
        // "B" comes before "a". Only nets with equal base names are ordered by index.
        Collections.sort(nets, new Comparator<Net>() {
            @Override
            public int compare(Net o1, Net o2) {
                int cmp = o1.baseName().compareTo(o2.baseName());
                if (cmp != 0) {
                    return cmp;
                }
                if (reverseBusOrder) {
                    // Swapping the arguments reverses whatever order CommonUtils.cmp gives for the
                    // indices.
                    return CommonUtils.cmp(o2.index(), o1.index());
                }
                return CommonUtils.cmp(o1.index(), o2.index());
            }
        });
        for (Net net : nets) {
            sortedPorts.add(toCktNetName(net));
        }
        return sortedPorts;
    }
}
