/*
 * Bottom dialog that offers four attachment sources: a camera photo, a gallery photo, a camera
 * video and a gallery video. It builds its view and window in onCreateDialog the same way the
 * about dialog does, then widens the window in onStart. Each button dismisses the dialog and then
 * calls the matching method on the onAttachPicked callback.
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

import pro.rnds.appeal.R
import pro.rnds.core.BasicFragment
import pro.rnds.core.interfaces.onAttachPicked

class FR_AttachPicker : BasicFragment() {
    /**
     * Set by the caller before the dialog is shown; if it is null, the buttons only close the
     * dialog.
     */
    var callback: onAttachPicked? = null
    var picked: Boolean = false

    lateinit var customView: View
    init {
        isDialogScreen = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return customView
    }

    override fun onStart() {
        super.onStart()

        // Keeps the height computed in onCreateDialog and replaces only the width with
        // MATCH_PARENT, since the dialog window exists by onStart.
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = dialog.window!!.attributes.height
            dialog.window!!.setLayout(width, height)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        customView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_pick_attach_source, null)
        val dialog: Dialog = AlertDialog.Builder(activity).setView(customView).create()

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val displayMetrics = requireActivity().resources.displayMetrics
        // Heights are divided by scaledDensity and widths by density, so a 2340-pixel-high screen
        // with density 3 and a font scale of 1.3 gives a height of 600 rather than 780.
        val screenHeight =  displayMetrics .heightPixels / displayMetrics.scaledDensity
        val screenWidth =  displayMetrics .widthPixels / displayMetrics.density
        val layoutParams = dialog.window!!.attributes
        layoutParams.width = screenWidth.toInt()
        layoutParams.height = screenHeight.toInt()
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.dimAmount=0f
        dialog.window!!.attributes = layoutParams
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.addPhotoCamera).setOnClickListener {
            // Every handler dismisses before calling back, so the picker closes whichever source
            // is chosen.
            dismissAllowingStateLoss()
            callback?.onPhotoCamera()
        }
        view.findViewById<View>(R.id.addPhoto).setOnClickListener {
            dismissAllowingStateLoss()
            callback?.onPhotoGallary()
        }
        view.findViewById<View>(R.id.addVideoCamera).setOnClickListener {
            dismissAllowingStateLoss()
            callback?.onVideoCamera() }

        view.findViewById<View>(R.id.addVideoGallery).setOnClickListener {
            dismissAllowingStateLoss()
            callback?.onVideoGallary()
        }

    }


}
