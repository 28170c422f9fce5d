/*
 * Loads subckts on demand from files named after each subckt with the extension "ckt" under path.
 * Each subckt is parsed, then every subckt it instances is loaded recursively, so a requested cell
 * comes back with its whole tree resolved and cached in library. Every name that is not already
 * cached is added to references when requested, and the sorted references are the cells whose raw
 * text a caller then copies through getInputStream. getSubcktByName only reads the cache and never
 * loads. The spice2layout map is held for callers and subclasses, and this class's own loading
 * code does not read it.
 */
package com.lansabex.tools.mc.spice;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.util.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Load Spice subckt
 */
public class SpiceSubcktLoader {

    private String path;
    /**
     * Synchronized map, so individual gets and puts are atomic. A check followed by a put in
     * getSubckt is not atomic as a pair.
     */
    private Map<String, Subckt> library = Collections.synchronizedMap(new HashMap<String, Subckt>());
    private Set<String> references;
    /* key: layout cell name , value: spice cell name*/
    protected Map<String, String> spice2layout = new HashMap<String, String>();

    public void setSpice2Layout(Map<String, String> map) {
        // Replaces the whole map rather than merging entries into it.
        this.spice2layout = map;
    }

    public Map<String, String> getSpice2Layout() {
        return spice2layout;
    }

    public SpiceSubcktLoader(String path) {
        this.path = path;
        references = Collections.synchronizedSet(new HashSet<String>());
    }

    public SpiceSubcktLoader() {

    }

    /**
     * Only the first subckt in the file is read. A subckt is cached by its caller only after all
     * its children load, so a failure anywhere below leaves it uncached.
     */
    private Subckt getSubckt0(File file) throws IOException, ParseException, LoadSubcktErrorException {
        Logger.logger.debug("Parsing ... " + file.getAbsolutePath());
        InputStream fis = InputStreamFactory.getDefault().getInputStream(file);
        SpiceInputStream sis = new SpiceInputStream(fis);
        Subckt subckt = sis.readSubckt();
        sis.close();
        if (subckt == null) {
            throw new LoadSubcktErrorException("Subckt not found in file " + file.getAbsolutePath());
        }
        List<String> instances = subckt.getInstances();
        for (String name : instances) {
            getSubckt(name);
        }
        return subckt;
    }

    public Subckt getSubckt(String name) throws LoadSubcktErrorException, IOException, ParseException {
        Subckt subckt = library.get(name);
        if (subckt != null) {
            return subckt;
        }
        // The name is recorded before parsing, so it stays in references even if loading then
        // fails.
        references.add(name);
        File file = FileUtils.mkfile(path, name, "ckt");
        subckt = getSubckt0(file);
        // The subckt found in the file must carry the requested name. Otherwise loading fails and
        // the subckt is not cached.
        if (subckt.getName().equals(name)) {
            library.put(name, subckt);
            return subckt;
        } else {
            String msg = Messages.getMessage("error.match.symbol.name", name, subckt.getName());
            throw new LoadSubcktErrorException(msg);
        }
    }

    public void addSubckt(Subckt subckt) {
        // Caches the subckt without adding it to references, so getReferences does not report it.
        library.put(subckt.getName(), subckt);
    }

    public List<String> getReferences() {
        // Returns a sorted copy, so changes by the caller do not affect references.
        List<String> list = new ArrayList<String>(references);
        Collections.sort(list);
        return list;
    }

    public Subckt getSubcktByName(String name) {
        return library.get(name);
    }

    public InputStream getInputStream(String name) throws FileNotFoundException {
        File file = new File(path, name + "." + "ckt");
        InputStream fis = InputStreamFactory.getDefault().getInputStream(file);
        return fis;
    }
}
