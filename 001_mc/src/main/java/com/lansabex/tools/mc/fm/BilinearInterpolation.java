package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.interpolation.BilinearInterp;

import freemarker.template.Configuration;
import freemarker.template.TemplateModel;

import java.math.BigDecimal;
import java.util.List;

/**
 * 
 * <p>
 * This function is a bilinear mapping of the Index variable data set into
 * another data set of Dependent variables.
 * 
 */
public class BilinearInterpolation extends AbstractFunction {

    BilinearInterp bilinearInterp;

    /**
     * This function is a bilinear mapping of the Index variable data set into
     * another data set of Dependent variables.
     * 
     * @param main
     *            Management platform
     * @param fname
     *            Function name
     */
    public BilinearInterpolation(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws Exception {
        String srfFile = unwrap(arguments, FIRST_ARGUMENT, String.class);
        @SuppressWarnings("unchecked")
        List<String> listRC = unwrap(arguments, SECOND_ARGUMENT, List.class);
        @SuppressWarnings("unchecked")
        List<List<List<BigDecimal>>> listValue = unwrap(arguments, THIRD_ARGUMENT, List.class);
        @SuppressWarnings("unchecked")
        List<String> listVdl = unwrap(arguments, FOURTH_ARGUMENT, List.class);
        @SuppressWarnings("unchecked")
        List<String> listSlml = unwrap(arguments, FIFTH_ARGUMENT, List.class);
        String cfgFile = unwrap(arguments, SIXTH_ARGUMENT, String.class);

        int interpW = unwrap(arguments, SEVENTH_ARGUMENT, Integer.class);
        int interpB = unwrap(arguments, EIGHTH_ARGUMENT, Integer.class);
        int interpM = unwrap(arguments, NINTH_ARGUMENT, Integer.class);
        @SuppressWarnings("unchecked")
        List<BigDecimal> listNumS1 = unwrap(arguments, TENTH_ARGUMENT, List.class);
        @SuppressWarnings("unchecked")
        List<BigDecimal> listNumS2 = unwrap(arguments, ELEVENTH_ARGUMENT, List.class);
        @SuppressWarnings("unchecked")
        List<BigDecimal> listNumL = unwrap(arguments, TWELFTH_ARGUMENT, List.class);
        String namespaceVar = unwrap(arguments, THIRTEENTH_ARGUMENT, String.class);
        Boolean boolInterpParam = unwrap(arguments, FOURTEENTH_ARGUMENT, Boolean.class);
        int interpolation_scale_number = unwrap(arguments, FIFTEENTH_ARGUMENT, Integer.class, 9);

        final Configuration cfg = main.getConfiguration();

        if (bilinearInterp == null) {
            bilinearInterp = new BilinearInterp();
        }

//---Check exist or not in template the interp value. If no, generate the interp  
        if (bilinearInterp.hashTemplate.containsKey(srfFile)) {
             bilinearInterp.processTemplate(cfg,namespaceVar,srfFile);
        }
        else {
            bilinearInterp.bilinearInterpolation(srfFile, listRC, listValue, listVdl, listSlml, cfgFile, interpW, interpB, interpM, listNumS1, listNumS2, listNumL,cfg,namespaceVar,boolInterpParam,interpolation_scale_number);
        }
        return VOID;
    }
}
