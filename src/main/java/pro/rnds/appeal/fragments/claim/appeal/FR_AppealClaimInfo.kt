/*
 * A dialog fragment that shows appeal information full-screen, anchored to the bottom, on a
 * transparent window with no dim. customView is inflated in onCreateDialog and returned from
 * onCreateView. This relies on the dialog being created before the view; otherwise the lateinit
 * property would throw. Both buttons dismiss the dialog, and only the send button notifies
 * callback.
 */
package pro.rnds.appeal.fragments.claim.appeal

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import pro.rnds.appeal.R
import pro.rnds.core.BasicFragment

class FR_AppealClaimInfo : BasicFragment() {
    lateinit var customView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return customView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The view is inflated with no parent, so its outer size comes from the window attributes
        // set below.
        customView = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_appeal_info, null)
        val dialog = AlertDialog.Builder(requireContext())
                .setView(customView)
                .create()

        // The title feature is removed before the dialog is shown, which is when window features
        // can still be changed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window: Window = dialog.getWindow()!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val wlp: WindowManager.LayoutParams = window.getAttributes()
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        wlp.dimAmount = 0f
        window.setAttributes(wlp)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * If this is null, the send button only dismisses the dialog.
     */
    var callback: onClaimAppeal? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.close_appeal).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.sendAppeal).setOnClickListener {
            // The dialog is dismissed before the callback runs.
            dismissAllowingStateLoss()
            callback?.onAppeal()
        }
    }
}
