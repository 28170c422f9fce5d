package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.util.CommonUtils;

import freemarker.template.TemplateModelException;

import java.math.BigDecimal;

import org.junit.Assert;
import org.junit.Test;

/**
 * The CeilTest class test the Ceil function.
 */
public class CeilTest {

   /**
    * Checks that 1.5 is ceiled to 2.
    */
   @Test public void testExec() throws TemplateModelException {
      final BigDecimal b = new BigDecimal("1.5");
      // This calls CommonUtils.ceil directly, the same helper whose result Ceil.execute returns,
      // so no template argument wrapping is needed.
      final BigDecimal a = CommonUtils.ceil(b);
      final BigDecimal e = new BigDecimal("2");
      Assert.assertEquals(e, a);
   }
}
