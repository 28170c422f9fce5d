package com.lansabex.tools.mc.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainCmdTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // These paths are relative to the working directory, so tests must run from the module
        // folder.
        System.setProperty("log4j.properties.file", "../example/log4j.properties");
        System.setProperty("compiler.help.file", "../example/help.txt");
        System.setProperty("compiler.properties.file", "../example/compiler.properties");
        System.setProperty("mc.root.path", "../example");
        Logger.resetErrorCount();
    }

    private String mainCmd(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes sure the printed text reaches buf before it is read.
        System.setOut(new PrintStream(buf, true));
        try {
            MainCmd.main(args);
        } finally {
            // Restored in finally, so a throwing main does not leave System.out redirected for
            // later tests.
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void demoCompilerWritesResultFromOptions() throws Exception {
        File outdir = new File(tmp.getRoot(), "out");
        String console = mainCmd("-compiler", "demo", "-license", "27000@localhost",
                "-outdir", outdir.getPath(), "-words", "64", "-bits", "8");

        assertTrue(console, console.contains("Program finished without errors"));
        // The output folder is named from words x bits, and 64 x 8 gives the 512 bits checked.
        String result = FileUtils.getFileContent(new File(outdir, "demo_64x8/demo_64x8.txt"));
        assertTrue(result, result.contains("capacity 512 bits"));
    }

    @Test
    public void missingLicenseShowsErrorAndHelp() {
        String console = mainCmd("-compiler", "demo", "-outdir", "x");

        assertTrue(console, console.contains("Missing option -license"));
        assertTrue(console, console.contains("Usage: MainCmd"));
        // The run is expected to stop before the generator starts.
        assertFalse(console, console.contains("Program finished"));
    }

    @Test
    public void optionRejectedByGetOptionsIsReported() {
        String console = mainCmd("-compiler", "demo", "-license", "27000@localhost",
                "-outdir", new File(tmp.getRoot(), "out").getPath(), "-words", "many", "-bits", "8");

        assertTrue(console, console.contains("Value \"many\" invalid for option words (integer number expected)"));
        assertTrue(console, console.contains("Program finished with 1 error"));
        // A rejected option must leave no output, so not even out is made.
        assertEquals(0, tmp.getRoot().list().length);
    }

    @Test
    public void versionPrintsBothVersions() {
        String console = mainCmd("-version");

        assertTrue(console, console.contains("Memory Compiler Program version " + Main.getVersion()));
        assertTrue(console, console.contains("Compiler database version Demo compiler 1.0"));
    }
}
