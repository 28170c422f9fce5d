/*
 * Decides whether a base name passes a rule built from included and excluded names, and carries an
 * order flag that isDecrease reports negated.
 */
package com.lansabex.tools.mc.layout;

import java.util.HashSet;
import java.util.Set;

public class IndexRule {

    private boolean order;
    private Set<String> includes = new HashSet<>();
    private Set<String> excludes = new HashSet<>();

    public IndexRule(boolean order, Set<String> includes, Set<String> excludes) {
        this.order = order;
        this.includes = includes;
        this.excludes = excludes;
    }

    public boolean isDecrease() {
        return !order;
    }

    /**
     * Exclusion wins, so a name in both sets is rejected. An empty include set admits every name
     * not excluded; for example, includes {} and excludes {x} accepts y but not x.
     */
    public boolean check(String basename) {
        if (excludes.contains(basename)) {
            return false;
        }

        if (includes.isEmpty()) {
            return true;
        }

        if (includes.contains(basename)) {
            return true;
        } else {
            return false;
        }
    }
}
