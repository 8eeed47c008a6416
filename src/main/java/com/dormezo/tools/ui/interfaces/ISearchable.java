/*
 * Declares one callback that takes a query string and a submitted flag.
 */
package com.dormezo.tools.ui.interfaces;

public interface ISearchable {
    void performSearch(String query, boolean submitted);
}
