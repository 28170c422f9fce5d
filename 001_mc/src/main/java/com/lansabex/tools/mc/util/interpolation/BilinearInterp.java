/*
 * Computes bilinear interpolations of tabulated values at one (interpW, interpB) point and
 * publishes the results to FreeMarker templates. Samples arrive either as in-memory lists or as an
 * SRF text file. Both paths group them per variable and per parameter tuple (s1, s2, l, mux) into
 * two-dimensional KD-trees. They then sweep the s1, s2 and l lists chosen by a properties file,
 * giving each variable a flat or nested sequence of results. With boolInterpParam set, each
 * sequence is recomputed by a second interpolation over the grid of parameter indices, which also
 * fills tuples that had no data. processOutputInterpolation stores the results in static maps
 * shared by all instances, builds a template of assign directives and runs it in the current
 * FreeMarker environment; processTemplate replays such a template later.
 */
package com.lansabex.tools.mc.util.interpolation;

import static com.lansabex.tools.mc.logger.Logger.logger;

import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.template.ModifiableSequence;
import com.lansabex.tools.mc.util.knnsearch.KDTree;
import com.lansabex.tools.mc.util.knnsearch.KeyDuplicateException;
import com.lansabex.tools.mc.util.knnsearch.KeySizeException;

import freemarker.core.Environment;
import freemarker.template.Configuration;
import freemarker.template.SimpleSequence;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModelException;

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
import java.util.StringTokenizer;

/**
 * Instances share the static result maps below, so one instance's constructor changes what every
 * other instance sees.
 */
public final class BilinearInterp {
    /**
     * Number of decimal places kept by every division in interp2DFormula, rounded half-even. Only
     * the list-based bilinearInterpolation sets it, so the SRF overload uses the last value set on
     * this instance, or 0 on a new one.
     */
    private int SCALE_NUMBER;
    /**
     * Template built for each srfFile key by processOutputInterpolation and reused by
     * processTemplate; a later run with the same key replaces the entry.
     */
    public Map<String, Template> hashTemplate = new HashMap<String, Template>();
    /**
     * After each cloneHashVar call this holds a single entry: a fresh copy of the result map
     * stored under that number.
     */
    public static Map<Integer, Map<String, InterpOutput>> hashVar;
    /**
     * Every published result map, keyed by the number embedded in its template's interp_seq_get
     * calls; these originals are only read by cloneHashVar, never exposed directly.
     */
    private static Map<Integer, Map<String, InterpOutput>> hashVarTmp;
    /**
     * Maps each srfFile to the number its results were stored under, so processTemplate can find
     * them again.
     */
    private static Map<String, Integer> hashSrfNum;
    /**
     * Next number to hand out; it grows by one per processOutputInterpolation call.
     */
    private static int numHashVar;

    public void setScaleNumber(int number) {
        SCALE_NUMBER = number;
    }

    /**
     * The static maps are replaced and the counter reset here, so a new instance discards every
     * result published earlier and processTemplate can no longer find them.
     */
    public BilinearInterp () {
        this.hashVarTmp = new HashMap<Integer, Map<String, InterpOutput>>();
        this.hashSrfNum = new HashMap<String, Integer> ();
        numHashVar = 0;
    }

