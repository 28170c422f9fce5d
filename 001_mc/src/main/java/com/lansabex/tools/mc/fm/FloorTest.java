/*
 * Unit test checking that CommonUtils.floor maps 1.5 to 1.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.util.CommonUtils;

import freemarker.template.TemplateModelException;

import java.math.BigDecimal;

import org.junit.Assert;
import org.junit.Test;

public class FloorTest {
    @Test
    public void testExec() throws TemplateModelException {
        BigDecimal b = new BigDecimal("1.5");
        BigDecimal a = CommonUtils.floor(b);
        BigDecimal e = new BigDecimal("1");
        // BigDecimal.equals compares scale as well as value, so the result must be 1 with scale 0,
        // not 1.0.
        Assert.assertEquals(e, a);
    }
}
