package com.lansabex.tools.mc.fm;

import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.main.Generators;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ExecuteMC2 and ShareLMFFFunctions against the stand-ins of MC2 and of the LMFF library (stubs/).
 */
public class ExternalLibrariesTest {
    /**
     * Resolved against the working directory, so the stubs module must be built and the tests run
     * from this module's directory.
     */
    private static final String LMFF_JAR = new File("../stubs/target/stubs-1.0-SNAPSHOT-lmff.jar").getAbsolutePath();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void executeMC2LogsTheProgramOutput() throws Exception {
        String log = Generators.run(tmp.getRoot(), "[#assign void = ExecuteMC2([\"-words\", \"64\"])/]\n");

        // Each program argument is logged on its own INFO line.
        assertTrue(log, log.contains("INFO  -words\nINFO  64\n"));
        assertTrue(log, log.contains("Program finished without errors"));
    }

    @Test
    public void sharedLmffFunctionIsCallable() throws Exception {
        String log = Generators.run(tmp.getRoot(), "[#assign void = ShareLMFFFunctions(\"" + LMFF_JAR + "\")/]\n"
                + "[#assign void = Info(\"max: %s\", LMFFMax(3, 7, 5))/]\n");

        assertTrue(log, log.contains("LMFF version"));
        assertTrue(log, log.contains("max: 7"));
    }

    @Test
    public void missingLmffLibraryIsReported() throws Exception {
        String log = Generators.run(tmp.getRoot(), "[#assign void = ShareLMFFFunctions(\""
                + new File(tmp.getRoot(), "none.jar").getAbsolutePath() + "\")/]\n");

        // A jar that does not exist is reported in the log as the class it should hold.
        assertTrue(log, log.contains("ClassNotFoundException: com.esilicon.cad.mfflib.LMFFCell"));
    }
}
