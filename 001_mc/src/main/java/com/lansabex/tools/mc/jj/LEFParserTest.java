/*
 * Parses a fixed LEF file, then for each pin other than GND and VDD that has an M5 layer, prints
 * the bottom and then the top of that layer's first rectangle.
 */
package com.lansabex.tools.mc.jj;

import com.lansabex.tools.mc.layout.lef.LAYER;
import com.lansabex.tools.mc.layout.lef.PIN;
import com.lansabex.tools.mc.layout.lef.RECT;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import org.junit.Test;

public class LEFParserTest {
	@Test
	public void testLef() throws FileNotFoundException, ParseException {
		LEFParser lp = new LEFParser(new FileInputStream(
				"/nas/projects/mc/sim/usr/testuser/test/compilers/b8hs422hp/leftc/mem28_rf4p22_8x4_ugn_1hm_lassen.lef"));
		lp.parse();
		List<PIN> pins = lp.getPins();
		for (PIN pin : pins) {
			LAYER layer = pin.getLayer("M5");
			if (layer != null && !pin.getName().equals("GND")
					&& !pin.getName().equals("VDD")) {
				// Only the first rectangle is read, and an M5 layer with an empty rectangle list
				// would make get(0) throw.
				System.out.println(layer.getRects().get(0).getBottom());
				System.out.println(layer.getRects().get(0).getTop());
			}
		}
	}
}
