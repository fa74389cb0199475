/*
 * Binds a BasicData model at a position into a view, with a click receiver.
 */
package pro.rnds.core

import android.view.View

interface BasicPresenter {
    fun applyView(vi : View, model : BasicData, position : Int, clicker : ActionManager)

}
