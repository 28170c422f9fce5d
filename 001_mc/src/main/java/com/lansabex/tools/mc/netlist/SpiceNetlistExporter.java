/*
 * Writes a netlist as a SPICE subckt: a header whose ports are all its nets in sorted order, one
 * instance line per child whose master subckt comes from the loader, then the end line. Instances
 * whose subckt is empty are dropped unless keepEmptyInstance is set. After writing, a Subckt built
 * from the same ports and the distinct master names used is added to the loader, so a later export
 * can find this cell as a master.
 */
package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.spice.LoadSubcktErrorException;
import com.lansabex.tools.mc.spice.SpicePrintStream;
import com.lansabex.tools.mc.spice.SpiceSubcktLoader;
import com.lansabex.tools.mc.spice.Subckt;
import com.lansabex.tools.mc.util.CommonUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Export netlist to spice format .subckt
 * */
public class SpiceNetlistExporter {
    private SpiceSubcktLoader subcktLoader;
    private boolean keepEmptyInstance = false;

    public SpiceNetlistExporter(SpiceSubcktLoader subcktLoader, boolean keepEmptyInstance) {
        this.subcktLoader = subcktLoader;
        this.keepEmptyInstance = keepEmptyInstance;
    }

    public void export(Netlist netlist, OutputStream dest) throws LoadSubcktErrorException, IOException, ParseException {
        SpicePrintStream out = new SpicePrintStream(dest);

        // Write subckt
        List<String> ports = getSortedPort(netlist.getNets());
        out.writePort(netlist.getName(), ports);

        // Write instance
        Map<Net, Net> instancesNet = netlist.getInstancesNet();
        // A set, so each master name appears once in the registered subckt even when many
        // instances share it.
        Set<String> instanceSet = new HashSet<String>();
        for (Map.Entry<String, ? extends NetlistReference> entry: netlist.getInstances().entrySet()) {
            NetlistReference instance = entry.getValue();
            Subckt subckt = subcktLoader.getSubckt(instance.getMasterCellName());

            // Remove empty instance
            if (keepEmptyInstance == false && subckt.isEmpty()) continue;

            List<String> instNets = getInstNets(instance, instancesNet, subckt);
            out.writeInstance(instance.getName(), instNets, instance.getMasterCellName());

            instanceSet.add(instance.getMasterCellName());
        }

        // Write end subckt
        out.writeEnds(netlist.getName());

        // Register the exported subckt with the loader
        List<String> instance = new ArrayList<String>(instanceSet);
        Subckt subckt = new Subckt(netlist.getName(), ports, instance, false);
        subcktLoader.addSubckt(subckt);
    }

    /**
     * Orders the instance's connections by the master subckt's port list. Each port name is looked
     * up on the instance, and retried in lower case if that fails. The net found is then mapped
     * through instancesNet to a parent net, and that net's full name is written. A port with no
     * mapped net aborts the export with an Error.
     */
    private List<String> getInstNets(NetlistReference instance, Map<Net, Net> instancesNet, Subckt subckt) {
        List<String> instNets = new ArrayList<String>();
        for (String netName: subckt.getPorts()) {
            Net net = instance.getNet(netName);
            if (net == null) net = instance.getNet(netName.toLowerCase());
            Net instNet = instancesNet.get(net);
            if (instNet == null) {
                throw new Error("The net does not exist " + netName + " in " + subckt.getName());
            }
            instNets.add(instNet.fullName());
        }
        return instNets;
    }

    /**
     * Sorts by base name, then by index via CommonUtils.cmp, so nets sharing a base name stay
     * together in index order before their full names are taken.
     */
    private List<String> getSortedPort(Collection<Net> ports) {
        List<String> sortedPorts = new ArrayList<String>(ports.size());
        List<Net> nets = new ArrayList<Net>(ports);
        Collections.sort(nets, new Comparator<Net>() {
            @Override
            public int compare(Net o1, Net o2) {
                int cmp = o1.baseName().compareTo(o2.baseName());
                if (cmp != 0) return cmp;
                return CommonUtils.cmp(o1.index(), o2.index());
            }
        });
        for (Net net: nets) {
            sortedPorts.add(net.fullName());
        }
        return sortedPorts;
    }

}
