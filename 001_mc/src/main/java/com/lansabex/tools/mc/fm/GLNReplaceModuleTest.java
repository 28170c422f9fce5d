/*
 * Runs GLNReplaceModule.replace directly, with reduction off, on a fixed netlist using a set
 * directory list and replacement map, skipping execute. The test asserts nothing, so it passes
 * whenever no exception is thrown.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GLNReplaceModuleTest {
	@Test
	public void testExecute() throws Exception {
		Main m = new Main(".", "", null, new String[0], false, false);
		m.initConfiguration();

		List<String> listDir = new ArrayList<String>();
		listDir.add("/home/soft-workarea/usr/devuser/cvs_working/workspace/mc3/src/test/resources/composite_model/");
		// The same entry is listed twice; since the first entry with a match wins, the second is
		// reached only when the first has none.
		listDir.add("/home/soft-workarea/usr/devuser/cvs_working/workspace/mc3/src/test/resources/composite_model/");
		
		Map<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put("mem28_sr2p22_8192x44_ugr_16hm_lassen_ibist", "A");
		// Two originals map to B, so B's definition replaces whichever comes first in the netlist,
		// and the other is copied unchanged.
		replaceMap.put("mem28_sr2p22_8192x44_ugr_16hm_lassen_refrow_strap_edge_bot", "B");
		replaceMap.put("mem28_sr2p22_8192x44_ugr_16hm_lassen_strap_ins_bot", "B");
		replaceMap.put("mem28_sr2p22_8192x44_ugr_16hm_lassen_strap_edge_ins_top", "BB");

		GLNReplaceModule glnRep = new GLNReplaceModule(m, "replace_module");
		glnRep.setListDir(listDir);
		glnRep.setReplaceMap(replaceMap);
		glnRep.replace("/home/soft-workarea/usr/devuser/cvs_working/workspace/mc3/src/test/resources/composite_model/mem28_sr2p22_8192x44_ugr_16hm_lassen.gates.v", "output/mem28_sr2p22_8192x44_ugr_16hm_lassen.gates_new.v", false);
	}
}
