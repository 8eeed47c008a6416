package listeners;

/**
 * Listener a DataViewEntity row holds for changes to its data; no row calls it yet.
 */
public interface RowChangeListener {
}
