package com.lansabex.tools.mc.jj;

import com.lansabex.tools.mc.spice.Subckt;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the subckts of a SPICE netlist, one .subckt ... .ends at a time. A
 * line that begins with "+" continues the line before it; a word that begins
 * with "*" or "$" comments out the rest of its line, and .param lines are
 * passed over. Each Subckt gets its name, its ports (less the name=value
 * parameters), the masters of its x instances, whether it holds devices (the
 * other lines that begin with a letter), and the offsets of its first char
 * and of the last char of its .ends line.
 */
public class SpiceParser {
    private InputStream in;
    private CharStream cs;
    private int pushedBack = -2;
    private int pos = -1;
    private int line = 1;
    // line and offset of the first char, offset of the last char of the statement last read
    private int beginLine;
    private int begin;
    private int end;

    public SpiceParser(InputStream in) {
        this.in = new BufferedInputStream(in);
    }

    protected SpiceParser(CharStream cs) {
        this.cs = cs;
    }

    /**
     * @return the next subckt, null at the end of the input.
     */
    public Subckt subckt() throws ParseException {
        List<String> words;
        do {
            words = statement();
            if (words == null) {
                return null;
            }
        } while (!words.get(0).equalsIgnoreCase(".subckt"));
        if (words.size() < 2) {
            throw error("subckt name expected");
        }
        int beginPos = begin;
        String name = words.get(1);
        List<String> ports = new ArrayList<String>();
        for (String word : words.subList(2, words.size())) {
            if (word.indexOf('=') < 0) {
                ports.add(word);
            }
        }
        List<String> instances = new ArrayList<String>();
        boolean hasDevice = false;
        while ((words = statement()) != null) {
            String first = words.get(0);
            if (first.equalsIgnoreCase(".ends")) {
                Subckt subckt = new Subckt(name, ports, instances, hasDevice);
                subckt.setBeginPos(beginPos);
                subckt.setEndPos(end);
                return subckt;
            } else if (Character.toLowerCase(first.charAt(0)) == 'x') {
                int i = words.size() - 1;
                while (i > 0 && words.get(i).indexOf('=') >= 0) {
                    i--;
                }
                if (i == 0) {
                    throw error("master of instance " + first + " expected");
                }
                instances.add(words.get(i));
            } else if (Character.isLetter(first.charAt(0))) {
                hasDevice = true;
            }
        }
        throw error(".ends of subckt " + name + " expected");
    }

    // The words of the next statement, a line and the "+" lines after it; null at the end.
    private List<String> statement() {
        List<String> words = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        boolean comment = false;
        while (true) {
            int c = read();
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c < 0) {
                if (word.length() > 0) {
                    words.add(word.toString());
                    word.setLength(0);
                }
            } else if (comment || word.length() == 0 && (c == '*' || c == '$')) {
                comment = true;
            } else {
                if (words.isEmpty() && word.length() == 0) {
                    begin = pos;
                    beginLine = line;
                }
                word.append((char) c);
                end = pos;
            }
            if (c == '\n') {
                line++;
                int next = read();
                if (next == '+') {
                    comment = false;
                    continue;
                }
                unread(next);
            }
            if (c == '\n' || c < 0) {
                if (c < 0 && words.isEmpty()) {
                    return null;
                }
                if (!words.isEmpty() && !words.get(0).equalsIgnoreCase(".param")) {
                    return words;
                }
                words.clear();
                comment = false;
            }
        }
    }

    // The next char, -1 at the end: the end of a CharStream is an IOException.
    private int read() {
        int c = pushedBack;
        pushedBack = -2;
        if (c == -2) {
            try {
                c = cs == null ? in.read() : cs.readChar();
            } catch (IOException e) {
                c = -1;
            }
        }
        if (c >= 0) {
            pos++;
        }
        return c;
    }

    private void unread(int c) {
        pushedBack = c;
        if (c >= 0) {
            pos--;
        }
    }

    private ParseException error(String message) {
        return new ParseException("Line " + beginLine + ": " + message);
    }
}
