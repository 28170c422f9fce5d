package com.lansabex.tools.mc.verilog;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.util.CellNameUniquification;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The <code>Verilog Module Name uniquification</code> util
 */
public class VerilogModuleNameUniquification extends CellNameUniquification {

    /**
     * Add prefix to memory name to generate unique name.
     * 
     * @param inputFile the input verilog filename. 
     * @param outputFile the output verilog filename. 
     * @param memoryName the name of memory.
     * @param compilerName the name of compiler.
     * @param prefix the prefix to add.
     * @param postfix to indicate if using postfix.
     * @throws IOException if an I/O error occurs
     * @throws ParseException if the Verilog file can not be parsed, this exception will be thrown.
     */
    @Override
    public void uniquify(String inputFile, String outputFile, final String memoryName,
            final String compilerName, String prefix, boolean postfix) throws ParseException,
            IOException {

	BufferedReader buf = new BufferedReader(new FileReader(inputFile));

	BufferedWriter out = new BufferedWriter(FileUtils.newFileWriter(outputFile));

	String line = null;

	// Lines are copied one by one. Only module headers, "endmodule //" lines and instance lines
	// are rewritten. Compiler-named lines are rewritten only when postfix is false.
	while ((line = buf.readLine()) != null) {
	    if (matchModule(line, memoryName) || matchEndmodule(line, memoryName)
		    || matchInstance(line, memoryName) || !postfix && (matchModule(line, compilerName)
		    || matchEndmodule(line, compilerName) || matchInstance(line, compilerName))) {
		if (line.contains(compilerName) || line.contains(memoryName + "_")) {
		    if (postfix) {
			if (line.contains(compilerName) && !line.contains(memoryName)) {
			    // Appends the memory name to each compiler name, e.g. compilerName "abc",
			    // memoryName "m1": "abc_ram" becomes "abc_ram_m1".
			    Pattern p = Pattern.compile("(" + compilerName + "[A-Za-z_0-9]+)",
				    Pattern.CASE_INSENSITIVE);
			    Matcher m = p.matcher(line);
			    line = m.replaceAll("$1_" + memoryName);
			} else {
			    Pattern p = Pattern.compile(memoryName + "_([A-Za-z_0-9]+)",
				    Pattern.CASE_INSENSITIVE);
			    Matcher m = p.matcher(line);
			    // Moves the memory name to the end, e.g. prefix "p", memoryName "m1": "m1_core"
			    // becomes "p_core_m1".
			    line = m.replaceAll(prefix + "_" + "$1_" + memoryName);
			}
		    } else {
			if (line.contains(compilerName) && !line.contains(memoryName)) {
			    Pattern p = Pattern.compile(compilerName + "_([A-Za-z_0-9]+)",
				    Pattern.CASE_INSENSITIVE);
			    Matcher m = p.matcher(line);
			    // Swaps the compiler name for the memory name, e.g. "abc_core" becomes "m1_core".
			    line = m.replaceAll(memoryName + "_$1");
			}
		    }
		}
	    }

	    out.write(line);
	    out.newLine();
	}

	buf.close();
	out.close();
    }

    private static boolean matchModule(String line, String memoryName) {
	// Needs whitespace before "(": "module m1_core (" matches, "module m1_core(" does not.
	return line.matches("^\\s*module\\s+" + memoryName + "_[0-9A-Za-z_]+" + "\\s+\\(.*$");
    }

    private static boolean matchEndmodule(String line, String memoryName) {
	// Matches the "endmodule // name" form written by VerilogPrintStream.writeEnds, with nothing
	// after the name.
	return line.matches("^\\s*endmodule\\s+\\/\\/\\s+" + memoryName + "_[0-9A-Za-z_]+" + "$");
    }

    private static boolean matchInstance(String line, String memoryName) {
	// The instance name must start with "x", as VerilogPrintStream.writeInstance writes it.
	return line.matches("^\\s*" + memoryName + "_[0-9A-Za-z_]+" + "\\s+x[0-9A-Za-z_]+\\s+\\(.*$");
    }
}
