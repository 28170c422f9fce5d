package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.util.List;

/**
 * The CreateLayoutGenerator class creates a LayoutGenerator object using a floorplan template.
 */
public class CreateLayoutGenerator extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fName
    *           the function name.
    */
   public CreateLayoutGenerator(final Main main, final String fName) {
      super(main, fName);
   }

   /**
    * Returns the LayoutGenerator created from the floorplan template, leaf cell path, layer map file and temporary
    * directory.
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      final String floorplanTemplateFile = unwrap(arguments, 0, String.class);
      final String leafCellPath = unwrap(arguments, 1, String.class);
      final String layerMapFile = unwrap(arguments, 2, String.class);
      final String tmpdir = unwrap(arguments, 3, String.class);
      // An IOException from the constructor is wrapped in TemplateModelException, the only checked
      // exception execute declares here. The template engine then reports the failure, and no
      // generator is returned.
      try {
         final LayoutGenerator layout = new LayoutGenerator(main, floorplanTemplateFile, leafCellPath, layerMapFile,
            tmpdir);
         return layout;
      } catch (IOException e) {
         throw new TemplateModelException(e);
      }
   }
}
