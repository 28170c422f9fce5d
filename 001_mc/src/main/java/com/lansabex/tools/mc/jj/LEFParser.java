package com.lansabex.tools.mc.jj;

import com.lansabex.tools.mc.layout.lef.DIRECTION;
import com.lansabex.tools.mc.layout.lef.GEOM;
import com.lansabex.tools.mc.layout.lef.PIN;
import com.lansabex.tools.mc.layout.lef.USE;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a LEF macro: its SIZE, and its PINs with their DIRECTION, USE (SIGNAL
 * when not given) and the RECTs of their PORTs by LAYER. Other statements are
 * passed over. "#" and "//" start a comment to the end of the line, and
 * "/*" one up to its closing mark.
 */
public class LEFParser {
    private StreamTokenizer st;
    private List<PIN> pins = new ArrayList<PIN>();
    private BigDecimal width;
    private BigDecimal height;

    public LEFParser(InputStream in) {
        st = new StreamTokenizer(new BufferedReader(new InputStreamReader(in)));
        st.resetSyntax();
        st.wordChars(33, 255);
        st.whitespaceChars(0, ' ');
        st.ordinaryChar(';');
        st.ordinaryChar('/');
        st.commentChar('#');
        st.slashSlashComments(true);
        st.slashStarComments(true);
    }

    public void parse() throws ParseException {
        String word;
        while ((word = next()) != null) {
            if (word.equals("PIN")) {
                pin();
            } else if (word.equals("OBS")) {
                geometry(null);
            } else if (word.equals("SIZE")) {
                width = number();
                expect("BY");
                height = number();
                expect(";");
            } else if (word.equals("MACRO") || word.equals("END")) {
                next();
            } else {
                skip();
            }
        }
    }

    public List<PIN> getPins() {
        return pins;
    }

    public BigDecimal getWidth() {
        return width;
    }

    public BigDecimal getHeight() {
        return height;
    }

    private void pin() throws ParseException {
        String name = word();
        PIN pin = new PIN(name, USE.SIGNAL, null);
        pins.add(pin);
        String word;
        while (!(word = word()).equals("END")) {
            if (word.equals("DIRECTION")) {
                pin.setDirection(value(DIRECTION.class));
            } else if (word.equals("USE")) {
                pin.setUse(value(USE.class));
            } else if (word.equals("PORT")) {
                geometry(pin);
            } else {
                skip();
            }
        }
        expect(name);
    }

    // The LAYER and RECT statements up to END; the rects go to geom, if any.
    private void geometry(GEOM geom) throws ParseException {
        String layer = null;
        String word;
        while (!(word = word()).equals("END")) {
            if (word.equals("LAYER")) {
                layer = word();
                skip();
            } else if (word.equals("RECT") && geom != null) {
                BigDecimal left = number();
                BigDecimal bottom = number();
                BigDecimal right = number();
                BigDecimal top = number();
                expect(";");
                try {
                    geom.addRect(layer, left, bottom, right, top);
                } catch (IllegalArgumentException e) {
                    throw error("unknown layer " + layer);
                }
            } else {
                skip();
            }
        }
    }

    private <E extends Enum<E>> E value(Class<E> type) throws ParseException {
        String word = word();
        try {
            E value = Enum.valueOf(type, word);
            skip();
            return value;
        } catch (IllegalArgumentException e) {
            throw error("unknown " + type.getSimpleName() + " " + word);
        }
    }

    private BigDecimal number() throws ParseException {
        String word = word();
        try {
            return new BigDecimal(word);
        } catch (NumberFormatException e) {
            throw error("number expected, found \"" + word + "\"");
        }
    }

    private void expect(String expected) throws ParseException {
        String word = word();
        if (!word.equals(expected)) {
            throw error("\"" + expected + "\" expected, found \"" + word + "\"");
        }
    }

    // Passes over the rest of a statement, up to its ";".
    private void skip() throws ParseException {
        while (!word().equals(";")) {
        }
    }

    private String word() throws ParseException {
        String word = next();
        if (word == null) {
            throw error("unexpected end of file");
        }
        return word;
    }

    // The next word or ";", null at the end.
    private String next() throws ParseException {
        try {
            st.nextToken();
        } catch (IOException e) {
            throw new ParseException(e.getMessage());
        }
        if (st.ttype == StreamTokenizer.TT_EOF) {
            return null;
        }
        return st.ttype == StreamTokenizer.TT_WORD ? st.sval : String.valueOf((char) st.ttype);
    }

    private ParseException error(String message) {
        return new ParseException("Line " + st.lineno() + ": " + message);
    }
}
