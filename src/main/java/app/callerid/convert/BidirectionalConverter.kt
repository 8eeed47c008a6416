/*
 * Defines a two-way converter. Subclasses supply the single-item conversion for each direction,
 * and the list overloads apply it to each item in order. A null list gives an empty ArrayList.
 */
package app.callerid.convert

/**
 * a general bidirectional converter
 */
abstract class BidirectionalConverter<TYPE1, TYPE2> {
    abstract fun convertFirst(input: TYPE1): TYPE2
    abstract fun convertSecond(input: TYPE2): TYPE1

    fun convertFirst(inputList: List<TYPE1>?): ArrayList<TYPE2> {
        val result = ArrayList<TYPE2>()
        inputList?.forEach { entity -> result.add(convertFirst(entity)) }
        return result
    }

    fun convertSecond(inputList: List<TYPE2>?): ArrayList<TYPE1> {
        val result = ArrayList<TYPE1>()
        inputList?.forEach { dto -> result.add(convertSecond(dto)) }
        return result
    }

}
