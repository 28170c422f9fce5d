/*
 * Smoke test that sets up logging and the input stream factory, loads a layer map, builds the
 * default loader and loads one leaf cell. There are no assertions, so the test passes whenever no
 * exception escapes.
 */
package com.lansabex.tools.mc.gds;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.layout.layermap.LayerMap;
import com.lansabex.tools.mc.logger.LogAppender;
import com.lansabex.tools.mc.logger.LogError;
import com.lansabex.tools.mc.logger.LogLevel;
import com.lansabex.tools.mc.logger.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.Test;

public class GDSLeafCellLoaderTest {

    @Test
    public void testGetInstanceString() throws IOException,
            LoadLeafCellErrorException {
        String logProperties = "/nas/projects/soft-workarea/data/usr/jdoe/workspace/mc3/src/test/resources/log4j.properties";
        // If the log properties file is missing, the test logs the problem and returns, which
        // still counts as a pass.
        try {
            Logger.setLog4jProperties(logProperties);
        } catch (FileNotFoundException e) {
            LogError.error("Could not initial log. " + e.getMessage());
            return;

        }

        Logger.setLogLevel(LogLevel.INFO);
        Logger.setPrimaryLogAppender(LogAppender.CONSOLE);
        // Must run before getInstance, because building the loader reads the GDS path through
        // InputStreamFactory.getDefault().
        InputStreamFactory.initInstance(false);
        LayerMap lm = new LayerMap(
                "/nas/projects/mc/sim/usr/jdoe/test/compilers/b8hs422hp/layout/layermap");
        GDSLeafCellLoader loader = GDSLeafCellLoader
                .getInstance(
                        "/nas/projects/soft-workarea/data/usr/jdoe/workspace/mc3/src/test/resources/b8tcam/gds",
                        lm);
        loader.getLeafCell("b8hdtcamhp_ctlb_nope");
        System.err.println("");
    }

}
