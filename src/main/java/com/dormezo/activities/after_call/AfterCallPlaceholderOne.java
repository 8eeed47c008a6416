/*
 * Empty final class with no fields or methods, so it carries no behavior.
 */
package com.dormezo.activities.after_call;

public final class AfterCallPlaceholderOne {
}
