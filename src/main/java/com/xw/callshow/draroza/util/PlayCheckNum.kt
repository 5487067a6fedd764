/*
 * Checks whether a string parses as an Int, or as a Double written with a decimal point.
 */
package com.xw.callshow.draroza.util

object PlayCheckNum {
    fun isNumber(number: String?): Boolean {
        // A null argument fails the !! assertion and throws NullPointerException.
        return isInteger(number!!) || isDouble(number)
    }

    private fun isInteger(number: String): Boolean {

        return try {
            number.toInt()

            true
        } catch (e: NumberFormatException) {

            false
        }

    }

    private fun isDouble(number: String): Boolean {
        return try {
            number.toDouble()
            // A string that parses but has no dot, such as "1e5", returns false.
            number.contains(".")
        } catch (e: NumberFormatException) {
            false
        }

    }
}
