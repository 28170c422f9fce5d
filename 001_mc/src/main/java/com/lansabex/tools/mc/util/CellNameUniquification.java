/*
 * Declares an abstract uniquify operation that takes an input and an output file, a memory name, a
 * compiler name, a prefix and a postfix flag. Subclasses implement it. main checks six
 * command-line arguments, turns the first into the postfix flag and passes the rest, in order, to
 * a GDSCellNameUniquification. The protected ignoreList is a set of names open to subclasses and
 * can be replaced through setIgnoreList.
 */
package com.lansabex.tools.mc.util;

import com.lansabex.tools.mc.gds.GDSCellNameUniquification;
import com.lansabex.tools.mc.jj.ParseException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Cell name uniquification
 */
public abstract class CellNameUniquification {
    /**
     * Starts empty. setIgnoreList stores the caller's own set rather than a copy, so later changes
     * to that set show through here.
     */
    protected Set<String> ignoreList = new HashSet<>();

    abstract public void uniquify(String inputFile,
                                  String outputFile,
                                  String memoryName,
                                  String compilerName,
                                  String prefix,
                                  boolean postfix) throws ParseException, IOException;

    public static void main(String[] args) throws ParseException, IOException {
        if (args.length != 6) {
            System.out.println("Usage: uniGds -postfix|-prefix <inputFile> <outputFile> <memoryName> <compilerName> <prefix>");
            System.exit(1);
        }

        // Only -postfix (true) or -prefix (false) get past this check; any other first option
        // exits with status 1.
        boolean postfix = true;
        if (args[0].equalsIgnoreCase("-postfix")) {
            postfix = true;
        } else if (args[0].equalsIgnoreCase("-prefix")) {
            postfix = false;
        } else {
            System.out.println("Error the option 1 must be -postfix or -prefix");
            System.out.println("Usage: uniGds -postfix|-prefix <inputFile> <outputFile> <memoryName> <compilerName>");
            System.exit(1);
        }

        String inputFile = args[1];
        String outputFile = args[2];
        String memoryName = args[3];
        String compilerName = args[4];
        String prefix = args[5];

        // The command line always runs the GDS implementation, whatever kind of file is named.
        CellNameUniquification uni = new GDSCellNameUniquification();
        uni.uniquify(inputFile, outputFile, memoryName, compilerName, prefix, postfix);
    }

    /**
     * Set the list of ignored module/subckt name
     *
     * @param ignoreList the list of ignored module/subckt name
     */
    public void setIgnoreList(Set<String> ignoreList) {
        this.ignoreList = ignoreList;
    }
}
