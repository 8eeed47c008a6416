/*
 * Splits a list into groups of items a comparator treats as equal, and picks one best item from a
 * group by pairwise comparison. Subclasses supply a BaseComparator, call getEqualsGroups, then
 * getBestItem on each group.
 */
package com.dormezo.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class EntityNormalizer {

	protected abstract static class BaseComparator<T> {
		abstract boolean isEquals(T e1, T e2);
		abstract T getBetter(T e1, T e2);
	}

	private <T> ArrayList<T> buildGroup(CopyOnWriteArrayList<T> entities, BaseComparator<T> baseComparator) {
		T mainItem = entities.get(0);
		ArrayList<T> toReturn = new ArrayList<>();
		toReturn.add(mainItem);
		entities.remove(mainItem);
		// The loop walks a snapshot of the copy-on-write list, so removing matches inside it does
		// not disturb the iteration. Each item is compared only with the group's first item.
		for (T otherItem:entities) {
			if (baseComparator.isEquals(mainItem,otherItem)){
				toReturn.add(otherItem);
				entities.remove(otherItem);
			}
		}
		return toReturn;
	}

	protected <T> T getBestItem(ArrayList<T> entities, BaseComparator<T> baseComparator) {
		Iterator<T> iterator = entities.iterator();
		// An empty list makes next() throw NoSuchElementException.
		T toReturn = iterator.next();

		while (iterator.hasNext()) {
			toReturn = baseComparator.getBetter(toReturn, iterator.next());
		}
		return toReturn;
	}

	protected <T> ArrayList<ArrayList<T>> getEqualsGroups(ArrayList<T> entities, BaseComparator<T> baseComparator){
		ArrayList<ArrayList<T>> toReturn = new ArrayList<>();
		// Works on a copy so the caller's list is left intact; each pass removes at least the
		// first item, so the loop ends.
		CopyOnWriteArrayList<T> entitiesCopy = new CopyOnWriteArrayList<>(entities);
		while (!entitiesCopy.isEmpty()){
			toReturn.add(buildGroup(entitiesCopy, baseComparator));
		}
		return toReturn;
	}

}
