/*
 * A Glide listener that hides the loading indicators inside an attachment row when the request
 * finishes. Both callbacks return false, so Glide still does its default handling of placing the
 * resource or the error drawable into the target.
 */
package pro.rnds.entities

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class AttachmentLoadListener(private val vi: View) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        if(vi.findViewById<View>(R.id.progressBar)!= null){
            vi.findViewById<View>(R.id.progressBar).visibility = View.GONE
        }
        // On failure, whether the file image is hidden depends on whether the row contains the
        // progress view.
        if(vi.findViewById<View>(pro.rnds.appres.R.id.progress)!= null){
            vi.findViewById<View>(R.id.fileImage).visibility = View.GONE
        }

        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        // The two progress ids come from different R classes, and each one is hidden only if the
        // row layout contains it.
        if(vi.findViewById<View>(pro.rnds.appres.R.id.progress)!= null){
            vi.findViewById<View>(pro.rnds.appres.R.id.progress).visibility = View.GONE
        }
        if(vi.findViewById<View>(R.id.progressBar)!= null){
            vi.findViewById<View>(R.id.progressBar).visibility = View.GONE
        }


        return false
    }
}
