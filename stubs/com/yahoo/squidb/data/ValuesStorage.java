// Stand-in for squidb's ValuesStorage (squidb is not served): column name to value.
package com.yahoo.squidb.data;

import java.util.HashMap;
import java.util.Map;

public class ValuesStorage {
    final HashMap<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void putNull(String key) {
        values.put(key, null);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public Map<String, Object> asMap() {
        return values;
    }
}
