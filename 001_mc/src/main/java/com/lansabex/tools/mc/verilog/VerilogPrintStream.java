package com.lansabex.tools.mc.verilog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * The output stream for Verilog.
 * 
 */
public class VerilogPrintStream extends PrintStream {

	/**
	 * Static and not final, so a change applies to every stream.
	 */
	public static int MAX_COLUMN = 80;
	
	/**
	 * Characters printed since the last line break. Commas printed directly are added by hand
	 * after each print(",").
	 */
	private int count = 0;
	
	/**
	 * Constructs a Verilog output stream.
	 * @param out The underlying output stream.
	 */
	public VerilogPrintStream(OutputStream out) {
		super(out);
	}
	
	/**
	 * Wraps the specified string to output. 
	 * @param s The specified string will be wrapped to out.
	 * @param space the spaces before specified string.
	 */
	public void printWrap(String s, int space) {
		
		// Added before the test, so a wrap happens when the string would end at or past
		// MAX_COLUMN. For example, count 75 plus a 5-character string gives 80, which wraps.
		count += s.length();
		
		if (count >= MAX_COLUMN) {
			this.println();
			// space must be at least 1, because String.format rejects "%0s".
			this.print(String.format("%" + space + "s", ""));
			// The new line holds the indent plus the string, e.g. space 9 and " b" gives 11.
			count = s.length() + space;
		}
		
		this.print(s);
	}
	
	/**
	 * Writes the specified string to output stream.
	 * @param s the specified string will be written.
	 */
	public void printUnWrap(String s) {
		// Never breaks but still counts, so the next printWrap measures from the end of this
		// header.
		count += s.length();
		this.print(s);
	}
	
	/**
	 * Wraps the specified string to output. 
	 * @param s the specified string will be wrapped to out.
	 */
	public void printWrap(String s) {
		this.printWrap(s, 3);
	}
	
	/**
	 * Writes the port for <code>module</code>.
	 * @param name The module name.
	 * @param ports The port list.
	 */
	public void writePort(String name, List<String> ports) {
		
		count = 0;
		
		this.printUnWrap("module " + name + " (");
		int nMax = ports.size() - 1;
		for (int i = 0 ; i <= nMax; i++) {
			if (i == 0) {
				this.printWrap(ports.get(i));
			} else {
				this.print(",");
				// The comma is printed outside printWrap so it stays on the line it closes.
				// count++ keeps the column in step.
				count++;
				this.printWrap(" " + ports.get(i));
			}
		}
		this.println(");");
	}
	
	/**
	 * Writes <code>input</code> port.
	 * @param input the input port list.
	 */
	public void writeInput(List<String> input) {

		// An empty list writes nothing, not even the keyword.
		if (input.size() == 0) {
			return;
		}
		count = 0;
		this.printWrap("    input ");
		int nMax =input.size() - 1;
		for (int i = 0 ; i <= nMax; i++) {
			if (i == 0) {
				// Indent 9 plus the leading space of each later name puts wrapped names under the
				// first name after "    input " (10 columns).
				this.printWrap(input.get(i), 9);
			} else {
				this.print(",");
				count++;
				this.printWrap(" " + input.get(i), 9);
			}
		}
		this.println(";");
	}
	
	/**
	 * Write <code>range input</code> port.
	 * @param inputRange the range for input.
	 */
	public void writeInput(String inputRange) {
		
		count = 0;
		// Range declarations are printed on one line and never wrapped.
		this.print("    input ");	
		this.print(inputRange);
		this.println(";");

	}
	
	/**
	 * Write <code>output</code> port.
	 * @param output the output port list.
	 */
	public void writeOutput(List<String> output) {
		
		if (output.size() == 0) {
			return;
		}
		count = 0;
		this.printWrap("    output ");
		int nMax = output.size() - 1;
		for (int i = 0 ; i <= nMax; i++) {
			if (i == 0) {
				this.printWrap(output.get(i), 9);
			} else {
				this.print(",");
				count++;
				this.printWrap(" " + output.get(i), 9);
			}
		}
		this.println(";");
	}
	
	/**
	 * Write <code>range output</code> port.
	 * @param outputRange the range for output.
	 */
	public void writeOutput(String outputRange) {
		
		count = 0;
		this.print("    output ");	
		this.print(outputRange);
		this.println(";");
	}
	
	/**
	 * Write <code>inout</code> port.
	 * @param inout the inout port list.
	 */
	public void writeInout(List<String> inout) {

		if (inout.size() == 0) {
			return;
		}
		count = 0;
		this.printWrap("    inout ");
		int nMax =inout.size() - 1;
		for (int i = 0 ; i <= nMax; i++) {
			if (i == 0) {
				this.printWrap(inout.get(i), 9);
			} else {
				this.print(",");
				count++;
				this.printWrap(" " + inout.get(i), 9);
			}
		}
		this.println(";");
	}
	
