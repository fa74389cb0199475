/*
 * DialogFragment base that forwards every Action it receives to its host context, which must
 * implement ActionManager. The listener is bound in onStart and cleared in onStop, so actions
 * outside that window are dropped.
 */
package pro.rnds.core

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment

open class BasicFragment : DialogFragment(), ActionManager {
    internal var mListener: ActionManager? = null
    var isDialogScreen: Boolean = false

    override fun onStart() {
        super.onStart()
        // Fails with a RuntimeException as soon as the fragment starts in a host that is not an
        // ActionManager.
        if (context !is ActionManager) {
            throw RuntimeException(context.toString() + " must implement onItemClickedActionManager")
        }
        if (context is ActionManager) mListener = context as ActionManager
    }

    protected fun setLogoOnClickListener(toolbar: Toolbar, listener: View.OnClickListener) {
        // Toolbar exposes no public accessor for its logo view
        try {
            // Reads Toolbar's private mLogoView through reflection. If the field does not exist or
            // cannot be read, the error is printed and no listener is set.
            val f = Toolbar::class.java.getDeclaredField("mLogoView")
            f.isAccessible = true
            val logoView = f.get(toolbar) as ImageView
            logoView.setOnClickListener(listener)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        // After this, onAction does nothing until onStart binds the listener again.
        mListener = null
    }

    override fun onAction(a: Action, data: Bundle?) {
        if (mListener != null) {
            mListener!!.onAction(a, data)
        }
    }
}
