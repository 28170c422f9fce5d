/*
 * Matches the SIGNAL pins of a LEF file that touch one cell edge against pins supplied by the
 * template, ordered by position along that edge. The supplied pins are indexed by name. The LEF
 * file is then parsed, and for each LEF pin with a shape on the requested metal layer, the centre
 * of its first rectangle along the edge is recorded. The result is an array of three lists: sorted
 * centres, the matching supplied pins in the same order, and the LEF width and height.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.jj.LEFParser;
import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.layout.Pin;
import com.lansabex.tools.mc.layout.lef.LAYER;
import com.lansabex.tools.mc.layout.lef.PIN;
import com.lansabex.tools.mc.layout.lef.RECT;
import com.lansabex.tools.mc.layout.lef.USE;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPinLEF  extends AbstractFunction {

    /**
     * Pairs a supplied pin with its LEF pin and centre c. Ordering uses c alone, via compareTo, so
     * 1.0 and 1.00 compare equal.
     */
    private static class PIN_Pin implements Comparable<PIN_Pin>{
        Pin pin;
        PIN lefPin;
        BigDecimal c;

        public PIN_Pin(BigDecimal c, Pin pin, PIN lefPin) {
            this.c = c;
            this.lefPin = lefPin;
            this.pin = pin;
        }
        public int compareTo(PIN_Pin o){
            return c.compareTo(o.c);
        }
    }

    public  GetPinLEF(Main main, String fname){
        super(main, fname);
    }

    @SuppressWarnings("unchecked")
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        String lefFile = unwrap(arguments, 0, String.class);
        String metal = unwrap(arguments, 1, String.class);
        com.lansabex.tools.mc.geom.Edge edge = unwrap(arguments, 2, com.lansabex.tools.mc.geom.Edge.class);
        List<Pin> srcPin = unwrap(arguments, 3, List.class);
        Map<String, Pin> map = new HashMap<String, Pin>();
        // The key format depends on whether the net's base name ends with "_". A later pin with
        // the same key replaces an earlier one.
        for (Pin pin: srcPin){
            String baseName =  pin.getNet().baseName();
            String name;
            if( baseName.endsWith("_")) name = pin.getName("NONE");
            else name = pin.getName("SQUARE") ;
            map.put(name, pin);
        }

        LEFParser lp;
        try {
            lp = new LEFParser(new FileInputStream(lefFile));
            lp.parse();
        } catch (FileNotFoundException e) {
            throw new TemplateModelException(e);
        } catch (ParseException e) {
            throw new TemplateModelException(e);
        }
        List<BigDecimal> dest_list = new ArrayList<BigDecimal>();
        List<Pin> src_pin = new ArrayList<Pin>();

        List<PIN_Pin> pin_pin = new ArrayList<PIN_Pin>();

        List<PIN> pins = lp.getPins();
        for(PIN pin: pins) {
            LAYER layer = pin.getLayer(metal);
            //take SIGNAL only
            if (layer == null || pin.getUse() != USE.SIGNAL) continue;

            if (edge == Edge.LEFT) {
                // Only the layer's first rectangle is checked, and the pin counts as on the left
                // edge when its left x compares equal to zero.
                RECT rect = layer.getRects().get(0);
                if (rect.getLeft().compareTo(BigDecimal.ZERO) == 0) {
                	Pin ps = map.get(pin.getName());
                	if( ps == null) {
                		// The left edge falls back to the upper-case LEF name; the bottom edge
                		// tries only the exact name.
                		ps = map.get(pin.getName().toUpperCase());
                		if( ps == null) { 
                			// An unmatched LEF pin is logged and skipped rather than failing the
                			// call.
                			Logger.logger.error("Pin %s exist in LEF but not exists in gds", pin.getName());
                			continue;
                		}
                	}
                    BigDecimal b = rect.getBottom();
                    BigDecimal t = rect.getTop();
                    // Centre of the vertical span, e.g. bottom 1.2 and top 1.5 give 1.35. Dividing
                    // by 2 always terminates, so the exact divide succeeds.
                    BigDecimal c = b.add(t).divide(BigDecimal.valueOf(2));
                    PIN_Pin pp = new PIN_Pin(c, ps, pin);
                    pin_pin.add(pp);
                }
            }else if (edge == Edge.BOTTOM){
                RECT rect = layer.getRects().get(0);
                if (rect.getBottom().compareTo(BigDecimal.ZERO) == 0) {

                	Pin ps = map.get(pin.getName());
                	if( ps == null) {
                		Logger.logger.error("Pin %s exist in LEF but not exists in gds", pin.getName());
                		continue;
                	}
                    BigDecimal l = rect.getLeft();
                    BigDecimal r = rect.getRight();
                    BigDecimal c = l.add(r).divide(BigDecimal.valueOf(2));
                    PIN_Pin pp = new PIN_Pin(c, ps, pin);
                    pin_pin.add(pp);
                }
            } else {
                // Any edge other than LEFT or BOTTOM fails at the first SIGNAL pin on the layer.
                // If no such pin exists, the call finishes with empty lists.
                throw new TemplateModelException("This version do not support edge " + edge);
            }
        }

        // Collections.sort is stable, so pins with equal centres keep LEF file order.
        Collections.sort(pin_pin);
        for( PIN_Pin pin: pin_pin ){
            dest_list.add(pin.c);
            src_pin.add( pin.pin);

        }
        List<BigDecimal> size = new ArrayList<BigDecimal>();
        size.add(lp.getWidth());
        size.add(lp.getHeight());


        // Lists 0 and 1 line up by index, so centre i belongs to pin i.
        return new List[]{dest_list, src_pin, size};
    }
}
