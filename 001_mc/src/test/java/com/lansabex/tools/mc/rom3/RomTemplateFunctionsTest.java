package com.lansabex.tools.mc.rom3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Generators;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The ROM template functions run through main.Main. */
public class RomTemplateFunctionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Eight 24-bit words, each the bit form of a line of the HEX file, as 000001 gives 23 zeros
     * then 1.
     */
    private static final String BITS = "000000000000000000000001\n100000000000000000000000\n"
            + "000100100011010001010110\n011110001001101010111100\n110111101111000000010010\n"
            + "111111111111111111111111\n000000000000000000000000\n101001011010010110100101\n";

    @Before
    public void setUp() {
        // Errors of an earlier test must not count in this one.
        Logger.resetErrorCount();
    }

    private String file(String name, String text) throws IOException {
        return Generators.write(new File(tmp.getRoot(), name), text).getPath();
    }

    @Test
    public void getRomCodeReadsEveryFormatToTheSameBits() throws Exception {
        file("code.BIN", BITS);
        file("code.HEX", "000001\n800000\n123456\n789ABC\nDEF012\nFFFFFF\n000000\nA5A5A5\n");
        file("code.INTEL", "@0 000001\n@1 800000\n@2 123456\n@3 789ABC\n@4 DEF012\n@5 FFFFFF\n@6 000000\n@7 A5A5A5\n");
        // the last 8 bytes follow a segment-address record (type 02) for segment 1, i.e. address 16
        file("code.INTEL_HEX", ":10000000000001800000123456789ABCDEF012FF26\n:020000020001FB\n"
                + ":08000000FFFF000000A5A5A50B\n:00000001FF\n");
        file("code.SREC", "S11B0000000001800000123456789ABCDEF012FFFFFF000000A5A5A52D\nS9030000FC\n");
        String dir = tmp.getRoot().getPath();
        // Reads each format for 8 words of 24 bits and prints it back as bits, which must equal
        // BITS.
        String log = Generators.run(new File(tmp.getRoot(), "compiler"), "[#list [\"BIN\", \"HEX\", \"INTEL\", \"INTEL_HEX\", \"SREC\"] as f]\n"
                + "[#assign void = PrintRomCodeToFile(GetRomCode(\"" + dir + "/code.\" + f, 8, 24, f), \"" + dir + "/\" + f + \".txt\")/]\n"
                + "[/#list]\n");

        assertTrue(log, log.contains("Program finished without errors"));
        for (String f : new String[] {"BIN", "HEX", "INTEL", "INTEL_HEX", "SREC"})
            assertEquals(f, BITS, FileUtils.getFileContent(new File(tmp.getRoot(), f + ".txt")));
    }

    @Test
    public void codeFileWithOneWordTooManyReportsTheCodesMessage() throws Exception {
        // Nine words, addresses 0 to 8, for a ROM of 8 words.
        String code = file("code.intel", "@0 1\n@1 2\n@2 3\n@3 4\n@4 5\n@5 6\n@6 7\n@7 8\n@8 9\n");
        String log = Generators.run(new File(tmp.getRoot(), "compiler"),
                "[#assign c = GetRomCode(\"" + code + "\", 8, 4, \"INTEL\")/]\n");

        // The message is matched word for word as the code writes it.
        assertTrue(log, log.contains("ERROR Line 9 in file " + code + " contains exeed address, expected 8, but was 8"));
        for (String f : new String[] {"BIN", "HEX"}) {
            // Nine lines for 8 words must be refused in BIN and HEX too.
            code = file("code." + f, "1\n1\n1\n1\n1\n1\n1\n1\n1\n");
            log = Generators.run(new File(tmp.getRoot(), "compiler"), "[#assign c = GetRomCode(\"" + code + "\", 8, 1, \"" + f + "\")/]\n");
            assertTrue(log, log.contains("ERROR File " + code + " contains more than 8 word lines"));
        }
    }

    @Test
    public void mergeFunctionsReplaceTheCoreSubcktAndModule() throws Exception {
        String baseSpice = file("base.ckt", ".subckt TOP A\nxc A MYCORE\n.ends TOP\n.subckt MYCORE A\nxold A DUMMY\n.ends MYCORE\n");
        String romSpice = file("rom.ckt", ".subckt ROM1_lm A\n.ends ROM1_lm\n.subckt ROM1_core A WL0\nxl A ROM1_lm\n.ends ROM1_core\n");
        String baseV = file("base.v", "module TOP (A);\n MYCORE xc (.A(A));\nendmodule\nmodule MYCORE (A);\n DUMMY xold (.A(A));\nendmodule\n");
        String romV = file("rom.v", "module ROM1_core (A, WL0);\n ROM1_lm xl (.A(A));\nendmodule //ROM1_core\n");
        String dir = tmp.getRoot().getPath();
        String log = Generators.run(new File(tmp.getRoot(), "compiler"),
                "[#assign void = SpiceMergeRomCell(\"" + baseSpice + "\", \"MYCORE\", \"" + romSpice + "\", \"" + dir + "/out.ckt\")/]\n"
                + "[#assign void = GateLevelMergeRomCell(\"" + baseV + "\", \"MYCORE\", \"" + romV + "\", \"" + dir + "/out.v\")/]\n");

        assertTrue(log, log.contains("Program finished without errors"));
        // The ROM core takes the name MYCORE with its own pins, its local mux goes before it, and
        // TOP is kept as is.
        assertEquals(".subckt TOP A\nxc A MYCORE\n.ends TOP\n.subckt ROM1_lm A\n.ends ROM1_lm\n"
                + ".subckt MYCORE A WL0\nxl A ROM1_lm\n.ends MYCORE\n\n",
                FileUtils.getFileContent(new File(dir, "out.ckt")));
        assertEquals("module TOP (A);\n MYCORE xc (.A(A));\nendmodule\nmodule MYCORE (A, WL0);\n"
                + " ROM1_lm xl (.A(A));\nendmodule //MYCORE\n\n\n",
                FileUtils.getFileContent(new File(dir, "out.v")));
    }
}
