/*
 * Template function that copies a text file line by line to a new file, renaming subcircuit names
 * found in a map of old names to new names. execute stores both paths and the map in fields, which
 * rename then reads.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.FileUtils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenameSpiceSubckt extends AbstractFunction {

	private String inputFile;
	private String outputFile;
	private Map<String, String> replaceMap = new HashMap<String, String>();
	
	public RenameSpiceSubckt(final Main main, final String name) {
		super(main, name);		
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		this.inputFile = this.unwrap(arguments, 0, String.class);
		this.outputFile = this.unwrap(arguments, 1, String.class);
		this.replaceMap = this.unwrap(arguments, 2, Map.class);
		
		try {
			this.rename();
		} catch (IOException e) {
			throw new TemplateModelException(e.getMessage(), e);
		}
		
		return VOID;
	}
	
	void rename() throws IOException {
		BufferedReader buf = new BufferedReader(new FileReader(this.inputFile));
		BufferedWriter out = new BufferedWriter(FileUtils.newFileWriter(this.outputFile));
	 
		String line;
		while (( line = buf.readLine()) != null)  {
			// only the first matching subckt name on a line is renamed
			for (String curCktName : this.replaceMap.keySet()) {
				if (line.contains(curCktName)) {
					String old = line;
					// The captured prefix is written back through $1, so only the name is
					// replaced. From the line start the alternatives try .subckt plus spaces, then
					// leading spaces; otherwise .* backtracks to the name's last whole-word
					// occurrence. With A mapped to B, ".subckt A x" becomes ".subckt B x".
					line = line.replaceFirst("(\\.subckt\\s+|^\\s*|.*)\\b" + curCktName + "\\b", "$1" + this.replaceMap.get(curCktName));
					if (!line.equals(old)) {
						// At most one key rewrites a line, and HashMap order decides which one
						// when several match.
						break;
					}
				}
			}
			out.write(line);
			out.newLine();
		}
	 
		buf.close();
		out.close();
	}

}
