/*
 * Runs a voltage interpolation through VoltageInterp. It passes a config file, two hash inputs, a
 * name map, two voltages, a target voltage, a namespace variable name and the FreeMarker
 * Configuration. The call returns nothing to the template itself.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.interpolation.VoltageInterp;

import freemarker.ext.beans.HashAdapter;
import freemarker.template.Configuration;
import freemarker.template.TemplateModel;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class InterpolateVoltage extends AbstractFunction {

	/**
	 * Created on the first call and reused by later calls on the same function instance, so
	 * whatever state it keeps carries over between calls.
	 */
	VoltageInterp obj;

	public InterpolateVoltage(Main main, String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws Exception {
		String cfgFile = unwrap(arguments, 0, String.class);
		HashAdapter hsPvt1 = unwrap(arguments, 1, HashAdapter.class);
		HashAdapter hsPvt2 = unwrap(arguments, 2, HashAdapter.class);
		@SuppressWarnings("unchecked")
		Map<String, String> hsName = unwrap(arguments, 3, Map.class);
		// Arguments 4 to 6 must unwrap to BigDecimal values.
		BigDecimal voltage1 = unwrap(arguments, 4, BigDecimal.class);
		BigDecimal voltage2 = unwrap(arguments, 5, BigDecimal.class);
		BigDecimal interpVoltage = unwrap(arguments, 6, BigDecimal.class);

		String namespaceVar = unwrap(arguments, 7, String.class);

		Configuration cfg = main.getConfiguration();

		if(obj == null) {
			obj = new VoltageInterp();
		}

		obj.interpVoltage(cfgFile, hsPvt1, hsPvt2, hsName, voltage1, voltage2, interpVoltage, namespaceVar,
				cfg);

		return VOID;
	}
}
