package com.lansabex.tools.mc.util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * A single part gets no separator; no parts gives "".
     */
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

    /**
     * Trims, drops empty parts and keeps each value once in first-seen order: " a,,b,a " split on
     * "," gives {a, b}.
     */
    public static Set<String> split(String regex, String s) {
        Set<String> set = new LinkedHashSet<String>();
        for (String part : s.trim().split(regex)) {
            if (part.length() != 0) {
                set.add(part);
            }
        }
        return set;
    }

    // a name pattern whose * stands for any text and whose other characters (bus brackets too) stand for themselves
    public static String wildcardToRegex(String pattern) {
        StringBuilder sb = new StringBuilder();
        // Limit -1 keeps a trailing empty part, so a trailing "*" still adds ".*": "A[*]" gives
        // \QA[\E.*\Q]\E.
        String[] parts = pattern.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(".*");
            }
            if (!parts[i].isEmpty()) {
                sb.append(Pattern.quote(parts[i]));
            }
        }
        return sb.toString();
    }
}
