/*
 * Parses .gds files from fixed absolute paths with StructureParser and a StructureHandlerAdapter,
 * one file each in the first two tests and a whole directory in the third. Each test sets up the
 * InputStreamFactory instance before asking it for streams, and passes if parsing throws nothing,
 * since no result is asserted.
 */
package com.lansabex.tools.mc.jj;

import com.lansabex.tools.mc.gds.StructureHandlerAdapter;
import com.lansabex.tools.mc.io.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class StructureParserTest {

  @Test
  public void testParse() throws ParseException, IOException {

    File file = new File(
        "/data/soft-workarea/usr/jdoe/workspace/mc_new/data/b7hs422gs/" +
            "encrypt/layout/gds/b7hs422_padding.gds");

    // initInstance has to run before getDefault, which supplies the stream each parser reads.
    InputStreamFactory.initInstance(true);
    InputStream fis = InputStreamFactory.getDefault().getInputStream(file);
    StructureParser parser = new StructureParser(fis, new StructureHandlerAdapter());
    parser.parse();

    fis.close();
  }

  @Test
  public void testParse2() throws ParseException, IOException {

    File file = new File(
        "/data/soft-workarea/usr/jdoe/workspace/mc_new/data/b7hs422gs/" +
            "encrypt/layout/gds/b7hs422_dmwdecb4b.gds");

    InputStreamFactory.initInstance(true);
    InputStream fis = InputStreamFactory.getDefault().getInputStream(file);
    StructureParser parser = new StructureParser(fis, new StructureHandlerAdapter());
    parser.parse();

    fis.close();
  }

  @Test
  public void testParseAll() throws ParseException, IOException {

    File dir = new File(
        "/data/soft-workarea/usr/jdoe/workspace/mc_new/data/b7hs422gs/" +
        "encrypt/layout/gds/");

    // listFiles gives null if the path is not a directory, and it lists every entry whatever its
    // extension, each parsed in turn below.
    File[] gdsFiles = dir.listFiles();

    InputStreamFactory.initInstance(true);

    for (File gdsFile : gdsFiles) {
      InputStream fis = InputStreamFactory.getDefault().getInputStream(gdsFile);
      StructureParser parser = new StructureParser(fis, new StructureHandlerAdapter());
      parser.parse();

      fis.close();
    }

  }
}
