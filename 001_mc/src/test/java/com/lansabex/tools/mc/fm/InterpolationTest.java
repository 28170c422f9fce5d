package com.lansabex.tools.mc.fm;

import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.logger.StringAppender;
import com.lansabex.tools.mc.main.Generators;
import java.io.File;

import org.apache.commons.io.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InterpolationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File cfg;

    @Before
    public void setUp() throws Exception {
        StringAppender.clear();
        cfg = tmp.newFile("types.properties");
        // S depends on one parameter, so type S rows go per S1 value; T names three, which
        // faultyTablesAreReported expects to be rejected.
        FileUtils.writeStringToFile(cfg, "S=s1\nT=s1 s2 l\n", "UTF-8");
    }

    /* tacc (independent) and tcyc (per S1) characterised at W 64/128/256 x B 8/16, S1 = 1 and 2 */
    private String interpolate(String key, int w, int b, String s1, boolean interpParams) throws Exception {
        return interpolate(key, key, w, b, s1, interpParams);
    }

    private String interpolate(String key, String ns, int w, int b, String s1, boolean interpParams) throws Exception {
        // Sizes and value rows pair up by position: W 128, B 16 is the fourth entry, so tacc there
        // is 10. tcyc has one value row per S1 index listed in [0, 1].
        return "[#assign void = BilinearInterpolation(\"" + key + "\","
                + " [\"64 8\", \"64 16\", \"128 8\", \"128 16\", \"256 8\", \"256 16\"],"
                + " [[[0], [1, 2, 3, 10, 5, 20]], [[0, 1], [1, 2, 3, 10, 5, 20], [3, 4, 5, 12, 7, 22]]],"
                + " [\"tacc X\", \"tcyc S\"], [\"1 1 1 4\", \"2 1 1 4\"], \"" + cfg.getPath() + "\","
                + " " + w + ", " + b + ", 4, " + s1 + ", [1], [1], \"" + ns + "\", " + interpParams + ")/]\n"
                + "[#assign void = Info(\"" + key + " tacc ${" + ns + ".tacc} tcyc ${" + ns + ".tcyc?join(' ')}\")/]\n";
    }

    @Test
    public void bilinearInterpolationOfCharacterisedSizes() throws Exception {
        // Only "inside" asks for S1 1.5, which is not characterised, and only it passes true for
        // interpParams.
        String log = Generators.run(tmp.newFolder("c"), "[#ftl]\n"
                + interpolate("inside", 112, 10, "[1, 1.5, 2]", true)
                + interpolate("edge", 128, 12, "[1, 2]", false)
                + interpolate("exact", 128, 16, "[1, 2]", false)
                + interpolate("outside", 512, 8, "[1]", false));

        // (112,10) in 64..128 x 8..16: 1*.25*.75 + 3*.75*.75 + 2*.25*.25 + 10*.75*.25; S1 1.5 from S1 1 and 2
        assertTrue(log, log.contains("inside tacc 3.875 tcyc 3.875 4.875 5.875"));
        // (128,12) lies halfway between 128x8 and 128x16: 3 + .5*(10-3) = 6.5; with S1 2, 5 +
        // .5*(12-5) = 8.5.
        assertTrue(log, log.contains("edge tacc 6.5 tcyc 6.5 8.5"));
        assertTrue(log, log.contains("exact tacc 10 tcyc 10 12"));
        // 512 lies outside the characterised 64..256 x 8..16 area; the call reports it and leaves
        // zeros.
        assertTrue(log, log.contains("A given point is out of the interpolation area ((64.000000 8.000000) (256.000000 16.000000))."
                + " Please check the given point (512.000000 8.000000)"));
        assertTrue(log, log.contains("outside tacc 0 tcyc 0"));
    }

    @Test
    public void secondCallIntoAUsedNamespaceKeepsItsOwnValues() throws Exception {
        String log = Generators.run(tmp.newFolder("n"), "[#ftl]\n"
                + interpolate("big", "node", 128, 16, "[1, 2]", false) + interpolate("small", "node", 64, 8, "[1, 2]", false));

        // Each Info runs right after its call, so each line shows what that call put into the
        // shared namespace node.
        assertTrue(log, log.contains("big tacc 10 tcyc 10 12"));
        assertTrue(log, log.contains("small tacc 1 tcyc 1 3"));
    }

    @Test
    public void faultyTablesAreReported() throws Exception {
        String log = Generators.run(tmp.newFolder("f"), "[#ftl]\n"
                + "[#assign void = BilinearInterpolation(\"f\", [\"64 8\", \"64 8\", \"128 16\"], [[[0], [1, 2, 4]], [[0], [1, 2, 4]]],"
                + " [\"tacc X\", \"tcyc T\"], [\"1 1 1 4\"], \"" + cfg.getPath() + "\", 96, 12, 4, [1], [1], [1], \"f\", false)/]\n");

        assertTrue(log, log.contains("Duplicated SRF line: tacc X\t1\t1\t1\t2\tMF\t4\tR\t64\tC\t8"));
        // The repeated "64 8" leaves two distinct points, p11 and p22, where a bilinear
        // interpolation takes four corners.
        assertTrue(log, log.contains("There is NOT enough points to interpolate. We already have 2 data points p11: (64.000000 8.000000)"
                + " & p22: (128.000000 16.000000)"));
        assertTrue(log, log.contains("Size of dependences of type T is 3. Not support."));
    }

    @Test
    public void interpolateVoltageIsLinearBetweenTwoVoltages() throws Exception {
        String log = Generators.run(tmp.newFolder("v"), "[#ftl]\n"
                + "[#assign void = InterpolateVoltage(\"" + cfg.getPath() + "\","
                + " {\"tacc\": 1, \"tcyc\": [1, 2]}, {\"tacc\": 2, \"tcyc\": [3, 6]}, {\"tacc\": \"X\", \"tcyc\": \"S\"},"
                + " 0.9, 1.1, 0.95, \"v\")/]\n"
                + "[#assign void = Info(\"tacc ${v.tacc} tcyc ${v.tcyc?join(' ')}\")/]\n");

        // 0.95 is a quarter of the way from 0.9 to 1.1: tacc 1 + .25*(2-1) = 1.25, tcyc 1 +
        // .25*(3-1) = 1.5 and 2 + .25*(6-2) = 3.
        assertTrue(log, log.contains("tacc 1.25 tcyc 1.5 3"));
    }
}
