/*
 * Declares an empty final class in the billing package.
 */
package com.dormezo.in_app_billing;

public final class InAppBillingUtils {
}
