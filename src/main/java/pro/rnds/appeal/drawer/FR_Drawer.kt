/*
 * Shows a full-screen menu as a dialog fragment whose view is built in onCreateDialog rather than
 * through the usual fragment view path. onCreateDialog inflates the layout, sets up the window,
 * and then calls onViewCreated itself so that texts and click handlers are attached to that same
 * view. Menu choices are reported through callback, and most of them also dismiss the dialog.
 * onStart applies the match-parent size again once the dialog has started.
 */
package pro.rnds.appeal.drawer

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import java.util.Calendar
import pro.rnds.appeal.PushSubscribe
import pro.rnds.appeal.R
import pro.rnds.appeal.dialogs.FR_AboutApp
import pro.rnds.core.Action
import pro.rnds.core.BasicFragment
import pro.rnds.core.api.User
import pro.rnds.core.interfaces.onDrawerPick

class FR_Drawer : BasicFragment() {
    init {
        isDialogScreen = true
    }

    /**
     * Receives the chosen Action.drawer value; when it is null, a pick is not reported, but
     * settings and archive still dismiss the dialog.
     */
    var callback: onDrawerPick? = null
    /**
     * Assigned in onCreateDialog; reading it earlier throws because it is lateinit.
     */
    lateinit var customView: View

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            // Applies the match-parent size again after the dialog starts; the window is assumed
            // non-null here.
            dialog.window!!.setLayout(width, height)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with no parent, so the dialog window, not a container, decides the final size.
        customView = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_drawer, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(customView)
            .create()

        // Requested before the dialog is shown, because window features cannot be added once its
        // content is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(pro.rnds.core.R.color.drawer_menu_background)

        // Fill the screen, anchored at the bottom, without dimming
        val params = dialog.window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.dimAmount = 0f
        dialog.window!!.attributes = params

        // A tap outside the menu closes it, in the same way as the close button.
        dialog.setCanceledOnTouchOutside(true)
        // Attaches the texts and listeners below to customView; without this call the menu would
        // show but no button would respond.
        onViewCreated(customView, null)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs only while attached to an activity; the label shows the surname first, then the
        // name.
        activity?.also { activity ->
            view.findViewById<TextView>(R.id.userName).text =
                "${User(activity).surname} ${User(activity).name}"
        }

        val copyTitle = view.findViewById<TextView>(R.id.copyTitle)
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        copyTitle.text = "Разработано © ACME, 2015-$year"

        view.findViewById<View>(R.id.openSettings).setOnClickListener {
            callback?.onPicked(Action.drawer.openSettings)
            // The state-loss variant does not throw if the activity has already saved its state
            // when the click arrives.
            dismissAllowingStateLoss()
        }

        view.findViewById<View>(R.id.close_drawer).setOnClickListener {
            dismissAllowingStateLoss()
        }
         view.findViewById<View>(R.id.openArchive).setOnClickListener {
            callback?.onPicked(Action.drawer.openArchive)
            dismissAllowingStateLoss()
        }
        // Quit drops the push subscription before reporting; it does not dismiss the drawer
        // itself.
        view.findViewById<View>(R.id.quit).setOnClickListener {
            PushSubscribe().unsubscribe()
            callback?.onPicked(Action.drawer.quit)
        }
        // Opens FR_AboutApp on top with an empty tag, and the drawer stays open beneath it.
        view.findViewById<View>(R.id.openSupport).setOnClickListener {
            activity?.let {activity ->
                activity.supportFragmentManager?.let {
                    FR_AboutApp().show(it, "")
                }
            }
        }
    }
}
