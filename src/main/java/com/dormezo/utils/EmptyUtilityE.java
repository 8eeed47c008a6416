/*
 * Declares an empty final class with no fields or methods.
 */
package com.dormezo.utils;

public final class EmptyUtilityE {

}
