// Stand-in for play-services-drive (not served here; the Drive Android API is gone): files are kept in memory.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> items;

    public MetadataBuffer(List<Metadata> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    public void release() {
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }
}
