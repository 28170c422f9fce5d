/*
 * Checks BeanUtils reflection accessors on a small nested bean with String, int and Object
 * properties. The get test reads values set by the constructor. The set test writes through
 * setProperty and reads back with getProperty, so it needs both directions to work.
 */
package com.lansabex.tools.mc.util;

import java.lang.reflect.InvocationTargetException;

import org.junit.Assert;
import org.junit.Test;

public class CommonUtilsTest {
    /**
     * The getters and setters follow the get/set plus capitalised-name form that BeanUtils builds,
     * which is how it finds them by name.
     */
    private static class ObjectTest {
        String  string;
        int     integer;
        Object  object;

        public ObjectTest() {
        }

        public ObjectTest(String string, int integer, Object object) {
            this.string = string;
            this.integer = integer;
            this.object = object;
        }

        public String getString() {
            return string;
        }

        public void setString(String string) {
            this.string = string;
        }

        public int getInteger() {
            return integer;
        }

        public void setInteger(int integer) {
            this.integer = integer;
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }
    }

    @Test
    public void testGetProperty() throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        ObjectTest ot = new ObjectTest("string", 0, "object");
        Object string = BeanUtils.getProperty(ot, "string");
        Assert.assertEquals("string", string);
        Object integer = BeanUtils.getProperty(ot, "integer");
        // Method.invoke returns the int property boxed, so it is compared with an Integer rather
        // than the literal 0.
        Assert.assertEquals(Integer.valueOf(0), integer);
        Object object = BeanUtils.getProperty(ot, "object");
        Assert.assertEquals("object", object);
    }

    @Test
    public void testSetProperty() throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        ObjectTest ot = new ObjectTest();
        BeanUtils.setProperty(ot, "string", "string");
        // The literal 0 selects the int overload at compile time, which finds setInteger(int). The
        // Object overload would not accept a boxed Integer there.
        BeanUtils.setProperty(ot, "integer", 0);
        // A String reaches setObject through the Object overload because Object is assignable from
        // String.
        BeanUtils.setProperty(ot, "object", "object");
        Object string = BeanUtils.getProperty(ot, "string");
        Assert.assertEquals("string", string);
        Object integer = BeanUtils.getProperty(ot, "integer");
        Assert.assertEquals(Integer.valueOf(0), integer);
        Object object = BeanUtils.getProperty(ot, "object");
        Assert.assertEquals("object", object);
    }
}
