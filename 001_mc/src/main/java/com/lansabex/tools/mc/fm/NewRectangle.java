/*
 * Template function that builds a geometry Rectangle from four numeric template arguments in the
 * order left, bottom, right, top. Each argument is first converted from a template number to an
 * integer in GDS units.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.geom.Rectangle;
import com.lansabex.tools.mc.main.Constants;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public class NewRectangle extends AbstractFunction {

    public NewRectangle(Main main, String fName) {
        super(main, fName);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {

        int left = unwrapGdsInt(arguments, 0);
        int bottom = unwrapGdsInt(arguments, 1);
        int right = unwrapGdsInt(arguments, 2);
        int top = unwrapGdsInt(arguments, 3);

        Rectangle r = new Rectangle(left, bottom, right, top);

        return r;
    }

    /**
     * Multiplies the BigDecimal by Constants.GDS_SCALE_FACTOR. intValue then drops any fraction
     * left after scaling and keeps only the low 32 bits if the product is outside int range.
     */
    private int unwrapGdsInt(List<TemplateModel> arguments, int index) throws TemplateModelException {
        BigDecimal d = unwrap(arguments, index, BigDecimal.class);
        return Constants.GDS_SCALE_FACTOR.multiply(d).intValue();
    }
}
