/*
 * A loader that accepts either a directory of per-cell "ckt" files or a single file holding many
 * subckts. It overrides every public method of SpiceSubcktLoader and keeps its own path, library
 * and references fields, so the parent's fields of those names go unused. In single-file mode, the
 * constructor reads the whole file into buf and parses every subckt into allCells up front.
 * getInputStream then serves each cell as a slice of buf, using the byte positions the parser
 * recorded. Names are passed through spice2layout before any lookup, and the cache and references
 * are keyed by the mapped name.
 */
package com.lansabex.tools.mc.spice;

import com.lansabex.tools.mc.gds.BinaryStream;
import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.jj.CharStream;
import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.jj.SpiceParser2;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.util.Messages;

import java.io.ByteArrayInputStream;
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

public final class SpiceSubcktLoader2 extends SpiceSubcktLoader {
    private File path;
    private Map<String, Subckt> library = Collections.synchronizedMap(new HashMap<String, Subckt>());
    private Set<String> references;
    private byte[] buf;
    private SpiceParser2 parser;

    /**
     * A path that is not a directory is treated as a single netlist file and parsed immediately,
     * so parse errors surface here.
     */
    public SpiceSubcktLoader2(String path) throws ParseException, IOException {
        this.path = new File(path);

        references = Collections.synchronizedSet(new HashSet<String>());
        if (!this.path.isDirectory()) {
            loadSubcktToMap(this.path);
        }
    }

    /**
     * Field initializers run before the constructor body, so this map exists by the time
     * loadSubcktToMap fills it, even though it is declared after the constructor.
     */
    private Map<String, Subckt> allCells = Collections.synchronizedMap(new HashMap<String, Subckt>());

    private void loadSubcktToMap(File file) throws ParseException, IOException {

        ByteArrayInputStream bis = null;
        InputStream fis = InputStreamFactory.getDefault().getInputStream(file);
        // The bytes are kept in buf because getInputStream slices cell text out of them later.
        buf = FileUtils.dump(fis);
        fis.close();
        bis = new ByteArrayInputStream(buf);
        CharStream cs = new BinaryStream(bis);
        parser = new SpiceParser2(cs);
        Subckt sub = null;
        // The parser returns null when no subckt is left. A later subckt with a duplicate name
        // replaces the earlier one.
        while ((sub = parser.subckt()) != null) {
            allCells.put(sub.getName(), sub);
        }
    }

    /**
     * In directory mode, only the first subckt of the cell's file is parsed. In single-file mode,
     * the already parsed subckt is looked up. Either way, child names are loaded through the
     * overriding getSubckt, so they are mapped too.
     */
    private Subckt getSubckt0(String name) throws IOException, ParseException, LoadSubcktErrorException {
        Subckt subckt = null;
        if (path.isDirectory()) {
            File file = new File(path, name + "." + "ckt");
            InputStream fis = InputStreamFactory.getDefault().getInputStream(file);
            SpiceInputStream sis = new SpiceInputStream(fis);
            subckt = sis.readSubckt();
            sis.close();
        } else {
            subckt = allCells.get(name);
        }
        if (subckt == null) {
            throw new LoadSubcktErrorException(String.format("Subckt %s not found in file %s.", name, path));
        }
        List<String> instances = subckt.getInstances();
        for (String subName : instances) {
            getSubckt(subName);
        }
        return subckt;
    }

    @Override
    public Subckt getSubckt(String name) throws LoadSubcktErrorException, IOException, ParseException {
        // For example, a name mapped to "Y" is looked up, recorded and loaded as "Y". An unmapped
        // name is used unchanged.
        String spiceName = spice2layout.get(name);
        if (spiceName == null) {
            spiceName = name;
        }
        Subckt subckt = library.get(spiceName);
        if (subckt != null) {
            return subckt;
        }
        // References hold the mapped names, and those are the names a caller later passes to
        // getInputStream.
        references.add(spiceName);
        subckt = getSubckt0(spiceName);
        if (subckt.getName().equals(spiceName)) {
            library.put(spiceName, subckt);
            return subckt;
        } else {
            String msg = Messages.getMessage("error.match.subckt.name", subckt.getName(), spiceName);
            throw new LoadSubcktErrorException(msg);
        }
    }

    @Override
    public void addSubckt(Subckt subckt) {
        library.put(subckt.getName(), subckt);
    }

    @Override
    public List<String> getReferences() {
        List<String> list = new ArrayList<String>(references);
        Collections.sort(list);
        return list;
    }

    @Override
    public Subckt getSubcktByName(String name) {
        return library.get(name);
    }

    @Override
    public InputStream getInputStream(String name) throws FileNotFoundException {
        if (path.isDirectory()) {
            File file = new File(path, name + "." + "ckt");
            InputStream fis = InputStreamFactory.getDefault().getInputStream(file);
            return fis;
        } else {
            Subckt sub = allCells.get(name);
            // The end position is inclusive. A cell spanning bytes 10 to 19 yields 19 - 10 + 1 =
            // 10 bytes.
            int beginPos = sub.getBeginPos();
            int endPos = sub.getEndPos();
            ByteArrayInputStream in = new ByteArrayInputStream(buf, beginPos, endPos - beginPos + 1);
            return in;
        }
    }
}
