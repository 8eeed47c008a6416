/*
 * Contract exposing an Int waitFor and a logInDone callback taking an optional payload.
 */
package com.dormezo.utils

interface ILogInWaiter {
    val waitFor: Int
    fun logInDone(payload: Any?)
}