	/**
	 * Write <code>range inout</code> port.
	 * @param inoutRange the range for inout.
	 */
	public void writeInout(String inoutRange) {
		
		count = 0;
		this.print("    inout ");	
		this.print(inoutRange);
		this.println(";");
		
	}

	/**
	 * Write <code>wire</code> expression.
	 * @param wires the wire list.
	 */
	public void writeWire(List<String> wires) {
	
		if (wires.size() == 0) {
			return;
		}
		count = 0;
		this.printWrap("    wire ");
		int nMax = wires.size() - 1;
		for (int i = 0 ; i <= nMax; i++) {
			if (i == 0) {
				// Indent 8 plus the leading space lines up with the text after "    wire " (9
				// columns).
				this.printWrap(wires.get(i), 8);
			} else {
				this.print(",");
				count++;
				this.printWrap(" " + wires.get(i), 8);
			}
		}
		this.println(";");
	}
	
	/**
	 * Write <code>supply0</code> expression.
	 * @param supply0 the supply0 wire list.
	 */
	public void writeSupply0(List<String> supply0) {
		
		if (supply0.size() == 0) {
			return;
		}
		count = 0;
		this.printWrap("    supply0 ");
		int nMax = supply0.size() - 1;
		for (int i = 0 ; i <= nMax; i++) {
			if (i == 0) {
				this.printWrap(supply0.get(i));
			} else {
				this.print(",");
				count++;
				this.printWrap(" " + supply0.get(i));
			}
		}
		this.println(";");
	}
	
	/**
	 * Write <code>supply1</code> expression.
	 * @param supply1 the supply1 wire list.
	 */
	public void writeSupply1(List<String> supply1) {
		
		if (supply1.size() == 0) {
			return;
		}
		count = 0;
		this.printWrap("    supply1 ");
		int nMax = supply1.size() - 1;
		for (int i = 0 ; i <= nMax; i++) {
			if (i == 0) {
				this.printWrap(supply1.get(i));
			} else {
				this.print(",");
				count++;
				this.printWrap(" " + supply1.get(i));
			}
		}
		this.println(";");
		
	}
	
	/**
	 * Write <code>endmodule</code> expression. 
	 * @param name The module name will be written.
	 */
	public void writeEnds(String name) {
		count = 0;
		// This exact form is what VerilogModuleNameUniquification.matchEndmodule expects.
		printf("endmodule // %s", name);
		this.println();
	}
	
	/**
	 * Writes instance expression.
	 * @param instName instance name.
	 * @param instNets A list of instance connections.
	 * @param refName instance reference name.
	 * @throws IOException if I/O errors.
	 */
	public void writeInstance(String instName, List<String> instNets, String refName) throws IOException {
		
		count = 0;
		// The "x" prefix is what VerilogModuleNameUniquification.matchInstance expects.
		this.printUnWrap("    " + refName + " x" + instName + " (");
		int nMax = instNets.size() - 1;
		for (int i = 0 ; i <= nMax; i++) {
			if (i == 0) {
				this.printWrap(instNets.get(i), 8);
			} else {
				this.print(",");
				count++;
				this.printWrap(" " + instNets.get(i), 8);
			}
		}
		this.println(");");
		
	}
	
	/**
	 * Writes instance expression, keeping bus groups delimited by "({" and "})" together.
	 * @param instName instance name.
	 * @param instNets A list of instance connections.
	 * @param refName instance reference name.
	 * @param groupBus unused.
	 * @throws IOException if I/O errors.
	 */
	public void writeInstance(String instName, List<String> instNets, String refName, boolean groupBus) throws IOException {
		count = 0;
		// The tab counts as one column. groupBus is not read.
		this.printWrap("\t" + refName + " ");
		this.printWrap("x" + instName);
		this.printWrap(" (");
		int nMax = instNets.size() - 1;
		for (int i = 0 ; i <= nMax; i++) {
			String comma = i == nMax ? "" : ", ";
			String ele = instNets.get(i);
			if (i < nMax) {
				String nele = instNets.get(i + 1);
				// An element followed by "({" is joined to it and the "({" is skipped, e.g.
				// ["a","({","b","})"] prints "a({b})".
				if (nele.equals("({")) 
				{
					this.printWrap(ele + nele, 8);
					i++;
				}
				else if(nele.equals("})")) 
				{
					// No comma before a closing "})".
					this.printWrap(ele , 8);
				}
				else
				{
					this.printWrap(ele + comma, 8);
				}
			} 
			else
			{
				this.printWrap(ele , 8);
			}
		}
		// Ends with a literal newline, and count is left as it is.
		this.printWrap(");\n");
	}

	/**
	 * Reset the count for this Verilog-formated-output stream.
	 */
	public void resetCount() {
		count = 0;
	}
}
