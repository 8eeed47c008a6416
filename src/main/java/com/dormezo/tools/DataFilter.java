/*
 * Base for filters that keep the list items a subclass accepts; the constraint is stored for that
 * subclass test.
 */
package com.dormezo.tools;

import java.util.ArrayList;
import java.util.List;

public abstract class DataFilter<T> {
    protected final CharSequence mConstraint;

    public DataFilter(CharSequence constraint) {
        mConstraint = constraint;
    }

    protected abstract boolean filter(T itemToFilter);

    /**
     * Builds a new list in the original order and leaves the input unchanged; an empty input gives
     * an empty result.
     */
    public ArrayList<T> filter(List<T> origenalList) {
        ArrayList<T> result = new ArrayList<T>();

        for (T item : origenalList) {
            if(filter(item))
                result.add(item);
        }

        return result;
    }
}
