package com.lansabex.tools.mc.main;

import com.lansabex.tools.mc.logger.LogAppender;
import com.lansabex.tools.mc.logger.LogLevel;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.logger.StringAppender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Runs a compiler directory's generator.ftl through main.Main as MainCmd does,
 * with the example installation's log4j file, and returns what was logged.
 */
public final class Generators {
    private Generators() {
    }

    public static void initLogger() throws FileNotFoundException {
        // The path is relative to the working directory, so these tests must run from the module
        // folder.
        Logger.setLog4jProperties(new File("../example/log4j.properties").getAbsolutePath());
        Logger.setLogLevel(LogLevel.INFO);
        Logger.setPrimaryLogAppender(LogAppender.CONSOLE);
    }

    /**
     * Writes text to file, making its folder; returns the file.
     */
    public static File write(File file, String text) throws IOException {
        // The file must have a parent folder, or getParentFile() yields null.
        file.getParentFile().mkdirs();
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
        return file;
    }

    public static String run(File dir, String generator, String... args) throws IOException {
        // Main reads the generator from dir, so it is written before Main is built.
        write(new File(dir, Main.GENERATOR_FTL_FILE), generator);
        // The logger is set up again on each run so every run logs through the same settings.
        initLogger();
        new Main(dir.getAbsolutePath(), "27000@localhost", Main.GENERATOR_FTL_FILE, args, false, false).execute();
        return StringAppender.getString();
    }
}
