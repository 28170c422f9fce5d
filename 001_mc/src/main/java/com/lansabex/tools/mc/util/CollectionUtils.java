package com.lansabex.tools.mc.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> Set<T> asUnmodifiableSet(T[] array) {
        return Collections.unmodifiableSet(new LinkedHashSet<T>(Arrays.asList(array)));
    }
}
