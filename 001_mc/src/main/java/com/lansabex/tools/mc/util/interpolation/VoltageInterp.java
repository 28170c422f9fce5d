/*
 * Interpolates per-variable numbers known at two voltages to a third voltage and publishes the
 * results into a FreeMarker namespace. interpVoltage first reads a properties file through
 * getDependentVars, which tells it how many dependency tokens each variable type has and so what
 * shape its value takes: a single number, a list, or a list of lists. It then takes each variable
 * in the name-to-type map and fetches its entry from both tables. It runs linearInterp on each
 * element and puts the resulting scalar or nested sequence into the namespace under the variable's
 * name.
 */
package com.lansabex.tools.mc.util.interpolation;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.template.ModifiableSequence;

import freemarker.core.Environment;
import freemarker.ext.beans.HashAdapter;
import freemarker.template.Configuration;
import freemarker.template.SimpleSequence;
import freemarker.template.Template;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class VoltageInterp {

	/**
	 * Number of digits kept after the point when linearInterp divides; the field is static and not
	 * final, so changing it affects every later call.
	 */
	public static int SCALE_NUMBER = 9;

	public void interpVoltage(
			String typeCfg, HashAdapter hsPvt1,
			HashAdapter hsPvt2, Map<String, String> hsName, BigDecimal voltage1,
			BigDecimal voltage2, BigDecimal voltage, String namespaceVar, Configuration cfg)
			throws Exception {

		Map<String, List<String>> mapConfig = getDependentVars(typeCfg);
                
                // Importing an empty template as a library yields a namespace called namespaceVar
                // in the current environment, so this method must run while a FreeMarker template
                // is being processed.
                Template template = new Template(namespaceVar, new StringReader(""), cfg);
                Environment.Namespace nsp = Environment.getCurrentEnvironment().importLib(template, namespaceVar);

		for (String name : hsName.keySet()) {
			Logger.logger.debug("variable name is %s\n", name);
			// A variable missing from either table cannot be interpolated and is skipped without
			// any log entry.
			if (hsPvt1.get(name) == null || hsPvt2.get(name) == null)
				continue;
			String type = hsName.get(name);
			List<String> dependList = new ArrayList<>();

			// Types not listed in the config are treated as plain scalars.
			if (mapConfig.containsKey(type))
				dependList = mapConfig.get(type);
			else
				dependList = Arrays.asList("inde");

			ModifiableSequence interpSequence = new ModifiableSequence();
                        SimpleSequence seq = (SimpleSequence)interpSequence;
			if (dependList.size() == 1) {

				// Only the exact token inde marks a scalar; any other single token means the value
				// is a list.
				if ("inde".equals(dependList.get(0))) {
					BigDecimal y1 = BigDecimal.class.cast(hsPvt1.get(name));
					BigDecimal y2 = BigDecimal.class.cast(hsPvt2.get(name));
					BigDecimal y = linearInterp(voltage1, y1, voltage2, y2,
							voltage);
					Logger.logger.debug(
							"Interpolated voltage 1d : %f\n", y);
                                        nsp.put(name, y);
				} else {
					List<BigDecimal> singleLst1 = (List) hsPvt1.get(name);
					List<BigDecimal> singleLst2 = (List) hsPvt2.get(name);
					// Lists of different lengths are cut to the shorter one, so trailing items of
					// the longer table are dropped.
					int num = Math.min(singleLst1.size(), singleLst2.size());

					for (int i = 0; i < num; i++) {
						BigDecimal y1 = singleLst1.get(i);
						BigDecimal y2 = singleLst2.get(i);
						BigDecimal y = linearInterp(voltage1, y1, voltage2, y2,
								voltage);
						Logger.logger.debug(
                                                                "Interpolated voltage 1d (%d) : %f\n",
                                                                i, y);
						seq.add(y);
					}
                                        nsp.put(name, interpSequence);
				}
			} else if (dependList.size() == 2) {
				List<List<BigDecimal>> doubleLst1 = (List) hsPvt1
						.get(name);
				List<List<BigDecimal>> doubleLst2 = (List) hsPvt2
						.get(name);
				// Both levels are cut to the shorter length; for example, rows of 3 and 2 items
				// give an interpolated row of 2 items.
				int num1 = Math.min(doubleLst1.size(), doubleLst2.size());

				for (int i = 0; i < num1; i++) {
					ModifiableSequence interpSequence_tmp = new ModifiableSequence();
                                        SimpleSequence seq_tmp = (SimpleSequence)interpSequence_tmp;
					List<BigDecimal> singleLst1 = doubleLst1
							.get(i);
					List<BigDecimal> singleLst2 = doubleLst2
							.get(i);
					int num2 = Math.min(singleLst1.size(), singleLst2.size());
					for (int j = 0; j < num2; j++) {
						BigDecimal y1 = singleLst1.get(j);
						BigDecimal y2 = singleLst2.get(j);
						BigDecimal y = linearInterp(voltage1, y1, voltage2, y2,
								voltage);
						Logger.logger.debug(
								"Interpolated voltage 2d (%d %d) : %f\n", i, j,
								y);
						seq_tmp.add(y);
					}
					interpSequence.add(interpSequence_tmp);
				}
                        nsp.put(name, interpSequence);
			} else {
				// A type with three or more dependency tokens is logged as an error, and nothing
				// is put into the namespace for that variable.
				Logger.logger.error("This type (%s) doesn't support yet.",
						type);
			}
		}
	}

	public Map<String, List<String>> getDependentVars(String cfgFile)
			throws FileNotFoundException, IOException {
		Properties config = new Properties();
		InputStream is = InputStreamFactory.getDefault().getInputStream(
				new File(cfgFile));
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		config.load(br);

		Map<String, List<String>> mapConfig = new HashMap<>();
		Set<String> configNames = config.stringPropertyNames();

		for (String name : configNames) {
			// Values are split on each single whitespace character, so two adjacent spaces produce
			// an empty token that still counts toward the list size used to choose the shape.
			String tmp[] = config.getProperty(name).split("\\s");
			List<String> strList = new ArrayList<>();
			for (int i = 0; i < tmp.length; i++) {
				strList.add(tmp[i].toLowerCase());
			}
			mapConfig.put(name, strList);
		}

		return mapConfig;
	}

	/**
	 * Computes the straight line y1 + (y2 - y1) * (x0 - x1) / (x2 - x1), rounding only the ratio,
	 * to SCALE_NUMBER places with HALF_EVEN. For x1=1.0, y1=2, x2=2.0, y2=4 and x0=1.5, the ratio
	 * is 0.500000000 and the result is 3.000000000. If x1 equals x2 the divisor is zero and divide
	 * throws ArithmeticException.
	 */
	public BigDecimal linearInterp(BigDecimal x1, BigDecimal y1, BigDecimal x2,
			BigDecimal y2, BigDecimal x0) {
		BigDecimal x21 = x2.subtract(x1);
		BigDecimal x01 = x0.subtract(x1);
		BigDecimal y21 = y2.subtract(y1);
		BigDecimal f1 = x01.divide(x21, SCALE_NUMBER, RoundingMode.HALF_EVEN);
		BigDecimal f2 = y21.multiply(f1);
		return y1.add(f2);
	}
}
