/*
 * Key ordered first by name and then by order number, with equals and hashCode matching that
 * comparison.
 */
package sync.remote;

import java.io.Serializable;

public class SortKey implements Serializable, Comparable {
    private String name;
    private int order;

    public int getOrder() {
        return order;
    }

    public int compareTo(Object obj) {
        SortKey other = (SortKey) obj;
        int c = name.compareTo(other.name);
        if (c == 0)
            c = order - other.order;
        return c;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SortKey))
            return false;
        SortKey other = (SortKey) obj;
        return other.name.equals(name) &&
                other.order == order;
    }

    public int hashCode() {
        // Built from the same two fields as equals, so equal keys hash alike.
        return name.hashCode() + 31 * order;
    }
}
