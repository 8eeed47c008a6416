/*
 * Adapts an (Any?) -> Unit to a LiveData Observer whose equality and hash come from the wrapped
 * function, so two wrappers around the same function count as one observer.
 */
package com.dormezo.activities.main_activity.fragment_history

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class HistoryFragmentObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    /**
     * Accepts any Observer that is also a FunctionAdapter with an equal delegate, not only this
     * class.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
                other is FunctionAdapter &&
                this.getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return this.getFunctionDelegate().hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function(value)
    }
}
