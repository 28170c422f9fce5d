// Stand-in for com.macrovision.flexlm.HostId of the proprietary FlexLM Java client
// (flexlm.jar, no public artifact): an identity of a host that a licence can be bound to.
package com.macrovision.flexlm;

public abstract class HostId implements Comparable<Object> {
    public abstract int getType();

    public abstract Object getValue();

    public abstract HostId[] getCurrentHostIds();

    public boolean isThisHost(VendorInfo info) {
        HostId[] ids = getCurrentHostIds();
        if (ids != null) {
            for (HostId id : ids) {
                if (compareTo(id) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A host id names no licence server, so it has no connection data. */
    public ConnectionData getConnectionData() {
        return null;
    }

    public int compareValueTo(Object obj) {
        return String.valueOf(getValue()).compareToIgnoreCase(String.valueOf(((HostId) obj).getValue()));
    }

    public int compareTo(Object obj) {
        HostId other = (HostId) obj;
        if (getType() != other.getType()) {
            return getType() < other.getType() ? -1 : 1;
        }
        return compareValueTo(other);
    }

    public int getCryptCode() {
        return String.valueOf(getValue()).toUpperCase().hashCode();
    }
}
