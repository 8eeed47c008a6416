/*
 * Splits items into groups that judge each other equal and picks the best item of a group, using
 * checks the items implement. getEqualsGroups copies the input and calls buildGroup until the copy
 * is empty. Each call removes the first remaining item plus every item it calls equal.
 */
package com.dormezo.sync.sync_model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmartComaparator {

    public interface ISmartComparable<T> {
        public boolean isEquals(T other);
        public boolean isBetterThan(T other);
    }

    /**
     * The list must be non-empty, because the first next() throws otherwise. The current best is
     * kept only when isBetterThan returns true, so on a tie the later item wins.
     */
    public static <T extends ISmartComparable<T>> T getBestItem(ArrayList<T> items){
        Iterator<T> iterator = items.iterator();
        T best = iterator.next();
        while(iterator.hasNext()) {
            T item = iterator.next();
            best = best.isBetterThan(item)?best:item;
        }
        return best;
    }

    private static <T extends ISmartComparable<T>> ArrayList<T> buildGroup(CopyOnWriteArrayList<T> items){
        ArrayList<T> group = new ArrayList<>();

        T root = items.get(0);
        group.add(root);
        items.remove(root);
        // The loop walks a snapshot of the copy-on-write list taken after the root was removed, so
        // removing matches inside it is allowed.
        for(T item:items){
            if(root.isEquals(item)) {
                group.add(item);
                items.remove(item);
            }
        }
        return group;
    }

    public static <T extends ISmartComparable<T>> ArrayList<ArrayList<T>> getEqualsGroups (List<T> items){
        CopyOnWriteArrayList<T> cpItems = new CopyOnWriteArrayList<>(items);
        ArrayList<ArrayList<T>> groups = new ArrayList<>();

        while (!cpItems.isEmpty()) {
            ArrayList<T> group = buildGroup(cpItems);
            groups.add(group);
        }
        return groups;
    }
}
