/*
 * Wraps a fragment of table markup and emits it inside table tags, optionally renaming name
 * attributes that begin with the stored instance prefix.
 */
package com.lansabex.tools.mc.layout.floorplan;

public class Table {
	private String instPrefix;
	private String content;

	public Table(String instPrefix, String content) {
		this.instPrefix = instPrefix;
		this.content = content;
	}

	public String replaceInstPrefix(String instPrefixRep) {
		// The stored content is left as it is, so each call starts from the original text.
		String s = content.replaceAll("name=\"" + instPrefix, "name=\"" + instPrefixRep);
		return toTable(s);
	}

	private static String toTable(String s) {
		// Text that is empty or only whitespace yields an empty string instead of empty tags.
		if (s.trim().equals(""))
			return "";
		return String.format("<table>\n%s\n</table>", s);
	}

	@Override
	public String toString() {
		return toTable(content);
	}
}
