/*
 * Token kind numbers, two lexical state numbers and the display text per kind for a netlist
 * tokenizer; tokenImage is indexed by kind.
 */
package com.lansabex.tools.mc.jj;

public interface SpiceParser2Constants {

    int EOF = 0;
    int ANYTHING = 10;
    int SUBCKT = 11;
    int INSTANCE = 12;
    int DEVICE = 13;
    int ENDS = 14;

    int DEFAULT = 0;
    int IGNORE = 1;

    /**
     * Kinds 1 to 9 have no named constant and show up only here, such as ".param" and "\n+".
     */
    String[] tokenImage = {
    "<EOF>",
    "\"*\"",
    "\"$\"",
    "\".param\"",
    "\"\\n\"",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "<token of kind 8>",
    "\"\\n+\"",
    "<ANYTHING>",
    "<SUBCKT>",
    "<INSTANCE>",
    "<DEVICE>",
    "<ENDS>"
 };
}
