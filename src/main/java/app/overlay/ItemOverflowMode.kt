/*
 * Declares two placements for overflowing items, OverItems and UnderItems, with no behavior
 * attached.
 */
package app.overlay

enum class ItemOverflowMode { OverItems, UnderItems }
