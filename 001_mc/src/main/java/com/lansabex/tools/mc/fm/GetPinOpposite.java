/*
 * Looks in a list for a pin whose begin and end positions equal those of a given pin. Every list
 * pin goes into an IntervalTree keyed by its span. quicksearch is asked for a pin over the given
 * span, and that pin is returned only on an exact match; otherwise the result is false.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.layout.Pin;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.IntervalTree;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public class GetPinOpposite extends AbstractFunction {

    public  GetPinOpposite(Main main, String fname){
        super(main, fname);
    }

    @SuppressWarnings("unchecked")
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        Logger logger = Logger.getLogger();
        logger.debug("Entering GetPinOpposite function");
        Pin p = unwrap(arguments, 0, Pin.class);
        List<Pin> pinList = unwrap(arguments, 1, List.class);

        @SuppressWarnings("rawtypes")
		IntervalTree<BigDecimal, Pin> it = new IntervalTree();
        for (Pin pin : pinList){
            it.insert(pin.getBeginPosition(), pin.getEndPosition(), pin);
        }
        BigDecimal l1 = p.getBeginPosition();
        BigDecimal l2 = p.getEndPosition();
        // No pin from the tree means false.
        Pin pin = it.quicksearch(l1, l2);
        if (pin == null) return false;
        // BigDecimal.equals also compares scale, so 1.0 and 1.00 do not count as equal coordinates
        // here.
        if ( l1.equals(pin.getBeginPosition()) && l2.equals(pin.getEndPosition())  ){
            return pin;
        }else{
            logger.debug("GetPinOpposite detected a oppposite pin but difference coordinate");
            return false;
        }

    }
}
