/*
 * Declares no members and cannot be subclassed, so it adds no behavior.
 */
package com.dormezo.syncmecore.concurrency;

public final class ConcurrencyUtils {
}
