/*
 * JUnit tests. One builds a LayerMap from a layermap file on disk and passes unless an Error is
 * raised. The other two tokenise the same string 10000 times, one with String.split and one with
 * StringTokenizer, and assert nothing.
 */
package com.lansabex.tools.mc.layout.layermap;

import com.lansabex.tools.mc.io.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.junit.Test;

public class LayerMapTest {

	@Test
	public void testLayerMapFile() throws IOException {
		// Sets up InputStreamFactory before LayerMap's loader asks it for the default instance.
		InputStreamFactory.initInstance(false);
		File file = new File("/data/soft-workarea/usr/user1/workspace/mc_new/data/b7hs422gs/layout/layermap");
		new LayerMap(file);
	}
	

	@Test
	public void testSplit() throws IOException {
		for (int i = 0; i < 10000; i++) {
			String string = "a b c d e f g h a b c d e f g h a b c d e f g h a b c d e f g h a b c d e f g h a b c d e f g h ";
			
			// The result is discarded; this is the regex that LayerMap's loader splits on.
			string.split("\\s+");
		}
	}

	@Test
	public void testSplit2() throws IOException {
		for (int i = 0; i < 10000; i++) {
			String string = "a b c d e f g h a b c d e f g h a b c d e f g h a b c d e f g h a b c d e f g h a b c d e f g h ";
			
			StringTokenizer st = new StringTokenizer(string);
			while (st.hasMoreTokens()) {
				st.nextElement();
			}
		}
	}

	

}
