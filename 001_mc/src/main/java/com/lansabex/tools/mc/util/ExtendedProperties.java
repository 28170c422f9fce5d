package com.lansabex.tools.mc.util;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Properties whose values may refer to other keys as ${key}: the key is looked
 * up in these properties first, then in the system properties.
 */
public class ExtendedProperties extends Properties {
    private static final long serialVersionUID = 1L;

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

    @Override
    public String getProperty(String key) {
        String value = super.getProperty(key);
        if (value == null) {
            return null;
        }

        Matcher m = VARIABLE.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String v = getProperty(m.group(1));
            if (v == null) {
                v = System.getProperty(m.group(1), m.group());
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
