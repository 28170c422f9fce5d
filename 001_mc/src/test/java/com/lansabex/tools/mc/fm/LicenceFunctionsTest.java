package com.lansabex.tools.mc.fm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansabex.tools.mc.main.Generators;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence functions against the FlexLM stand-in, whose server always refuses.
 */
public class LicenceFunctionsTest {
    /**
     * %s takes the feature name.
     */
    private static final String REFUSAL = "Error happened while checking out license feature \"%s\" : "
            + "License server \"27000@localhost\" refused";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void checkoutIsRefusedByTheServer() throws Exception {
        // Refusals come back as values: CheckoutLicense gives an exception object,
        // CheckoutLicenses one error per refused feature.
        String log = Generators.run(tmp.getRoot(), "[#assign lic = CheckoutLicense(LICENSE_SERVER, \"F1\")/]\n"
                + "[#assign void = Info(\"exception=%s error=%s\", IsException(lic), CheckoutLicenseError(lic))/]\n"
                + "[#assign void = Info(\"server: %s\", CheckLicenseServer(LICENSE_SERVER, \"F2\"))/]\n"
                + "[#assign void = Info(\"errors: %s\", CheckoutLicenses(LICENSE_SERVER, [\"F3\", \"F4\"])?size)/]\n");

        assertTrue(log, log.contains("exception=true error=true"));
        assertTrue(log, log.contains("server: " + String.format(REFUSAL, "F2")));
        assertTrue(log, log.contains("errors: 2"));
        // None of these refusals counts as a program error, unlike ProcessTemplateView's.
        assertTrue(log, log.contains("Program finished without errors"));
    }

    @Test
    public void processTemplateViewWritesNothingWithoutLicence() throws Exception {
        FileUtils.writeStringToFile(new File(tmp.getRoot(), "view.ftl"), "view text", "UTF-8");
        File out = new File(tmp.getRoot(), "view.txt");
        String log = Generators.run(tmp.getRoot(), "[#assign r = ProcessTemplateView(\"view.ftl\", \"F5\", \""
                + out.getAbsolutePath() + "\")/]\n[#assign void = Info(\"view: %s\", r)/]\n");

        assertTrue(log, log.contains("view: " + String.format(REFUSAL, "F5")));
        // The refused licence counts as one error and the view file is not written.
        assertTrue(log, log.contains("Program finished with 1 error"));
        assertFalse(out.exists());
    }
}
