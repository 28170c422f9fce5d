/*
 * Lists the bracket pairs that can close a bus bit index at the end of a pin name and finds which
 * pair a name uses. NONE, with empty characters from the '\0' defaults, is the fallback.
 */
package com.lansabex.tools.mc.util;

/**
 * Bus Bit Delimiter
 *
 */
public enum BusBitCharacters {
    NONE(),
    SQUARE('[', ']'),
    CURLY('{', '}'),
    ROUND('(', ')'),
    ANGLE('<', '>');

    private char lchar = '\0';
    private char rchar = '\0';

    BusBitCharacters() {
    }

    BusBitCharacters(char lchar, char rchar) {
        this.lchar = lchar;
        this.rchar = rchar;
    }

    public String getOpenCharacter() {
        return lchar == '\0' ? "" : String.valueOf(lchar);
    }

    public String getCloseCharacter() {
        return rchar == '\0' ? "" : String.valueOf(rchar);
    }

    public static BusBitCharacters getBusBitCharacter(String pinText) {
        for (BusBitCharacters bb : BusBitCharacters.values()) {
            // Each bracket is backslash-escaped so it matches literally; "DATA[12]" matches
            // SQUARE.
            if (pinText.matches(".*\\" + bb.getOpenCharacter() + "\\d+\\" + bb.getCloseCharacter() + "$"))
                return bb;
        }
        return BusBitCharacters.NONE;
    }
}