    /**
     * Interpolates data passed in memory. listVdl entries are "name type", listSlml entries are
     * "s1 s2 l mux" and listRC entries are "row column". listValue holds, per variable, a list of
     * indices into listSlml followed by one value list per index. listNumS1, listNumS2 and
     * listNumL must each be non-empty, because their first elements are the defaults for
     * parameters that are not swept.
     */
    public void bilinearInterpolation(String srfFile, List<String> listRC, List<List<List<BigDecimal>>> listValue, List<String> listVdl, List<String> listSlml, String cfgFile, int interpW, int interpB, int interpM, List<BigDecimal> listNumS1, List<BigDecimal> listNumS2,
                                      List<BigDecimal> listNumL, Configuration cfg, String namespaceVar, Boolean boolInterpParam, int scale_number) throws Exception {
        InterpPoint2D interpObj;
        String dependence1, dependence2, dependence3;
        long t0, t1, t2, t3;
        setScaleNumber(scale_number);
        // The query point carries (interpW, interpB) both as its search key and as the coordinates
        // the formula weighs; it has no value of its own.
        double [] interpKey = {interpW, interpB};
        interpObj = new InterpPoint2D(interpKey, new BigDecimal(interpW), new BigDecimal(interpB));
        // These three names are the only dependence names that trigger a sweep; they match the
        // lowercased words read from the config file.
        dependence1 = "s1";
        dependence2 = "s2";
        dependence3 = "l";
        t0 = System.currentTimeMillis();
        Map<String, List<String>> mapConfig = getDependentVars (cfgFile);
        logger.debug("Reading data ...");
        Map<String, Map<InterpParam, KDTree<InterpPoint2D>>> interpNameHashMap = getDataInfo(listRC, listValue, listVdl, listSlml);
        t1 = System.currentTimeMillis();
        logger.debug("Read srf file: " + (t1-t0) + " mls");
        logger.debug("Processing interpolation ...");
        Map<String, InterpOutput> interpOutFMHashMap = new HashMap<String, InterpOutput>();
        for (String nametype : interpNameHashMap.keySet()) {
            logger.debug("name_type: %s \n", nametype);
            // The first two whitespace-separated words are the variable name and its type, so an
            // entry with fewer than two words throws ArrayIndexOutOfBoundsException.
            String[] nametypeLst = nametype.split("\\s+");
            String interpName = nametypeLst[0];
            String type = nametypeLst[1];
            List<String> dependList = new ArrayList<String>();
            // A type absent from the config gets the single dependence "inde". That name is not a
            // key of hashListNum, so the variable gets one value computed at the first element of
            // every list.
            if (mapConfig.containsKey(type)) {
                dependList = mapConfig.get(type);
            } else {
                dependList = Arrays.asList("inde");
            }
            // seq is the same object viewed as SimpleSequence, so values added through it land in
            // interpSequence.
            ModifiableSequence interpSequence = new ModifiableSequence();
            SimpleSequence seq = (SimpleSequence) interpSequence;
            // hashNumStart holds the current s1, s2 and l; only the swept entries are overwritten,
            // and the rest stay at their list's first element.
            Map<String, List<BigDecimal>> hashListNum = new HashMap<String, List<BigDecimal>>();
            hashListNum.put(dependence1, listNumS1);
            hashListNum.put(dependence2, listNumS2);
            hashListNum.put(dependence3, listNumL);
            Map<String, BigDecimal> hashNumStart = new HashMap<String, BigDecimal>();
            hashNumStart.put(dependence1, listNumS1.get(0));
            hashNumStart.put(dependence2, listNumS2.get(0));
            hashNumStart.put(dependence3, listNumL.get(0));
            // Collects the results whose parameter tuple had data, keyed by grid index (i, 0) or
            // (i, j); its points use the parameter values as coordinates.
            KDTree<InterpPoint2D> kdParamTree = new KDTree<InterpPoint2D>(2);
            // Get hashMap param info
            Map<InterpParam, KDTree<InterpPoint2D>> interpParamHashMap = interpNameHashMap.get(nametype);
            if (dependList.size() == 1) {
                String depend = dependList.get(0);
                // One swept parameter gives a flat sequence with one value per list element. For
                // example, s2 swept over [1, 2, 3] with s1 and l fixed at their first elements
                // gives three values.
                if (hashListNum.containsKey(depend)) {
                    for (int i = 0; i < (hashListNum.get(depend)).size(); i++) {
                        hashNumStart.put(depend, (hashListNum.get(depend)).get(i));
                        InterpValue interpValue = getInterpValue(hashNumStart.get(dependence1), hashNumStart.get(dependence2), hashNumStart.get(dependence3),
                                                                 interpM, interpObj, interpParamHashMap, interpName, boolInterpParam);
                        // Only successful lookups are stored, so missing tuples become gaps that
                        // calcInterp1DParam later bridges from their neighbours.
                        if ((boolInterpParam)
                                && (interpValue.flag)) {
                            double [] key1 = {i, 0};
                            kdParamTree.insert(key1, new InterpPoint2D(key1, (hashListNum.get(depend)).get(i), new BigDecimal("0"), interpValue.value));
                        }
                        // The value is added whether or not the lookup succeeded, so a missing
                        // tuple still occupies its index with 0 and the sequence length matches
                        // the swept list.
                        seq.add(interpValue.value);
                    }
                    if ((boolInterpParam)
                            && (!kdParamTree.isEmpty())) {
                        logger.debug("[%s]: starting to interpolate the value of parameter [%s] ...", interpName, depend);
                        List<BigDecimal> listTmp = hashListNum.get(depend);
                        // Replaces the whole sequence, including entries that were found directly,
                        // with values interpolated along the parameter axis.
                        interpSequence = calcInterp1DParam(listTmp, kdParamTree);
                    }
                } else {
                    // A dependence name other than s1, s2 or l gives one value at the default
                    // parameters.
                    InterpValue interpValue = getInterpValue(hashNumStart.get(dependence1), hashNumStart.get(dependence2), hashNumStart.get(dependence3),
                                                             interpM, interpObj, interpParamHashMap, interpName, boolInterpParam);
                    seq.add(interpValue.value);
                }
                interpOutFMHashMap.put(interpName, new InterpOutput(dependList, interpSequence));
            } else if (dependList.size() == 2) {
                String depend1 = dependList.get(0);
                String depend2 = dependList.get(1);
                for (int i = 0; i < hashListNum.get(depend1).size(); i++) {
                    hashNumStart.put(depend1, (hashListNum.get(depend1)).get(i));
                    ModifiableSequence interpSequence_tmp = new ModifiableSequence();
                    SimpleSequence seq_tmp = (SimpleSequence) interpSequence_tmp;
                    for (int j = 0; j < hashListNum.get(depend2).size(); j++) {
                        hashNumStart.put(depend2, (hashListNum.get(depend2)).get(j));
                        InterpValue interpValue = getInterpValue(hashNumStart.get(dependence1), hashNumStart.get(dependence2), hashNumStart.get(dependence3),
                                                                 interpM, interpObj, interpParamHashMap, interpName, boolInterpParam);
                        if ((boolInterpParam)
                                && (interpValue.flag)) {
                            // Grid indices form the tree key, so neighbour search works on a
                            // regular lattice, while the stored parameter values are what
                            // interp2DFormula weighs.
                            double [] key1 = {i,j};
                            kdParamTree.insert(key1, new InterpPoint2D(key1, (hashListNum.get(depend1)).get(i), hashListNum.get(depend2).get(j), interpValue.value));
                        }
                        seq_tmp.add(interpValue.value);
                    }
                    // Each inner sequence is appended once its row is complete, so the outer
                    // length equals the size of the first list.
                    interpSequence.add(interpSequence_tmp);
                }
                if ((boolInterpParam)
                        && (!kdParamTree.isEmpty())) {
                    logger.debug("[%s]: starting to interpolate the value of parameters [%s, %s] ...", interpName, depend1, depend2);
                    List<BigDecimal> listTmp1 = hashListNum.get(depend1);
                    List<BigDecimal> listTmp2 = hashListNum.get(depend2);
                    // The recomputed nested sequence keeps the same i by j shape as the one it
                    // replaces.
                    interpSequence = calcInterp2DParam(listTmp1, listTmp2, kdParamTree);
                }
                interpOutFMHashMap.put(interpName, new InterpOutput(dependList, interpSequence));
            } else {
                // Variables with zero or more than two dependences are logged and left out of the
                // output.
                logger.error("Size of dependences of type %s is %d. Not support.", type, dependList.size());
            }
        }
        t2 = System.currentTimeMillis();
        logger.debug("Interpolation: " + (t2-t1) + " mls");
        logger.debug("Total variables: " + interpOutFMHashMap.size());
        processOutputInterpolation(cfg, interpOutFMHashMap, namespaceVar, srfFile);
        t3 = System.currentTimeMillis();
        logger.debug("Process output: " + (t3-t2) + " mls");
        logger.debug("Time interpolation: " + (t3-t0) + " mls");
    }

