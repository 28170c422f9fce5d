package com.lansabex.tools.mc.rom3.converter;

import com.lansabex.tools.mc.io.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class is used to create ConvertRule object and its function is to get value of convert rule from the given convert rule file
 *
 */
public class ConvertRuleHandler extends DefaultHandler {

	public ConvertRule converter;

	/**
	 * Starts with no rule and both reverse flags false.
	 */
	public ConvertRuleHandler(int word, int bit, int mux) {
		converter = new ConvertRule(word, bit, mux);
	}

	public ConvertRuleHandler(String convertRuleFile, int word, int bit, int mux)
			throws SAXException, IOException {
		XMLReader parser = XMLReaderFactory.createXMLReader();
		// do not resolve external entities
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// A second handler receives the parse events and only its converter is kept, so this
		// object's startElement is not called by this parse.
		ConvertRuleHandler crh = new ConvertRuleHandler(word, bit, mux);
		parser.setContentHandler(crh);

		InputStream in = InputStreamFactory.getDefault().getInputStream(new File(convertRuleFile));
		InputSource is = new InputSource(in);
		parser.parse(is);
		in.close();
		this.converter = crh.converter;
	}// It parses the convert rule file and call startElement(...) method to retrieve elements and its attributes

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Only a rule whose ncx equals mux as a plain decimal string is read, so "04" does not
		// match 4. Every rule element must carry ncx, and if several match, the last one wins.
		if (localName.equals("rule")) {
			if (attributes.getValue("ncx").equals(
					Integer.toString(converter.getMux())))
				readConvertRule(attributes);
		} else if (localName.equals("reverse_x")) {
			// A value attribute is required, and only the exact string "true" sets the flag.
			converter.setReverseX(attributes.getValue("value").equals("true"));
		} else if (localName.equals("reverse_y")) {
			converter.setReverseY(attributes.getValue("value").equals("true"));
		}
	}

	private void readConvertRule(Attributes attributes) {
		Rule rule = new Rule();
		String pattern = attributes.getValue("column_index_order");
		if (pattern != null) {
			rule.setPatternX(parsePattern(pattern));
		} else {
			// The default lists every column once, e.g. mux 4 gives [0, 1, 2, 3].
			rule.setPatternX(parsePattern("0.." + (converter.getMux() - 1)));
		}

		pattern = attributes.getValue("pattern_y");
		if (pattern != null) {
			rule.setPatternY(parsePattern(pattern));
		} else {
			// The default covers every physical row, e.g. word 64, mux 4 gives 0..15.
			rule.setPatternY(parsePattern("0.."
					+ (converter.getWord() / converter.getMux() - 1)));
		}
		// odd_column_mirror is set by "true" but flip_y by "1". An absent flip_y leaves flipY
		// false.
		rule.setFlipX("true".equals(attributes.getValue("odd_column_mirror")));
		if (attributes.getValue("flip_y") != null) {
			rule.setFlipY(attributes.getValue("flip_y").equals("1"));
		}
		converter.setRule(rule);
	}// It gets the value of "column_index_order", "pattern_y", "odd_column_mirror" and "flip_y" attributes of rule element

	/**
	 * Takes comma-separated numbers and inclusive ranges "a..b" in either direction, e.g.
	 * "0..2,7,5..4" gives [0, 1, 2, 7, 5, 4]. Spaces are not trimmed, so " 1" throws
	 * NumberFormatException.
	 */
	private static List<Integer> parsePattern(String pattern) {
		List<Integer> list = new ArrayList<Integer>();
		String[] t = pattern.split(",");
		for (String s : t) {
			String[] rg = s.split("\\.\\.");
			if (rg.length != 1) {
				int from = Integer.valueOf(rg[0]);
				int to = Integer.valueOf(rg[1]);
				if (to > from) {
					for (int i = from; i <= to; i++) {
						list.add(i);
					}
				} else {
					for (int i = from; i >= to; i--) {
						list.add(i);
					}
				}
			} else {
				list.add(Integer.valueOf(rg[0]));
			}
		}
		// Returns null rather than an empty list, e.g. for ",".
		return list.size() > 0 ? list : null;
	}// It parses "column_index_order" and "pattern_y" attribute before storing them at convert rule and return the parsed value
}
