/*
 * Shows a ban notice as a transparent, undimmed dialog anchored to the bottom of the screen. The
 * text of message goes into the reason view, and the close button dismisses the dialog.
 * onCreateDialog inflates customView and onCreateView returns that same view, so the dialog must
 * be built first. message must be set before the view is created.
 */
package pro.rnds.appeal.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import pro.rnds.appeal.R
import pro.rnds.core.BasicFragment

class FR_UserBan : BasicFragment() {
    lateinit var customView: View
    var message: String = ""

    init {
        isDialogScreen = true
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the view inflated in onCreateDialog; if that has not run yet, the lateinit
        // access throws.
        return customView
    }

    override fun onStart() {
        super.onStart()

        // Overrides the width computed in onCreateDialog with MATCH_PARENT and keeps the height
        // already stored in the window attributes.
        dialog?.apply {
            val attributes = window!!.attributes
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                attributes.height
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        customView = LayoutInflater.from(activity as Context).inflate(R.layout.dialog_user_blocked, null)

        val builder = AlertDialog.Builder(activity as Context)
            .setView(customView)
        val alertDialog = builder.create()
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        requireActivity().resources.displayMetrics.also {
            // Pixel sizes are divided by the density factors. For example, a heightPixels of 2400
            // with scaledDensity 3.0 gives 800, and a widthPixels of 1080 with density 3.0 gives
            // 360. Both results are truncated to Int below.
            val height = it.heightPixels / it.scaledDensity
            val width = it.widthPixels / it.density
            val wmlp = alertDialog.window!!.attributes
            wmlp.width = (width).toInt()
            wmlp.height = (height).toInt()
            wmlp.gravity = Gravity.BOTTOM
            wmlp.dimAmount = 0f
            alertDialog.window!!.attributes = wmlp
            alertDialog.setCanceledOnTouchOutside(true)
        }

        return alertDialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.reason).text = message
        view.findViewById<View>(R.id.close_dialog).setOnClickListener {
            // Dismisses even if the host state was already saved, so a tap after
            // onSaveInstanceState does not throw.
            dismissAllowingStateLoss()
        }
    }
}
