/*
 * Template function that splits a top rectangle around a list of rectangles using
 * RectanglePartition and returns the resulting list. An optional third argument chooses the
 * direction, "vertical" or "horizontal", and sets RectanglePartition's reverse flag.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.geom.Rectangle;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.RectanglePartition;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class PartitionRectangle extends AbstractFunction {
    
    public PartitionRectangle(final Main main, final String fName) {
        super(main, fName);
    }

    @Override
    public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
        Rectangle topRect = unwrap(arguments, 0, Rectangle.class);

        List<Rectangle> listRect = unwrap(arguments, 1, List.class);

        // The direction defaults to "vertical" and is compared case-insensitively, so "Horizontal"
        // is accepted; any other word throws.
        String direction = unwrap(arguments, 2, String.class, "vertical");
        if ((!direction.equalsIgnoreCase("vertical")) && (!direction.equalsIgnoreCase("horizontal"))) {
            throw new TemplateModelException("The direction value must be vertical or horizontal");
        }

        // reverse is false for vertical and true for horizontal.
        boolean reverse = !direction.equalsIgnoreCase("vertical");

        RectanglePartition rp = new RectanglePartition(reverse);

        List<Rectangle> ret = rp.exec(topRect, listRect);

        return ret;
    }
}
