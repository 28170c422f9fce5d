package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.FileUtils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The Copy class copies a file to an output file.
 */
public class Copy extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public Copy(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * Copies the input file to the output file, reading it through FileUtils.getInputStream when decrypt is set.
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException, IOException {
      final String inFile = unwrap(arguments, 0, String.class);
      final String outputFile = unwrap(arguments, 1, String.class);
      // The third argument is optional and defaults to false.
      final Boolean decrypt = unwrap(arguments, 2, Boolean.class, false);
      if (decrypt) {
         final InputStream in = FileUtils.getInputStream(inFile);
         FileUtils.cat(outputFile, in);
      } else {
         FileUtils.cat(outputFile, inFile);
      }
      // NO_ERROR is returned in both branches. I/O failures propagate as IOException rather than
      // being returned as a message.
      return NO_ERROR;
   }
}
