/*
 * Hosts a full-screen, transparent, undimmed dialog in which the user drills down through a
 * classifier tree and picks one entry. onViewCreated asks the activity's router for the root pick
 * fragment and adds it to dialog_content. That child is wired to this fragment, whose onAction
 * handles two codes. An open action replaces the child with a deeper level on the back stack, and
 * a pick action forwards the chosen classifier to callback once. The toolbar's navigation button
 * pops one level, or backs out through the activity when only the root remains.
 */
package pro.rnds.appeal.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import pro.rnds.appeal.R
import pro.rnds.appeal.fragments.classifier.FR_ClassifierPick
import pro.rnds.core.Action
import pro.rnds.core.BasicActivity
import pro.rnds.core.BasicFragment
import pro.rnds.core.EmptyData
import pro.rnds.entities.Classifier

class FR_ClassifierPicker : BasicFragment() {
    /**
     * Set on the first pick so that later pick actions on this instance are ignored and callback
     * fires at most once.
     */
    var picked: Boolean = false
    lateinit var toolbar: Toolbar
    /**
     * Lateinit, so it must be assigned before a pick action arrives or onAction throws.
     */
    lateinit var callback: OnClassifierPicked
    lateinit var customView: View
    /**
     * Each opened level receives this classifier's id through setSelectedValue, or -1 when it is
     * null.
     */
    var currentClassifier: Classifier? = null
    init {
        isDialogScreen = true
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_classifier_dialog, null)
    }

    /**
     * The window is sized MATCH_PARENT in both directions with dimAmount 0. Together with the
     * transparent background, the layout itself draws everything on screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        customView = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_classifier_dialog, null)

        val builder = AlertDialog.Builder(requireContext())
            .setView(customView)
        val alertDialog = builder.create()

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val wmlp = alertDialog.window!!.attributes

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.gravity = Gravity.CENTER
        wmlp.dimAmount = 0f
        alertDialog.window!!.attributes = wmlp
        alertDialog.setCanceledOnTouchOutside(true)
        return alertDialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            // Every tap resets the icon to the close icon, while opening a level in onAction
            // switches it to the chevron.
            toolbar.setNavigationIcon(
                context?.resources?.getDrawable(
                    pro.rnds.appres.R.drawable.ic_close_classifier,
                    null
                )
            )
            // The root pick fragment is the first back stack entry. For example, root plus one
            // opened level gives a count of 2, so the pop returns to the root and the title is
            // reset. A count of 1 means only the root is shown, so the whole screen is left.
            if (childFragmentManager.backStackEntryCount > 1) {
                toolbar.setTitle("Выбор категории")
                childFragmentManager.popBackStack()
            } else {
                activity?.onBackPressed()
            }
        }
        (activity as? BasicActivity)
            ?.appRouter
            ?.getFragment(Action(view, 0, EmptyData(), Action.classifier.openClassifierPick), null)
            ?.also { fr ->
                if (fr is FR_ClassifierPick) {
                    // Registers this fragment as the child's out-action manager; the open and pick
                    // codes it sends are handled in onAction below.
                    fr.outActionManager = this
                    childFragmentManager.beginTransaction()
                        .add(R.id.dialog_content, fr, "")
                        .addToBackStack("")
                        .commitAllowingStateLoss()
                }
            }
    }


    override fun onAction(a: Action, data: Bundle?) {
        when (a.code) {
            Action.classifier.openClassifierPick -> {
                val arg = Bundle()
                toolbar.setNavigationIcon(
                    context?.resources?.getDrawable(
                        pro.rnds.appres.R.drawable.ic_chevron_primary,
                        null
                    )
                )

                (a.item as Classifier).setSelectedValue(currentClassifier?.id ?: -1)
                (a.item as Classifier).init()
                toolbar.setTitle((a.item as Classifier).title)
                arg.putSerializable(FR_ClassifierPick.EXTRAS_CLASSIFIER, a.item)
                (activity as? BasicActivity)
                    ?.appRouter
                    ?.getFragment(a, arg)
                    ?.also { fr ->
                        if (fr is FR_ClassifierPick) {
                            fr.outActionManager = this
                            // Replacing while adding to the back stack lets popBackStack in the
                            // toolbar handler restore the previous level. commitAllowingStateLoss
                            // commits even after state is saved, at the cost of losing the
                            // transaction on restore.
                            childFragmentManager.beginTransaction()
                                .replace(R.id.dialog_content, fr, "classif")
                                .addToBackStack("classif")
                                .commitAllowingStateLoss()
                        }
                    }
            }
            Action.classifier.onClassifierPick -> {
                if (!picked) {
                    picked = true
                    (a.item as? Classifier)?.let { callback.onPicked(it) }
                    // Closes the picker right after the result is delivered.
                    activity?.onBackPressed()
                }
            }
        }
    }
}
