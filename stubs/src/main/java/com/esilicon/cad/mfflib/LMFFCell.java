// Stand-in for com.esilicon.cad.mfflib.LMFFCell of the external LMFF (logical MFF) library.
// It is only the anchor of the library's function.properties, next to it in the same package.
package com.esilicon.cad.mfflib;

public class LMFFCell {
}
