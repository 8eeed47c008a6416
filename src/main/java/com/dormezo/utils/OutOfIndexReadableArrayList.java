package com.dormezo.utils;

import java.util.ArrayList;

/**
 * An ArrayList whose get answers null for an index outside the list instead of throwing.
 */
public class OutOfIndexReadableArrayList<T> extends ArrayList<T> {
    @Override
    public T get(int index) {
        return index >= 0 && index < size() ? super.get(index) : null;
    }
}
