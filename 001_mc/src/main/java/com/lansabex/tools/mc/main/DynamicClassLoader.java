package com.lansabex.tools.mc.main;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes of a library given by path at run time (fm/ShareLMFFFunctions).
 */
public class DynamicClassLoader extends URLClassLoader {
  public DynamicClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }
}
