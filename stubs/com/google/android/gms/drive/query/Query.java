// Stand-in for play-services-drive (not served here; the Drive Android API is gone): files are kept in memory.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The filters a file search must match, all of them. */
public final class Query {
    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = Collections.unmodifiableList(filters);
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public static final class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<>(filters));
        }
    }
}
