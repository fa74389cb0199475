/*
 * This ErrorAction carries no data and is told apart from others only by its class.
 */
package pro.rnds.network

import android.content.Context

class SessionExpiredErrorAction : ErrorAction {
    override fun show(context: Context) {

    }
}
