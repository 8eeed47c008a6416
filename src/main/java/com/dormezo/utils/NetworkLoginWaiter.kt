package com.dormezo.utils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the result of a login screen (a token or verifier, null when canceled) to the waiters
 * registered for that screen's id.
 */
object NetworkLoginWaiter {
    private val waiters = CopyOnWriteArrayList<ILogInWaiter>()

    fun registerWaiter(waiter: ILogInWaiter) {
        waiters.addIfAbsent(waiter)
    }

    fun unRegister(waiter: ILogInWaiter) {
        waiters.remove(waiter)
    }

    /**
     * Waiters may unregister from inside logInDone.
     */
    fun onResultPrepared(waitFor: Int, result: Any?) {
        for (waiter in waiters) {
            if (waiter.waitFor == waitFor) {
                waiter.logInDone(result)
            }
        }
    }
}
