/*
 * This ErrorAction carries a single message string.
 */
package pro.rnds.network

import android.content.Context

class RequestErrorShow : ErrorAction {
    var message: String = ""
    override fun show(context: Context) {
    }
}
