/*
 * Reads and writes JavaBean-style properties by reflection. Each method upper-cases the first
 * character of the property name, prefixes get or set, looks that public method up on the bean's
 * runtime class and invokes it. The Object setter matches on the value's runtime type, while each
 * primitive overload asks for a setter whose parameter is exactly that primitive. The class holds
 * no state, and a missing accessor surfaces as NoSuchMethodException.
 */
package com.lansabex.tools.mc.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Bean Utilities
 *
 */
public final class BeanUtils {
    private BeanUtils() {
    }

    public static Object getProperty(Object bean, String propName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> cls = bean.getClass();
        // %S upper-cases its argument, so "string" becomes getString. Only the get prefix is
        // tried, and an empty name throws StringIndexOutOfBoundsException from substring.
        String methodName = String.format("get%S%s", propName.substring(0, 1), propName.substring(1, propName.length()));
        // getMethod finds only public no-argument methods, inherited ones included. invoke returns
        // primitive results boxed, so an int getter yields an Integer.
        Method md = cls.getMethod(methodName);
        return md.invoke(bean);
    }

    /**
     * Scans the public methods for the setter name and invokes the first one whose parameter type
     * accepts the value's runtime class, so setObject(Object) takes a String. A null value fails
     * at getClass. A boxed Integer never matches setX(int), because int.class is not assignable
     * from Integer, which is why primitives need the typed overloads below. If several setters
     * match, the first in getMethods order wins, and that order is not fixed.
     */
    public static void setProperty(Object bean, String propName, Object prop) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> cls = bean.getClass();
        String methodName = String.format("set%S%s", propName.substring(0, 1), propName.substring(1));
        Method[] mds = cls.getMethods();
        Class<?> clsProp = prop.getClass();
        for (Method md : mds) {
            Class<?>[] paramCls = md.getParameterTypes();
            if (md.getName().equals(methodName)) {
                for (Class<?> javaParamCls : paramCls) {
                    if (javaParamCls.isAssignableFrom(clsProp)) {
                        md.invoke(bean, prop);
                        return;
                    }
                }
            }
        }
        // Reached only when no method had both the name and an accepting parameter; the message is
        // the setter name.
        throw new NoSuchMethodException(methodName);
    }

    /**
     * Each primitive overload needs a setter taking exactly that primitive, with no widening, so
     * an int value finds setSize(int) but not setSize(long). invoke boxes the value and unboxes it
     * for the call.
     */
    public static void setProperty(Object bean, String propName, boolean prop) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> cls = bean.getClass();
        String methodName = String.format("set%S%s", propName.substring(0, 1), propName.substring(1));
        Method md = cls.getMethod(methodName, boolean.class);
        md.invoke(bean, prop);
    }

    public static void setProperty(Object bean, String propName, byte prop) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> cls = bean.getClass();
        String methodName = String.format("set%S%s", propName.substring(0, 1), propName.substring(1));
        Method md = cls.getMethod(methodName, byte.class);
        md.invoke(bean, prop);
    }

    public static void setProperty(Object bean, String propName, char prop) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> cls = bean.getClass();
        String methodName = String.format("set%S%s", propName.substring(0, 1), propName.substring(1));
        Method md = cls.getMethod(methodName, char.class);
        md.invoke(bean, prop);
    }

    public static void setProperty(Object bean, String propName, double prop) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> cls = bean.getClass();
        String methodName = String.format("set%S%s", propName.substring(0, 1), propName.substring(1));
        Method md = cls.getMethod(methodName, double.class);
        md.invoke(bean, prop);
    }

    public static void setProperty(Object bean, String propName, float prop) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> cls = bean.getClass();
        String methodName = String.format("set%S%s", propName.substring(0, 1), propName.substring(1));
        Method md = cls.getMethod(methodName, float.class);
        md.invoke(bean, prop);
    }

    public static void setProperty(Object bean, String propName, int prop) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> cls = bean.getClass();
        String methodName = String.format("set%S%s", propName.substring(0, 1), propName.substring(1));
        Method md = cls.getMethod(methodName, int.class);
        md.invoke(bean, prop);
    }

    public static void setProperty(Object bean, String propName, long prop) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> cls = bean.getClass();
        String methodName = String.format("set%S%s", propName.substring(0, 1), propName.substring(1));
        Method md = cls.getMethod(methodName, long.class);
        md.invoke(bean, prop);
    }

    public static void setProperty(Object bean, String propName, short prop) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> cls = bean.getClass();
        String methodName = String.format("set%S%s", propName.substring(0, 1), propName.substring(1));
        Method md = cls.getMethod(methodName, short.class);
        md.invoke(bean, prop);
    }
}
