/*
 * Declares an empty final class with no fields or methods.
 */
package com.dormezo.activities.custom_views;

public final class CustomViewConstants {
}
