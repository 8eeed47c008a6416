/*
 * Adapts a lambda into a LiveData Observer that forwards each value; two wrappers are equal, and
 * hash alike, when their lambdas are equal.
 */
package com.dormezo.activities.in_app_billing

import androidx.lifecycle.Observer

internal class FunctionObserver<T> constructor(private val function: (T?) -> Unit) : Observer<T> {
    override fun onChanged(value: T) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        return other is FunctionObserver<*> && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
