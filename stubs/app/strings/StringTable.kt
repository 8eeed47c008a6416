// Stand-in for the app's table of hidden strings, which this tree does not hold. It decodes nothing: each id
// gives a token of its own, so the keys and names read through it stay stable and distinct.
package app.strings

object StringTable {
    @JvmStatic
    fun decode(id: Long): String = "s" + java.lang.Long.toHexString(id)

    @JvmStatic
    fun lookupString(id: Long): String = decode(id)
}
