package com.lansabex.tools.mc.jj;

import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.verilog.Module;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the modules of a structural Verilog file: for each its name, the port
 * names of its header in order (written as they stand, "A[0]" for A[0]), and
 * its module instances keyed by master name, each with its named connections
 * (port, as "A" or "A[0]", to the text of the net). A module that holds
 * nothing but declarations is empty. Comments and `directives are passed over,
 * and so are specify, begin, case, function, task and generate blocks.
 */
public class VerilogParser {
    /**
     * Statements led by these words are passed over to their ";" and leave a module empty; in a
     * header they are dropped before a port name.
     */
    private static final Set<String> DECLARATIONS = new HashSet<String>(Arrays.asList("input", "output",
            "inout", "wire", "reg", "tri", "tri0", "tri1", "wand", "wor", "supply0", "supply1", "integer",
            "real", "parameter", "localparam", "defparam", "genvar", "specparam"));
    /**
     * A statement led by a gate primitive is never read as an instance, even with a name and "(".
     */
    private static final Set<String> GATES = new HashSet<String>(Arrays.asList("and", "nand", "or", "nor",
            "xor", "xnor", "buf", "not", "bufif0", "bufif1", "notif0", "notif1"));
    /**
     * word() passes each of these over up to its end word and returns ";" in its place.
     */
    private static final Set<String> BLOCKS = new HashSet<String>(Arrays.asList("specify", "begin", "case",
            "casex", "casez", "function", "task", "generate"));

    private InputStream in;
    private String text;
    /**
     * Offset of the next char to scan in text.
     */
    private int p = 0;
    // offset of the token last read
    private int begin = 0;
    private List<Module> modules = new ArrayList<Module>();

    public VerilogParser(InputStream in) {
        this.in = in;
    }

    /**
     * Reads the whole stream. At the top level only "module" starts anything, and other tokens are
     * dropped one by one. Throws if no module is found.
     */
    public void parse() throws ParseException {
        read();
        String token;
        while ((token = token()) != null) {
            if (token.equals("module")) {
                modules.add(module());
            }
        }
        if (modules.isEmpty()) {
            throw error("module expected");
        }
    }

    /**
     * @return the first module read.
     */
    public Module getModule() {
        // Throws IndexOutOfBoundsException before a successful parse(), since the list is still
        // empty.
        return modules.get(0);
    }

    public List<Module> getAllModule() {
        // The parser's own list, in file order.
        return modules;
    }

    /**
     * Reads one instance statement.
     */
    public Module.Instance parseInst() throws ParseException {
        read();
        // The first word is the master name.
        Module.Instance inst = instance(word());
        if (inst == null) {
            throw error("instance expected");
        }
        return inst;
    }

    private void read() throws ParseException {
        try {
            // ISO-8859-1 maps each byte to one char, so no input fails to decode and offsets equal
            // byte offsets.
            text = new String(FileUtils.dump(in), "ISO-8859-1");
        } catch (IOException e) {
            throw new ParseException(e.getMessage());
        }
    }

    private Module module() throws ParseException {
        String name = word();
        List<String> ports = new ArrayList<String>();
        String token = word();
        // A "#(...)" parameter list is passed over.
        if (token.equals("#")) {
            expect("(");
            group();
            token = word();
        }
        // At depth 0 a "," or ")" ends a port, so "input [3:0] A, B[0]" gives "A" and "B[0]".
        // Empty ports, as in "()", are not added.
        if (token.equals("(")) {
            StringBuilder port = new StringBuilder();
            int depth = 0;
            while (true) {
                token = word();
                if (depth == 0 && (token.equals(",") || token.equals(")"))) {
                    if (port.length() > 0) {
                        ports.add(port.toString());
                    }
                    port.setLength(0);
                    if (token.equals(")")) {
                        break;
                    }
                } else if (depth == 0 && port.length() == 0
                        && (DECLARATIONS.contains(token) || token.equals("signed"))) {
                    // a direction, kind or sign before the port name is not part of it
                } else if (depth == 0 && port.length() == 0 && token.equals("[")) {
                    // a range before the port name is its width, not part of it
                    int d = 1;
                    while (d > 0) {
                        token = word();
                        if (token.equals("[")) {
                            d++;
                        } else if (token.equals("]")) {
                            d--;
                        }
                    }
                } else {
                    // Depth counts all three bracket kinds, so a "," inside "{a, b}" does not
                    // split the port.
                    if ("([{".contains(token)) {
                        depth++;
                    } else if (")]}".contains(token)) {
                        depth--;
                    }
                    port.append(token);
                }
            }
            token = word();
        }
        // Also reached when there is no port list, as in "module top;".
        if (!token.equals(";")) {
            throw error("\";\" expected after the header of module " + name + ", found \"" + token + "\"");
        }
        Map<String, Module.Instance> instances = new LinkedHashMap<String, Module.Instance>();
        // Stays true while only declarations and ";" are seen. A skipped block comes back as ";",
        // so a module holding only a specify block is empty.
        boolean empty = true;
        while (!(token = word()).equals("endmodule")) {
            if (DECLARATIONS.contains(token)) {
                rest(token);
            } else if (!token.equals(";")) {
                empty = false;
                // Any other statement, such as an assign, is passed over by instance() and yields
                // null.
                Module.Instance inst = instance(token);
                if (inst != null) {
                    // A later instance with the same key replaces the earlier one but keeps its
                    // first position.
                    instances.put(inst.getModuleName(), inst);
                }
            }
        }
        return new Module(name, ports, instances, empty);
    }

    // The statement after its first word: an instance "master [#(...)] name (...);",
    // else null once the statement is passed over.
    private Module.Instance instance(String master) throws ParseException {
        String token = word();
        if (token.equals("#")) {
            expect("(");
            group();
            token = word();
        }
        String name = token;
        char c = name.charAt(0);
        // The third test reads a word only when the first two pass; otherwise token still holds
        // the name and rest() starts from it. This is how "and g1 (y, a, b);" and "always @(...)"
        // are passed over.
        if ((Character.isLetter(c) || c == '_') && !GATES.contains(master) && (token = word()).equals("(")) {
            Map<String, String> inputs = connections();
            // Tokens between the closing ")" and ";" are dropped.
            rest(word());
            return new Module.Instance(master, name, inputs);
        }
        rest(token);
        return null;
    }

    // The named connections up to the closing ")": port to the text of its net.
    private Map<String, String> connections() throws ParseException {
        // Only ".port(net)" connections are kept. Positional groups are passed over and bare
        // positional names ignored.
        Map<String, String> inputs = new LinkedHashMap<String, String>();
        String token;
        while (!(token = word()).equals(")")) {
            if (token.equals(".")) {
                StringBuilder port = new StringBuilder();
                while (!(token = word()).equals("(")) {
                    port.append(token);
                }
                // from is just after "(", and group() leaves begin on the closing ")". The raw
                // text between them is taken, so ".A( n[3] )" gives "A" to "n[3]" and ".A()" gives
                // "".
                int from = p;
                group();
                inputs.put(port.toString(), text.substring(from, begin).trim());
            } else if (token.equals("(")) {
                group();
            }
        }
        return inputs;
    }

    // Passes over the tokens up to the ")" that closes the "(" just read.
    private void group() throws ParseException {
        // Only parentheses are counted; brackets and braces inside are plain tokens.
        int depth = 1;
        while (depth > 0) {
            String token = word();
            if (token.equals("(")) {
                depth++;
            } else if (token.equals(")")) {
                depth--;
            }
        }
    }

    // Passes over the rest of a statement, token being the last one read.
    private void rest(String token) throws ParseException {
        // Reads nothing when token is already ";".
        while (!token.equals(";")) {
            token = word();
        }
    }

    private void expect(String expected) throws ParseException {
        String token = word();
        if (!token.equals(expected)) {
            throw error("\"" + expected + "\" expected, found \"" + token + "\"");
        }
    }

    private String word() throws ParseException {
        String token = token();
        if (token == null) {
            throw error("unexpected end of file");
        }
        if (BLOCKS.contains(token)) {
            // a block, nested ones within, is passed over as one statement
            String end = token.equals("begin") ? "end" : "end" + token.replaceFirst("case.", "case");
            // Nested blocks are consumed by the recursive word() calls, so this loop sees only its
            // own end word.
            while (!word().equals(end)) {
            }
            return ";";
        }
        return token;
    }

    // The next token: a name or number, an escaped name less its "\", or one
    // other char; null at the end.
    private String token() {
        int n = text.length();
        while (p < n) {
            if (Character.isWhitespace(text.charAt(p))) {
                p++;
            } else if (text.startsWith("//", p) || text.charAt(p) == '`') {
                int e = text.indexOf('\n', p);
                p = e < 0 ? n : e;
            } else if (text.startsWith("/*", p)) {
                int e = text.indexOf("*/", p + 2);
                p = e < 0 ? n : e + 2;
            } else {
                break;
            }
        }
        // Set after comments are skipped, so error lines and connection text point at the token
        // itself.
        begin = p;
        if (p == n) {
            return null;
        }
        if (text.charAt(p) == '\\') {
            // An escaped name runs to the next whitespace: "\a[1] " gives "a[1]".
            while (++p < n && !Character.isWhitespace(text.charAt(p))) {
            }
            return text.substring(begin + 1, p);
        }
        // ' is part of a word, so a sized number like 4'b0101 is one token. "." is not, so 1.5 is
        // three tokens.
        while (p < n && (Character.isLetterOrDigit(text.charAt(p)) || "_$'".indexOf(text.charAt(p)) >= 0)) {
            p++;
        }
        // Any other char is a token on its own.
        if (p == begin) {
            p++;
        }
        return text.substring(begin, p);
    }

    private ParseException error(String message) {
        int line = 1;
        for (int i = text.indexOf('\n'); i >= 0 && i < begin; i = text.indexOf('\n', i + 1)) {
            line++;
        }
        return new ParseException("Line " + line + ": " + message);
    }
}
