package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.verilog.VerilogGenerator;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.OutputStream;
import java.util.List;

/**
 * The CatAllVerilogFiles class concatenates the content of all verilog implementation files
 * and write to the output stream.
 */
public class CatAllVerilogFiles extends AbstractFunction {
   /**
    * @param main the main instance which contains the configuration parameters
    * @param fname the function name.
    */
   public CatAllVerilogFiles(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * Concatenates the verilog files found under the given path into the output file.
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws Exception {
      // The first argument is the path to search and the second is the output file. With fewer
      // than two arguments the call fails before any file is opened or created.
      if (arguments.size() < 2) {
         throw new TemplateModelException("The CatVerilogFile function require 1 argument");
      }
      final String path = unwrap(arguments, 0, String.class);
      final String outputFile = unwrap(arguments, 1, String.class);
      // The output file is opened before the concatenation so that the generator writes every file
      // into one stream. That stream is closed afterwards.
      final OutputStream out = FileUtils.newFileOutputStream(outputFile);
      VerilogGenerator.catAllVerilogFiles(path, out);
      out.close();
      return VOID;
   }
}