    /**
     * Runs the same sweep as the list-based overload, but samples come from an SRF file parsed by
     * SRF and SRFRow and grouped by value name. It does not set SCALE_NUMBER.
     */
    public void bilinearInterpolation(String srfFile, String cfgFile, int interpW, int interpB, int interpM, List<BigDecimal> listNumS1, List<BigDecimal> listNumS2,
                                      List<BigDecimal> listNumL, Configuration cfg, String namespaceVar, Boolean boolInterpParam) throws FileNotFoundException, IOException, TemplateException, KeySizeException, KeyDuplicateException {
        SRF srf;
        InterpPoint2D interpObj;
        String dependence1, dependence2, dependence3;
        long t0, t1, t2, t3;
        double [] interpKey = {interpW, interpB};
        interpObj = new InterpPoint2D(interpKey, new BigDecimal(interpW), new BigDecimal(interpB));
        dependence1 = "s1";
        dependence2 = "s2";
        dependence3 = "l";
        t0 = System.currentTimeMillis();
        Map<String, List<String>> mapConfig = getDependentVars (cfgFile);
        logger.debug("Reading " + srfFile + " ...");
        srf = new SRF(new File(srfFile));
        t1 = System.currentTimeMillis();
        logger.debug("Read srf file: " + (t1-t0) + " mls");
        logger.debug("Processing interpolation ...");
        Map<String, InterpOutput> interpOutFMHashMap = new HashMap<String, InterpOutput>();
        for (String interpName : srf.data.keySet()) {
            logger.debug("The interpName:" + interpName);
            List<SRFRow> srfListRow = srf.data.get(interpName);
            Map<InterpParam, KDTree<InterpPoint2D>> interpParamHashMap = new HashMap<InterpParam, KDTree<InterpPoint2D>>();
            for (int i = 0; i < srfListRow.size(); ++i) {
                SRFRow srfLine = srfListRow.get(i);
                String s1 = srfLine.get("s1");
                String s2 = srfLine.get("s2");
                String l = srfLine.get("l");
                // Integer.valueOf throws NumberFormatException if mux, column or row is not an
                // integer, which aborts the whole call.
                int m = Integer.valueOf(srfLine.get("mux"));
                InterpParam interpParamObj = new InterpParam(new BigDecimal(s1), new BigDecimal(s2), new BigDecimal(l), m);
                String col = srfLine.get("column");
                String row = srfLine.get("row");
                String val = srfLine.get("value");
                int w = Integer.valueOf(col);
                int b = Integer.valueOf(row);
                // Here the key is (column, row), while getDataInfo builds (row, column) from
                // listRC.
                double [] key = {w,b};
                BigDecimal x = new BigDecimal(col);
                BigDecimal y = new BigDecimal(row);
                BigDecimal value = new BigDecimal(val);
                InterpPoint2D interpPointObj = new InterpPoint2D(key, x, y, value);
                // Samples sharing a parameter tuple share one tree, so each tree holds the 2D grid
                // for one (s1, s2, l, mux) combination.
                KDTree<InterpPoint2D> kdTree = interpParamHashMap.get(interpParamObj);
                if (kdTree == null) {
                    kdTree = new KDTree<InterpPoint2D>(2);
                    interpParamHashMap.put(interpParamObj, kdTree);
                }
                try {
                    kdTree.insert(key, interpPointObj);
                } catch (KeyDuplicateException e) {
                    logger.warn("Duplicated SRF line: %s\t%s\t%s\t%s\t%s\tMF\t%s\tR\t%s\tC\t%s", interpName, s1, s2, l, val, m, w, b);
                }
            }
            // The type comes from the variable's first row only; a different type on later rows
            // does not affect the dependence choice.
            String type = srfListRow.get(0).get("type");
            List<String> dependList = new ArrayList<String>();
            if (mapConfig.containsKey(type)) {
                dependList = mapConfig.get(type);
            } else {
                dependList = Arrays.asList("inde");
            }
            ModifiableSequence interpSequence = new ModifiableSequence();
            SimpleSequence seq = (SimpleSequence) interpSequence;
            Map<String, List<BigDecimal>> hashListNum = new HashMap<String, List<BigDecimal>>();
            hashListNum.put(dependence1, listNumS1);
            hashListNum.put(dependence2, listNumS2);
            hashListNum.put(dependence3, listNumL);
            Map<String, BigDecimal> hashNumStart = new HashMap<String, BigDecimal>();
            hashNumStart.put(dependence1, listNumS1.get(0));
            hashNumStart.put(dependence2, listNumS2.get(0));
            hashNumStart.put(dependence3, listNumL.get(0));
            KDTree<InterpPoint2D> kdParamTree = new KDTree<InterpPoint2D>(2);
            if (dependList.size() == 1) {
                String depend = dependList.get(0);
                if (hashListNum.containsKey(depend)) {
                    for (int i = 0; i < (hashListNum.get(depend)).size(); i++) {
                        hashNumStart.put(depend, (hashListNum.get(depend)).get(i));
                        InterpValue interpValue = getInterpValue(hashNumStart.get(dependence1), hashNumStart.get(dependence2), hashNumStart.get(dependence3),
                                                                 interpM, interpObj, interpParamHashMap, interpName, boolInterpParam);
                        if ((boolInterpParam)
                                && (interpValue.flag)) {
                            double [] key = {i, 0};
                            kdParamTree.insert(key, new InterpPoint2D(key, (hashListNum.get(depend)).get(i), new BigDecimal("0"), interpValue.value));
                        }
                        seq.add(interpValue.value);
                    }
                    if ((boolInterpParam)
                            && (!kdParamTree.isEmpty())) {
                        logger.debug("[%s]: starting to interpolate the value of parameter [%s] ...", interpName, depend);
                        List<BigDecimal> listTmp = hashListNum.get(depend);
                        interpSequence = calcInterp1DParam(listTmp, kdParamTree);
                    }
                } else {
                    InterpValue interpValue = getInterpValue(hashNumStart.get(dependence1), hashNumStart.get(dependence2), hashNumStart.get(dependence3),
                                                             interpM, interpObj, interpParamHashMap, interpName, boolInterpParam);
                    seq.add(interpValue.value);
                }
                interpOutFMHashMap.put(interpName, new InterpOutput(dependList, interpSequence));
            } else if (dependList.size() == 2) {
                String depend1 = dependList.get(0);
                String depend2 = dependList.get(1);
                for (int i = 0; i < hashListNum.get(depend1).size(); i++) {
                    hashNumStart.put(depend1, (hashListNum.get(depend1)).get(i));
                    ModifiableSequence interpSequence_tmp = new ModifiableSequence();
                    SimpleSequence seq_tmp = (SimpleSequence) interpSequence_tmp;
                    for (int j = 0; j < hashListNum.get(depend2).size(); j++) {
                        hashNumStart.put(depend2, (hashListNum.get(depend2)).get(j));
                        InterpValue interpValue = getInterpValue(hashNumStart.get(dependence1), hashNumStart.get(dependence2), hashNumStart.get(dependence3),
                                                                 interpM, interpObj, interpParamHashMap, interpName, boolInterpParam);
                        if ((boolInterpParam)
                                && (interpValue.flag)) {
                            double [] key = {i,j};
                            kdParamTree.insert(key, new InterpPoint2D(key, (hashListNum.get(depend1)).get(i), (hashListNum.get(depend2)).get(j), interpValue.value));
                        }
                        seq_tmp.add(interpValue.value);
                    }
                    interpSequence.add(interpSequence_tmp);
                }
                if ((boolInterpParam)
                        && (!kdParamTree.isEmpty())) {
                    logger.debug("[%s]: starting to interpolate the value of parameters [%s, %s] ...", interpName, depend1, depend2);
                    List<BigDecimal> listTmp1 = hashListNum.get(depend1);
                    List<BigDecimal> listTmp2 = hashListNum.get(depend2);
                    interpSequence = calcInterp2DParam(listTmp1, listTmp2, kdParamTree);
                }
                interpOutFMHashMap.put(interpName, new InterpOutput(dependList, interpSequence));
            } else {
                logger.error("Size of dependences of type %s is %i. Not support.", type, dependList.size());
            }
        }
        t2 = System.currentTimeMillis();
        logger.debug("Interpolation: " + (t2-t1) + " mls");
        logger.debug("Total variables: " + interpOutFMHashMap.size());
        processOutputInterpolation(cfg, interpOutFMHashMap, namespaceVar, srfFile);
        t3 = System.currentTimeMillis();
        logger.debug("Process output: " + (t3-t2) + " mls");
        logger.debug("Time interpolation: " + (t3-t0) + " mls");
    }

