/*
 * Template function that ignores its arguments and returns a new ModifiableSequence on each call,
 * giving templates a sequence they can build up.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.template.ModifiableSequence;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class NewSequence extends AbstractFunction {
    
    public NewSequence(Main main, String fName) {
        super(main, fName);
    }

    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        return new ModifiableSequence();
    }
}
