package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.FileUtils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Take an array of file name and combine them into one output file. The file
 * will be provided to the concatenation in the order in which it is provided as
 * parameter. The function parameters are the result file and a list of files
 * that will be combined. <br/>
 * <p>
 * <div style="background-color: #F6E3CE;padding: 20px;">
 * Template signature is
 * <ul>
 * <li>{@code cat(String outputFile, List inputFiles)} : {@code void}</code></li>
 * </ul>
 * * <p>
 * <div style="background-color: #EFF2FB;margin-left:80px">
 * <p>
 * {@code ${cat("/tmp/output.txt", "/etc/hosts", "/etc/fstab")}} will write the concatenation of files <code>/etc/hosts</code>
 * and <code>/etc/fstab</code> in the file <code>${@code output.txt}</code> (if not already existing it will be created)
 * </ul>
 * </div>
 */
public class Cat extends AbstractFunction {

    public Cat(Main main, String fname) {
        super(main, fname);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws Exception {
        if (arguments.size() < 2) {
            throw new TemplateModelException("The Cat function require at least 3 arguments");
        }

        String outputFile = unwrap(arguments, FIRST_ARGUMENT, String.class);
        Object obj = unwrap(arguments, SECOND_ARGUMENT, Object.class);

        final String[] inputs;
        if (obj instanceof String[]) {
            inputs = (String[]) obj;
        } else if (obj instanceof List) {
            inputs = (String[]) ((List) obj).toArray(new String[0]);
        } else {
            int nMax = arguments.size() - 1;
            inputs = new String[nMax];
            for (int i = 0; i < inputs.length; i++) {
                String fileName = unwrap(arguments, SECOND_ARGUMENT + i, String.class);
                inputs[i] = fileName;
            }
        }
        FileUtils.cat(outputFile, inputs);
        return VOID;
    }

}
