package com.lansabex.tools.mc.util;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Extended properties that remember the order in which their keys were loaded.
 */
public class LinkedProperties extends ExtendedProperties {
    private static final long serialVersionUID = 1L;

    private final Set<Object> keyOrder = new LinkedHashSet<Object>();

    @Override
    public synchronized Object put(Object key, Object value) {
        keyOrder.add(key);
        return super.put(key, value);
    }

    public Set<Map.Entry<Object, Object>> propertySet() {
        Set<Map.Entry<Object, Object>> set = new LinkedHashSet<Map.Entry<Object, Object>>();
        for (Object key : keyOrder) {
            set.add(new AbstractMap.SimpleEntry<Object, Object>(key, getProperty((String) key)));
        }
        return set;
    }
}
