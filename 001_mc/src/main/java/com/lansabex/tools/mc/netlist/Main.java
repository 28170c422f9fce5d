package com.lansabex.tools.mc.netlist;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The Main class provides methods invoked from other classes.
 */

public final class Main {

    private static String version;

    /**
     * Load the version.properties in the class path.
     */
    static {
        Properties prop = new Properties();
        // The resource is looked up relative to this class's package, not the classpath root.
        InputStream is = Main.class
                .getResourceAsStream("version.properties");
        try {
            prop.load(is);
        } catch (IOException e) {
            throw new IllegalStateException("Load the version.properties"
                    + e.getMessage());
        }

        version = prop.getProperty("version");
        // If the version key is absent, class initialization fails, so every later use of Main
        // throws.
        if (version == null)
            throw new IllegalStateException("Could not find the version");
    }

    /**
     * Returns the version.
     */
    public static String version() {
        return version;
    }

    private Main() {
    }
}
