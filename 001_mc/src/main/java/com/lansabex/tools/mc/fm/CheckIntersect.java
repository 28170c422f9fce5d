package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.layout.Pin;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.IntervalTree;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

/**
 * The CheckIntersect class checks, using an interval tree, if an interval found among the pins has exactly the given
 * begin and end positions.
 */
public class CheckIntersect extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public CheckIntersect(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * {get List of template model arguments and call functions in mc4j.}
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      final Logger logger = Logger.getLogger();
      logger.debug("Entering CheckIntersect function");

      final BigDecimal l1 = unwrap(arguments, 0, BigDecimal.class);
      final BigDecimal l2 = unwrap(arguments, 1, BigDecimal.class);
      final List<Pin> pinList = unwrap(arguments, 2, List.class);

      // The tree is rebuilt from the pin list on every call. Each pin is keyed by its begin and
      // end positions.
      final IntervalTree<BigDecimal, Pin> it = new IntervalTree<BigDecimal, Pin>();
      for (final Pin pin : pinList) {
         it.insert(pin.getBeginPosition(), pin.getEndPosition(), pin);
      }
      final Pin pin = it.quicksearch(l1, l2);
      // When no pin overlaps the interval, there can be no exact match either.
      if (pin == null) {
         return Boolean.FALSE;
      } else if (l1.compareTo(pin.getBeginPosition()) == 0 && l2.compareTo(pin.getEndPosition()) == 0) {
         return Boolean.TRUE;
      } else {
         return Boolean.FALSE;
      }
   }
}
