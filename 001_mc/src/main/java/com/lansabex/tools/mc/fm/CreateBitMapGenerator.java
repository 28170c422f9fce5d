/*
 * Builds a BitMapGenerator from positional template-function arguments: row and column counts, a
 * GDS file, a top cell, a layer map file, an output file and an optional swap flag. The generator
 * is only constructed and returned to the calling template.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.gds.bitmap.BitMapGenerator;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;

import java.util.List;

/**
 * The CreateBitMapGenerator class creates a BitMapGenerator.
 */
public class CreateBitMapGenerator extends AbstractFunction {

   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fName
    *           the function name.
    */
   public CreateBitMapGenerator(final Main main, final String fName) {
      super(main, fName);
   }

   /* (non-Javadoc)
    * @see com.lansabex.tools.mc.fm.AbstractFunction#execute(java.util.List)
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws Exception {
      // The Integer results are unboxed into int, so a null from unwrap would throw
      // NullPointerException here.
      final int row = unwrap(arguments, 0, Integer.class);
      final int col = unwrap(arguments, 1, Integer.class);
      final String gdsFile = unwrap(arguments, 2, String.class);
      final String topCell = unwrap(arguments, 3, String.class);
      final String layerMapFile = unwrap(arguments, 4, String.class);
      final String outFile = unwrap(arguments, 5, String.class);
      Boolean swapRowCol = false;
      // The swap flag is read only when a seventh argument exists; with exactly six arguments it
      // stays false.
      if (arguments.size() > 6) {
         swapRowCol = unwrap(arguments, 6, Boolean.class);
      }
      final BitMapGenerator bmg = new BitMapGenerator(row, col, gdsFile, topCell, layerMapFile, outFile, swapRowCol);
      return bmg;
   }
}
