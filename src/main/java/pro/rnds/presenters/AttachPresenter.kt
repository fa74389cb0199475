/*
 * Presenter for binding models to Android views. applyView checks whether the model is an
 * Attachment, and other models are left alone.
 */
package pro.rnds.presenters

import android.view.View
import pro.rnds.core.ActionManager
import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter
import pro.rnds.entities.Attachment

class AttachPresenter : BasicPresenter {

    override fun applyView(vi: View, model: BasicData, index: Int, action: ActionManager) {
        if (model is Attachment) {
        }
    }

}