    /**
     * Looks up the tree for the exact (s1, s2, l, mux) tuple through InterpParam's equals and
     * hashCode, then interpolates at interpObj within it. A missing tuple returns flag false with
     * value 0. The error is logged only when boolInterpParam is off, because otherwise the gap is
     * filled afterwards.
     */
    public InterpValue getInterpValue(BigDecimal interpS1, BigDecimal interpS2, BigDecimal interpL, int interpM,
                                      InterpPoint2D interpObj, Map<InterpParam, KDTree<InterpPoint2D>> interpParamHashMap, String interpName, Boolean boolInterpParam) throws KeySizeException, KeyDuplicateException {
        InterpParam interpParamObj = new InterpParam(interpS1, interpS2, interpL, interpM);
        KDTree<InterpPoint2D> kdTree = interpParamHashMap.get(interpParamObj);
        if (kdTree != null) {
            InterpValue interpValue = calcInterp2DValue(interpObj, kdTree);
            logger.debug("The interpolated value:" + interpValue.value);
            return interpValue;
        } else {
            if (!boolInterpParam) {
                logger.error("[%s]: these parameters (S1 = %f, S2 = %f, L = %f, MF = %d) are NOT exist in SRF file. \nYou should check the list parameters value S1, S2 and L.", interpName, interpS1, interpS2, interpL, interpM);
            }
            return new InterpValue (false, new BigDecimal("0"));
        }
    }

