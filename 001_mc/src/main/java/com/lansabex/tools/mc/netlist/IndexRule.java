package com.lansabex.tools.mc.netlist;

import java.util.HashSet;
import java.util.Set;

/**
 * Net에 명시된 이름이 그룹으로 묶인 net들에 대해 그룹 내에서 출현한 모든 비트 인덱스레인지를 순방향으로 할 것인지 역방향으로 할 것인지,
 * 혹은 그대로 유지 시킬 것인지를 기록하는 클래스이다.
 * 
 */

public class IndexRule {

    public static enum Order {
        INCREASE, // 오름차순
        DECREASE, // 내림차순
        KEEP; // 그대로 유지
    }

    private Set<String> increases = new HashSet<String>();
    private Set<String> decreases = new HashSet<String>();
    private Set<String> keeps = new HashSet<String>();

    /**
     * The sets are stored as given. A null set makes getOrder throw.
     */
    public IndexRule(Set<String> increases, Set<String> decreases,
            Set<String> keeps) {
        this.increases = increases;
        this.decreases = decreases;
        this.keeps = keeps;
    }

    public Order getOrder(String baseName) {
        // A name found in more than one set takes the first match, checked in the order increase,
        // decrease, keep. A name in no set is INCREASE.
        if (increases.contains(baseName))
            return Order.INCREASE;
        else if (decreases.contains(baseName))
            return Order.DECREASE;
        else if (keeps.contains(baseName))
            return Order.KEEP;
        else
            return Order.INCREASE;
    }

}
