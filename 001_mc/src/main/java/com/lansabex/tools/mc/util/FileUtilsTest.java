/*
 * Uses JUnit to check two FileUtils methods: normalize must turn mixed runs of slashes and
 * backslashes into single slashes, and isAsciiFile must accept two template files found relative
 * to the working directory.
 */
package com.lansabex.tools.mc.util;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.junit.Assert;
import org.junit.Test;

public class FileUtilsTest {
    @Test
    public void testNormalize() throws NoSuchAlgorithmException, IOException {
        // Each backslash run becomes one slash before slash runs collapse, so a mixed run like a
        // backslash followed by two slashes still ends as one separator.
        String s = FileUtils.normalize("/a\\\\//\\//\\b\\c\\\\d\\\\e///f");
        Assert.assertEquals("/a/b/c/d/e/f", s);
    }

    @Test
    public void testAsciiFile() throws IOException {
        Assert.assertTrue(FileUtils.isAsciiFile(new File("data/b7hs422gs/generator.ftl")));
        Assert.assertTrue(FileUtils.isAsciiFile(new File("data/b7hs422gs/generator_en.ftl")));
    }
}
