package com.lansabex.tools.mc.util;

import java.util.LinkedHashSet;
import java.util.Set;

public final class StringUtils {
    private StringUtils() {
    }

    public static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public static Set<String> split(String regex, String s) {
        Set<String> set = new LinkedHashSet<String>();
        for (String part : s.trim().split(regex)) {
            if (part.length() != 0) {
                set.add(part);
            }
        }
        return set;
    }
}
