package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.rom3.code.RomCodeFactory;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * The CreateRomCodeFactory class creates a RomCodeFactory.
 */

public class CreateRomCodeFactory extends AbstractFunction {

   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fName
    *           the function name.
    */
   public CreateRomCodeFactory(final Main main, final String fName) {
      super(main, fName);
   }

   /* (non-Javadoc)
    * @see com.lansabex.tools.mc.fm.AbstractFunction#execute(java.util.List)
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      // The arguments are ignored. Each call returns a new factory, so templates that need to
      // reuse one must keep the returned object.
      final RomCodeFactory romCodeFactory = new RomCodeFactory();
      return romCodeFactory;
   }

}
