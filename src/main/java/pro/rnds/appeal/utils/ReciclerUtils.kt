/*
 * Declares a utility class with one method that takes no arguments.
 */
package pro.rnds.appeal.utils

class ReciclerUtils {

    fun setRecicler() {
    }
}
