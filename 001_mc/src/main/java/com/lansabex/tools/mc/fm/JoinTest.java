/*
 * JUnit test that builds a Main with its configuration and wraps four Join arguments as template
 * models: a separator, a list of BigDecimals, a width and a decimal pattern. It asserts the joined
 * output, then prints a whole-day difference between two Calendar values without asserting it.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.ext.beans.CollectionModel;
import freemarker.ext.beans.NumberModel;
import freemarker.ext.beans.StringModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class JoinTest {

    @Test
    public void testExecute() throws TemplateModelException, IOException {
        Main m = new Main(".", "", null, new String[]{}, false, false);
        // Run before the beans wrapper is fetched to build the argument models below.
        m.initConfiguration();
        
        Join join = new Join(m, "join");
        List<TemplateModel> list = new ArrayList<>();
        list.add(new StringModel(",", m.getBeansWrapper()));
        List<BigDecimal> l = new ArrayList<>();

        l.add(new BigDecimal("0.1"));
        l.add(new BigDecimal("0.2"));
        l.add(new BigDecimal("0.44"));
        l.add(new BigDecimal("0.25"));
        l.add(new BigDecimal("0.751"));
        list.add(new CollectionModel(l, m.getBeansWrapper()));
        list.add(new NumberModel(new BigDecimal(9), m.getBeansWrapper()));
        list.add(new StringModel("0.0000", m.getBeansWrapper()));
        
        Object object = join.execute(list);
        System.out.println(object);
        // Pattern "0.0000" gives four decimals and width 9 pads on the left. For example, 0.751
        // becomes "0.7510", then "   0.7510" with three spaces.
        Assert.assertEquals("   0.1000,   0.2000,   0.4400,   0.2500,   0.7510", object.toString());
        
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.YEAR, 2011);
        c1.set(Calendar.MONTH, 1);
        c1.set(Calendar.DATE, 21);
        
        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.YEAR, 2010);
        c2.set(Calendar.MONTH, 6);
        c2.set(Calendar.DATE, 8);
        
        // Only the year, month and date fields are set, so both calendars keep the current time of
        // day; Calendar.MONTH is zero-based. Dividing by 1000, 3600 and 24 turns milliseconds into
        // whole days, dropping any remainder.
        long d = c1.getTimeInMillis() - c2.getTimeInMillis();
        System.out.println("date:" + (d/1000/3600/24));
      
    }

}
