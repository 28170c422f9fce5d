/*
 * Returns a Boolean telling whether a HashMap passed from the template holds a key.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.HashMap;
import java.util.List;

public class HashContainsKey extends AbstractFunction {

    public HashContainsKey(Main main, String fName){
        super(main, fName);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
        HashMap hash = unwrap(arguments, 0, HashMap.class);
        if (hash == null) throw new TemplateModelException("Input hash is null");
        Object key = unwrap(arguments, 1, Object.class);
        // The lookup uses equals, so the key types must agree: Integer 1 does not find a Long 1
        // key.
        Object value = hash.containsKey(key);

        return value;
    }

}
