/*
 * An error that presents itself, given a Context.
 */
package pro.rnds.network

import android.content.Context

interface ErrorAction {
    fun show(context: Context)
}
