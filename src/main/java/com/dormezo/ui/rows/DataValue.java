package com.dormezo.ui.rows;

import java.io.Serializable;

/**
 * A value shown in a contact row, with the number of votes other users gave for it. Kept in
 * saved state, so it is Serializable.
 */
public class DataValue<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private T value;
    public int votesCount;

    public DataValue() {
    }

    public DataValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
