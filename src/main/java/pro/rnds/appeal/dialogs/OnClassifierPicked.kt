/*
 * Receives the classifier the user chose in the picker dialog.
 */
package pro.rnds.appeal.dialogs

import pro.rnds.entities.Classifier

interface OnClassifierPicked {
    fun onPicked(classifier: Classifier)
}
