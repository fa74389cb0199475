/*
 * Loads a page's image from its URL with Glide into the zoomable view. On success it writes the
 * decoded bitmap back onto the PhotoViewItem, which is where the share button reads it. Both
 * listener methods return false, so Glide still puts the result, or its error handling, into the
 * view itself.
 */
package com.bravovia.plm.photoviewer.adapter

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bravovia.plm.photoviewer.PhotoViewItem
import com.bravovia.plm.photoviewer.databinding.PagerPageBinding

class PhotoViewItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Set by the adapter in onCreateViewHolder; setImage must not run before that, or the lateinit
     * read throws.
     */
    lateinit var _binding: PagerPageBinding
    fun setImage(photo: PhotoViewItem) {
        // Loading into the same view clears any earlier request on it, so a recycled holder does
        // not show or store the previous item's image.
        Glide.with(_binding.photoView).load(photo.imageUrl).addListener(object :
            RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false leaves the failure to Glide's normal handling of the target;
                // image keeps whatever value it had.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Keep the loaded bitmap so it can be shared later; an animated image has none
                photo.image = (resource as? BitmapDrawable)?.bitmap
                return false
            }

        }).into(_binding.photoView)
    }
}
