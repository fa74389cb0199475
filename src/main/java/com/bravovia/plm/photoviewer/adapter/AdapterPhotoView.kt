/*
 * Gives the photo pager one page per PhotoViewItem. Each new holder gets its inflated binding
 * stored right after creation, binding a position passes that item to the holder to start its
 * image load, and attaching a page to the window resets its zoom. The list is held by reference,
 * so the item count follows it.
 */
package com.bravovia.plm.photoviewer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bravovia.plm.photoviewer.PhotoViewItem
import com.bravovia.plm.photoviewer.databinding.PagerPageBinding

class AdapterPhotoView(
    internal var inflater: LayoutInflater,
    var arrayList: ArrayList<PhotoViewItem>
) :
    RecyclerView.Adapter<PhotoViewItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewItemHolder {
        val binding = PagerPageBinding.inflate(inflater, parent, false)
        // _binding is lateinit and is read in setImage and onViewAttachedToWindow, so it must be
        // set here before the holder is returned.
        return PhotoViewItemHolder(binding.root).apply {
            _binding = binding
        }
    }

    override fun onViewAttachedToWindow(holder: PhotoViewItemHolder) {
        super.onViewAttachedToWindow(holder)
        // Resets to scale 1 without animation, so a page swiped back into view does not keep the
        // zoom it had before.
        holder._binding.photoView.setScale(1f, false)
    }

    override fun onBindViewHolder(holder: PhotoViewItemHolder, position: Int) {
        arrayList[position].let { it ->
            holder.setImage(it)
        }
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

}
