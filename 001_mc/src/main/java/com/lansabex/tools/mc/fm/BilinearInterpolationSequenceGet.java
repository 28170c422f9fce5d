package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.interpolation.BilinearInterp;
import com.lansabex.tools.mc.util.interpolation.InterpOutput;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Returns the value sequence of an interpolated variable stored under the
 * given interpolation index. For an independent variable only the first
 * value is returned.
 * 
 */
public class BilinearInterpolationSequenceGet extends AbstractFunction {

    public BilinearInterpolationSequenceGet(Main main, String fName) {
        super(main, fName);
    }

    @Override
    public Object execute(List<TemplateModel> list) throws TemplateModelException {
        if (list.size() != 2) throw new TemplateModelException("The interp_seq_get function require 2 arguments");

        String varName = unwrap(list, FIRST_ARGUMENT, String.class);
        int numHashVar = unwrap(list, SECOND_ARGUMENT, Integer.class);

        Map<Integer, Map<String, InterpOutput>> hashVar = BilinearInterp.hashVar;
        InterpOutput newObj = hashVar.get(numHashVar).get(varName);

//---An independent variable yields only its first value
        List<String> dependList = newObj.getDependList();
        if (dependList.get(0).equals("inde")) {
            return newObj.getValueSequence().get(0);
        } else {
            return newObj.getValueSequence();
        }
    }

}
