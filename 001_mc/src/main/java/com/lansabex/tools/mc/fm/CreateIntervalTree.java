package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.layout.Pin;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.IntervalTree;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

/**
 * The CreateIntervalTree class creates an interval tree.
 */
public class CreateIntervalTree extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public CreateIntervalTree(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * {get List of template model arguments and call functions in mc4j.}
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      final List<Pin> pinList = unwrap(arguments, 0, List.class);

      // Each pin is keyed by its begin and end positions. The tree is returned so that templates
      // can query it repeatedly instead of rebuilding it for every check.
      final IntervalTree<BigDecimal, Pin> it = new IntervalTree<BigDecimal, Pin>();
      for (final Pin pin : pinList) {
         it.insert(pin.getBeginPosition(), pin.getEndPosition(), pin);
      }
      return it;
   }
}
