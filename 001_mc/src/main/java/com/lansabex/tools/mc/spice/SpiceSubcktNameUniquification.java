/*
 * Copies a netlist file line by line and renames cell names in place. Lines containing neither
 * compilerName nor memoryName followed by "_" are copied unchanged. In postfix mode, a line that
 * contains compilerName but not memoryName has each compilerName-prefixed word suffixed with "_"
 * and memoryName. Any other matching line in postfix mode has "memoryName_suffix" rewritten as
 * "prefix_suffix_memoryName". Without postfix, only lines with compilerName and no memoryName
 * change, with "compilerName_suffix" becoming "memoryName_suffix". The contains checks are
 * case-sensitive, while the patterns match case-insensitively.
 */
package com.lansabex.tools.mc.spice;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.util.CellNameUniquification;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpiceSubcktNameUniquification extends CellNameUniquification {

    @Override
    public void uniquify(String inputFile, String outputFile, String memoryName, String compilerName, String prefix,
            boolean postfix) throws ParseException, IOException {
        BufferedReader buf = new BufferedReader(new FileReader(inputFile));
        BufferedWriter out = new BufferedWriter(FileUtils.newFileWriter(outputFile));
        String line;
        while ((line = buf.readLine()) != null) {

            if (line.contains(compilerName) || line.contains(memoryName + "_")) {
                if (postfix) {
                    if (line.contains(compilerName) && !line.contains(memoryName)) {
                        // For example, with compilerName "cmp" and memoryName "mem", the word
                        // "cmp_dec" becomes "cmp_dec_mem".
                        Pattern p = Pattern.compile("(" + compilerName + "[A-Za-z_0-9]+)", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(line);
                        line = m.replaceAll("$1_" + memoryName);
                    } else {
                        // rename <memoryName>_<suffix> to <prefix>_<suffix>_<memoryName>
                        Pattern p = Pattern.compile(memoryName + "_([A-Za-z_0-9]+)", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(line);
                        // For example, with memoryName "mem" and prefix "p", "mem_ctl" becomes
                        // "p_ctl_mem". This branch also handles lines that contain both
                        // compilerName and memoryName.
                        line = m.replaceAll(prefix + "_" + "$1_" + memoryName);
                    }
                } else if (line.contains(compilerName) && !line.contains(memoryName)) {
                    Pattern p = Pattern.compile(compilerName + "_([A-Za-z_0-9]+)", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(line);
                    // For example, with compilerName "cmp" and memoryName "mem", "cmp_dec" becomes
                    // "mem_dec".
                    line = m.replaceAll("" + memoryName + "_$1");
                }
            }
            out.write(line);
            out.newLine();
        }
        buf.close();
        out.close();
    }
}
