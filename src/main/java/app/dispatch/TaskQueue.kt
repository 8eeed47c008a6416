/*
 * Specializes r_2 for Task2 elements, passing false to its constructor.
 */
package app.dispatch

import app.internal.ops.r_2

internal class TaskQueue : r_2<Task2>(false)
