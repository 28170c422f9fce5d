/*
 * Stores a key and value into a HashMap passed from the template.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.HashMap;
import java.util.List;

public class HashPut extends AbstractFunction {

    public HashPut(Main main, String fName){
        super(main, fName);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        HashMap hash = unwrap(arguments, 0, HashMap.class);
        if (hash == null) throw new TemplateModelException("Input hash is null");
        Object key = unwrap(arguments, 1, Object.class);
        Object value = unwrap(arguments, 2, Object.class);
        // The map changes in place, so every holder of it sees the entry, and an existing value
        // under an equal key is replaced.
        hash.put(key, value);
        return VOID;
    }

}