    /**
     * Reads a properties file that maps each type name to its dependence names. Each value is
     * split on single whitespace characters and lowercased, so "T1 = S1 L" gives T1 -> [s1, l].
     * Keys keep their case, so type names must match exactly.
     */
    public Map<String, List<String>> getDependentVars (String cfgFile) throws FileNotFoundException, IOException {
        Properties config = new Properties ();
        InputStream is = InputStreamFactory.getDefault().getInputStream(new File(cfgFile));
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        config.load(br);
        Map<String, List<String>> mapConfig = new HashMap<String, List<String>>();
        Set<String> configNames = config.stringPropertyNames();
        String[] tmp;
        for (String name : configNames) {
            tmp = config.getProperty(name).split("\\s");
            List<String> strList = new ArrayList<String>();
            for (int i = 0; i < tmp.length; i++) {
                strList.add( tmp[i].toLowerCase());
            }
            mapConfig.put(name, strList);
        }
        return mapConfig;
    }

    /**
     * Generates a template whose body assigns each variable to interp_seq_get(name, N), N being
     * the number its results are stored under. For example, variables a and b with N = 3 give
     * [#assign a = interp_seq_get("a", 3)/] and the same for b, wrapped in [#compress].
     */
    public void processOutputInterpolation (Configuration cfg, Map<String, InterpOutput> interpOutFMHashMap, String namespaceVar, String srfFile) throws IOException, TemplateException {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[#compress]\n");
        for (String varName : interpOutFMHashMap.keySet()) {
            stringBuilder.append("[#assign " + varName + " = interp_seq_get(\"" + varName + "\", " + numHashVar + ")/]\n");
        }
        stringBuilder.append("[/#compress]");
        String result = stringBuilder.toString();
        Template template = new Template(srfFile, new StringReader(result), cfg);
        hashTemplate.put(srfFile, template);
        // Results are stored before cloneHashVar because it reads them back from hashVarTmp by
        // number. The post-increment copies number N and leaves N + 1 for the next call.
        hashSrfNum.put(srfFile, numHashVar);
        hashVarTmp.put(numHashVar, interpOutFMHashMap);
        cloneHashVar(numHashVar++);
        // A non-empty namespace imports the template as a library under that name; an empty one
        // includes it, so the assignments land in the current namespace.
        // Environment.getCurrentEnvironment needs this to run during template processing on the
        // same thread.
        if (!namespaceVar.equals("")) {
            Environment.getCurrentEnvironment().importLib(template, namespaceVar);
        } else {
            Environment.getCurrentEnvironment().include(template);
        }
    }

    /**
     * Re-runs the template built earlier by processOutputInterpolation for the same srfFile, first
     * refreshing hashVar with a copy of its stored results. It does no interpolation itself, so
     * such a call must have come first on the shared static state.
     */
    public void processTemplate (Configuration cfg, String namespaceVar, String srfFile) throws IOException, TemplateException {
        Template template = hashTemplate.get(srfFile);
        cloneHashVar(hashSrfNum.get(srfFile));
        if (!(namespaceVar.equals(""))) {
            Environment.getCurrentEnvironment().importLib(template, namespaceVar);
        } else {
            Environment.getCurrentEnvironment().include(template);
        }
    }

    /**
     * Rebuilds hashVar to hold only entry num. Each result sequence, and any nested sequence one
     * level deep, is copied into a new ModifiableSequence that shares the element values, so
     * altering the copies leaves hashVarTmp intact for later replays.
     */
    private static void cloneHashVar(int num) throws TemplateModelException {
        hashVar = new HashMap<Integer, Map<String, InterpOutput>>();
        Map<String,  InterpOutput> interpOutFMHashMap = hashVarTmp.get(num);
        Map<String, InterpOutput> interpOutFMHashMap1 = new HashMap<String, InterpOutput>();
        for (String varName : interpOutFMHashMap.keySet()){
            InterpOutput interpOut = interpOutFMHashMap.get(varName);
            ModifiableSequence valueSequence = interpOut.getValueSequence();
            ModifiableSequence retSequence = new ModifiableSequence();
            for (int i = 0; i < valueSequence.size(); i++) {
                // Only an element whose class is exactly ModifiableSequence is copied as a nested
                // row, which matches the single level of nesting the two-dependence sweep
                // produces.
                if (valueSequence.get(i).getClass().equals(ModifiableSequence.class)) {
                    ModifiableSequence innerSequence = (ModifiableSequence) valueSequence.get(i);
                    ModifiableSequence retInner = new ModifiableSequence();
                    for (int j = 0; j < innerSequence.size(); j++) {
                        retInner.add(innerSequence.get(j));
                    }
                    retSequence.add(retInner);
                }   
                else {
                    retSequence.add(valueSequence.get(i));
                }
            }
            interpOutFMHashMap1.put(varName, new InterpOutput(interpOut.getDependList(), retSequence));
        }
        hashVar.put(num, interpOutFMHashMap1);
    }

    /**
     * Groups the non-empty lines of a file by value name, keeping file order within each group.
     */
    private static class SRF {
        Map<String, List<SRFRow>> data = new HashMap<String, List<SRFRow>>();
        public SRF(File file)
                throws IOException {
            InputStream is = InputStreamFactory.getDefault().getInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = br.readLine()) != null) {
                if (line.equals("")) continue;

                SRFRow srfrow = new SRFRow(line);

                List<SRFRow> list = data.get(srfrow.get("valuename"));
                if (list == null) {
                    list = new ArrayList<SRFRow>();
                    data.put(srfrow.get("valuename"), list);
                }
                list.add(srfrow);
            }
        }
        int cmp(String n1, String n2) {
            return Integer.valueOf(n1).compareTo(Integer.valueOf(n2));
        }
    }

    /**
     * Parses one whitespace-separated SRF line by position. Token 4 is the value name, tokens 5 to
     * 8 are s1, s2, l and the value, 13 the type, 15 the mux, 17 the row and 19 the column; the
     * others are skipped. A line with fewer than 20 tokens throws NoSuchElementException.
     */
    private static class SRFRow {
        private Map<String, String> map = new HashMap<String, String>();
        public SRFRow(String line) {
            StringTokenizer st = new StringTokenizer(line);
            st.nextToken();
            st.nextToken();
            st.nextToken();
            st.nextToken();
            map.put("valuename", st.nextToken()); // value name
            map.put("s1", st.nextToken()); // s1 value
            map.put("s2", st.nextToken()); // s2 value
            map.put("l", st.nextToken()); // l value
            map.put("value", st.nextToken()); // value
            st.nextToken();
            st.nextToken();
            st.nextToken();
            st.nextToken();
            map.put("type", st.nextToken()); // type
            st.nextToken();
            map.put("mux", st.nextToken()); // mux
            st.nextToken(); // R
            map.put("row", st.nextToken()); //row
            st.nextToken(); // C
            map.put("column", st.nextToken()); // column
        }

        public String get(String name) {
            return map.get(name);
        }
    }

    /**
     * Result of one lookup: flag is true only when a value was actually interpolated. Otherwise
     * value is zero, and that zero still goes into the output sequence.
     */
    private static class InterpValue {
        Boolean flag;
        BigDecimal value;

        public InterpValue(Boolean flag, BigDecimal value) {
            this.flag = flag;
            this.value = value;
        }
    }

    /**
     * Builds, per "name type" entry, a map from parameter tuple to a 2D tree of its samples. For
     * example, listVdl ["v t"], listSlml ["1 2 3 0"], listRC ["0 0", "0 1"] and listValue [[[0],
     * [5.1, 5.2]]] give one tree for (1, 2, 3, 0), with 5.1 at (0, 0) and 5.2 at (0, 1).
     */
    private Map<String, Map<InterpParam, KDTree<InterpPoint2D>>> getDataInfo(List<String> listRC, List<List<List<BigDecimal>>> listValue, List<String> listVdl, List<String> listSlml) throws Exception {
        if (listValue.size() != listVdl.size()) {
            throw new Exception("List value and list variable are not same size. Please re-check data.\nsize of list value: " + listValue.size() + ", size of list variable: "+ listVdl.size());
        }
        double [] key;
        String[] paramLst, rcLst;
        String s1, s2, l, row, col;
        BigDecimal value;
        Map<String, Map<InterpParam, KDTree<InterpPoint2D>>> interpNameHashMap = new HashMap<String, Map<InterpParam, KDTree<InterpPoint2D>>>();
        int nameIndex = 0;
        for (String nametype : listVdl) {
            Map<InterpParam, KDTree<InterpPoint2D>> interpParamHashMap = new HashMap<InterpParam, KDTree<InterpPoint2D>>();
            List<List<BigDecimal>> srf = listValue.get(nameIndex);
            List<BigDecimal> paramIndexLst = srf.get(0);
            for (int i = 0; i < paramIndexLst.size(); i++) {
                // intValueExact throws ArithmeticException if an index has a fractional part or
                // does not fit an int.
                int paramIndex = paramIndexLst.get(i).intValueExact();
                String paramStr = listSlml.get(paramIndex);
                paramLst = paramStr.split("\\s+");
                s1 = paramLst[0];
                s2 = paramLst[1];
                l = paramLst[2];
                int m = Integer.valueOf(paramLst[3]);
                InterpParam interpParamObj = new InterpParam(new BigDecimal(s1), new BigDecimal(s2), new BigDecimal(l), m);
                // Each value list must be no longer than listRC, since position j reads
                // listRC.get(j).
                List<BigDecimal> valueLst = srf.get(i+1);
                for (int j = 0; j < valueLst.size(); j++) {
                    value = valueLst.get(j);
                    rcLst = listRC.get(j).split("\\s+");
                    row = rcLst[0];
                    col = rcLst[1];
                    int w = Integer.valueOf(row);
                    int b = Integer.valueOf(col);
                    key = new double [] {w,b};
                    BigDecimal x = new BigDecimal(row);
                    BigDecimal y = new BigDecimal(col);
                    InterpPoint2D interpPointObj = new InterpPoint2D(key, x, y, value);
                    KDTree<InterpPoint2D> kdTree = interpParamHashMap.get(interpParamObj);
                    if (kdTree == null) {
                        kdTree = new KDTree<InterpPoint2D>(2);
                        interpParamHashMap.put(interpParamObj, kdTree);
                    }
                    try {
                        kdTree.insert(key, interpPointObj);
                    } catch (KeyDuplicateException e) {
                        logger.warn("Duplicated SRF line: %s\t%s\t%s\t%s\t%s\tMF\t%s\tR\t%s\tC\t%s", nametype, s1, s2, l, value, m, w, b);
                    }
                }
            }
            // When the same name and type appear twice in listVdl, only the first map is kept and
            // the second entry's samples are dropped.
            Map<InterpParam, KDTree<InterpPoint2D>> hashMap = interpNameHashMap.get(nametype);
            if (hashMap == null) {
                interpNameHashMap.put(nametype, interpParamHashMap);
            }
            nameIndex += 1;
        }
        return interpNameHashMap;
    }

    /**
     * Takes two diagonal neighbours p11 and p22 of the query key, then looks up the other two
     * corners of their rectangle by exact key; all four must exist for a bilinear value. Fewer
     * than two neighbours, or a missing corner, logs an error and returns flag false with 0.
     */
    public InterpValue calcInterp2DValue(InterpPoint2D interpObj, KDTree<InterpPoint2D> kdTree) throws KeySizeException, KeyDuplicateException {
        double [] key1, key2, p1, p2;
        BigDecimal value;
        List<InterpPoint2D> nbrs = kdTree.nearestLowerUpper(interpObj.getKey());
        if (nbrs.size() < 2) {
            // The nodes nearest the extreme corners are looked up only to report the data range in
            // the message.
            double [] keyMin = {Integer.MIN_VALUE, Integer.MIN_VALUE};
            InterpPoint2D nodeMin = kdTree.nearest(keyMin);
            double [] keyMax = {Integer.MAX_VALUE, Integer.MAX_VALUE};
            InterpPoint2D nodeMax = kdTree.nearest(keyMax);
            logger.error("A given point is out of the interpolation area ((%f %f) (%f %f)). Please check the given point (%f %f)", nodeMin.getX(), nodeMin.getY(),
                         nodeMax.getX(), nodeMax.getY(), interpObj.getX(), interpObj.getY());
            return new InterpValue(false, new BigDecimal("0"));
        }
        InterpPoint2D p11 = nbrs.get(0);
        InterpPoint2D p22 = nbrs.get(1);
        if ((p11.getX() == p22.getX()) && (p11.getY() == p22.getY())) {
            value = p11.getValue();
            return new InterpValue(true, value);
        }
        key1 = p11.getKey();
        key2 = p22.getKey();
        // p1 takes p11's x key and p22's y key, and p2 the reverse. For example, p11 at (0, 0) and
        // p22 at (2, 4) give p1 = (0, 4) and p2 = (2, 0).
        p1 = new double [] {key1[0], key2[1]};
        p2 = new double [] {key2[0], key1[1]};
        // p11---p2
        // p1----p22
        InterpPoint2D p12 = kdTree.search(p1);
        InterpPoint2D p21 = kdTree.search(p2);
        // Search is by exact key, so a corner missing from the sample grid fails the whole point
        // rather than falling back to a nearer sample.
        if ((p12 != null) && (p21 != null)) {
            return new InterpValue(true, interp2DFormula(interpObj, p11, p12, p21, p22));
        } else {
            logger.error("There is NOT enough points to interpolate. We already have 2 data points p11: (%f %f) & p22: (%f %f). Please check 2 ones left, p12: (%f %f), p21: (%f %f)",
                         p11.getX(), p11.getY(), p22.getX(), p22.getY(), p11.getX(), p22.getY(), p22.getX(), p11.getY());
            return new InterpValue(false, new BigDecimal("0"));
        }
    }

    /**
     * Interpolates every index of a single swept parameter from the tree of successful results.
     * The query key is (i, 0) for neighbour search and the coordinates are (parameter value, 0),
     * so all points share y and interp2DFormula takes its linear-in-x branch. For example, results
     * 10 at s = 1.0 (index 0) and 30 at s = 3.0 (index 2) give (10 * 1 + 30 * 1) / 2 = 20 at s =
     * 2.0 when those two are the neighbours found.
     */
    public ModifiableSequence calcInterp1DParam(List<BigDecimal> listParams, KDTree<InterpPoint2D> kdTree) throws KeySizeException, KeyDuplicateException {
        ModifiableSequence sequence1D = new ModifiableSequence();
        SimpleSequence seq = (SimpleSequence)sequence1D;
        for(int i = 0; i < listParams.size(); i++) {
            double [] key = {i, 0};
            InterpPoint2D interpObj = new InterpPoint2D(key, listParams.get(i), new BigDecimal("0"));
            InterpValue interpValue = calcInterp2DValue(interpObj, kdTree);
            logger.debug("The interpolated value:" + interpValue.value);
            seq.add(interpValue.value);
        }
        return sequence1D;
    }

    /**
     * Does the same for two swept parameters: the query at grid index (i, j) is weighted by
     * (listParams1[i], listParams2[j]), and the result keeps the i by j nesting of the sweep.
     */
    public ModifiableSequence calcInterp2DParam (List<BigDecimal> listParams1, List<BigDecimal> listParams2, KDTree<InterpPoint2D> kdTree) throws KeySizeException, KeyDuplicateException {
        ModifiableSequence sequence2D = new ModifiableSequence();
        SimpleSequence seq = (SimpleSequence)sequence2D;
        for(int i = 0; i < listParams1.size(); i++) {
            ModifiableSequence sequence2D_tmp = new ModifiableSequence();
            SimpleSequence seq_tmp = (SimpleSequence)sequence2D_tmp;
            for (int j = 0; j < listParams2.size(); j++) {
                InterpValue interpValue;
                double [] key = {i, j};
                InterpPoint2D interpObj = new InterpPoint2D(key, listParams1.get(i), listParams2.get(j));
                interpValue = calcInterp2DValue(interpObj, kdTree);
                logger.debug("The interpolated value:" + interpValue.value);
                seq_tmp.add(interpValue.value);
            }
            seq.add(sequence2D_tmp);
        }
        return sequence2D;
    }

    /**
     * Bilinear interpolation in BigDecimal between corners (x1, y1) from obj11 and (x2, y2) from
     * obj22, with obj12 at (x1, y2) and obj21 at (x2, y1) as calcInterp2DValue supplies them. Each
     * corner is weighted by the area of the opposite sub-rectangle, and the sum is divided by the
     * whole area to SCALE_NUMBER places, half-even.
     */
    public BigDecimal interp2DFormula (InterpPoint2D obj, InterpPoint2D obj11, InterpPoint2D obj12, InterpPoint2D obj21, InterpPoint2D obj22) {
        BigDecimal fxy, value11, value12, value21, value22;
        value11 = obj11.getValue();
        value12 = obj12.getValue();
        value21 = obj21.getValue();
        value22 = obj22.getValue();
        BigDecimal x0, y0, x1, x2, y1, y2;
        x0 = obj.getX();
        y0 = obj.getY();
        x1 = obj11.getX();
        x2 = obj22.getX();
        y1 = obj11.getY();
        y2 = obj22.getY();
        BigDecimal x21, y21, x20, x01, y20, y01;
        x21 = x2.subtract(x1);
        y21 = y2.subtract(y1);
        x20 = x2.subtract(x0);
        x01 = x0.subtract(x1);
        y20 = y2.subtract(y0);
        y01 = y0.subtract(y1);
        // When both corners share x, the rectangle collapses to a vertical segment, so only obj11
        // and obj22 are blended along y; this keeps the general formula from dividing by a zero
        // width. For example, y1 = 0, y2 = 10, y0 = 4 and values 1 and 6 give (1 * 6 + 6 * 4) / 10
        // = 3.
        if (x1.compareTo(x2) == 0) {
            BigDecimal fy11;
            BigDecimal fy22;
            BigDecimal fy;
            fy11 = value11.multiply(y20);
            fy22 = value22.multiply(y01);
            fy = fy11.add(fy22);
            return fy.divide(y21, SCALE_NUMBER, RoundingMode.HALF_EVEN);
        } else if (y1.compareTo(y2) == 0) {
            BigDecimal fx11;
            BigDecimal fx22;
            BigDecimal fx;
            fx11 = value11.multiply(x20);
            fx22 = value22.multiply(x01);
            fx = fx11.add(fx22);
            return fx.divide(x21, SCALE_NUMBER, RoundingMode.HALF_EVEN);
        } else {
            BigDecimal fxy11, fxy21, fxy12, fxy22;
            fxy11 = value11.multiply(x20).multiply(y20);
            fxy21 = value21.multiply(x01).multiply(y20);
            fxy12 = value12.multiply(x20).multiply(y01);
            fxy22 = value22.multiply(x01).multiply(y01);
            fxy = fxy11.add(fxy21).add(fxy12).add(fxy22);
            return fxy.divide(x21.multiply(y21), SCALE_NUMBER, RoundingMode.HALF_EVEN);
        }
    }
}
