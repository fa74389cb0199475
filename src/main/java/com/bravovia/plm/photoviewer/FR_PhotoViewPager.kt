/*
 * Shows the photos passed in the fragment arguments as a swipeable pager that starts on a preset
 * page, with a page counter in the title and a share button. onCreate reads the list and the start
 * index, onCreateView inflates the binding, and onViewCreated wires the adapter, the counter and
 * the buttons, so photos must be set before the view is built. Sharing reads the bitmap that the
 * page holder stored on the item after Glide loaded it, writes it to MediaStore and sends its URI
 * through a chooser.
 */
package com.bravovia.plm.photoviewer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.bravovia.plm.photoviewer.adapter.AdapterPhotoView
import com.bravovia.plm.photoviewer.databinding.FragmentPhotoViewLayoutBinding

class FR_PhotoViewPager : Fragment() {
    lateinit var photos: ArrayList<PhotoViewItem>
    lateinit var _binding: FragmentPhotoViewLayoutBinding
    var presetPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After the arguments are restored by deserialization, image is null on every item because
        // it is @Transient, so sharing does nothing until a page loads again.
        photos = arguments?.getSerializable(EXTRAS_PHOTOS) as ArrayList<PhotoViewItem>
        // Falls back to the first page when the key or the whole arguments Bundle is missing.
        presetPosition = arguments?.getInt(EXTRAS_PHOTO_POSITION, 0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPhotoViewLayoutBinding.inflate(inflater, container, false)
        return _binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding.backButtonReview.setOnClickListener {
            requireActivity().onBackPressed()
        }

        _binding.photoPager.adapter = AdapterPhotoView(LayoutInflater.from(requireContext()),photos)
        // Jumps without a smooth scroll; the callback is registered afterwards, so this first jump
        // does not update the title.
        _binding.photoPager.setCurrentItem(presetPosition,false)
        _binding.photoPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // position is zero-based; on the third of five photos it is 2, so the title shows
                // 3 and then 5.
                _binding.title.text = "${position+1} из ${photos.size}"
            }
        })
        // Sets the title for the starting page that the callback did not see, e.g. presetPosition
        // 2 with 5 photos shows 3 and 5.
        _binding.title.text = "${_binding.photoPager.currentItem + 1} из ${photos.size}"
        _binding.share.setOnClickListener {
            // The adapter holds the same list object, so the pager's current index points at the
            // item shown on screen.
            val photoItem = photos[_binding.photoPager.currentItem]

            // The bitmap is stored in MediaStore so it can be shared by URI
            photoItem.image?.let { bitmap ->
                // insertImage returns null if the write fails, and then nothing is shared.
                val path = MediaStore.Images.Media.insertImage(
                    requireActivity().contentResolver,
                    bitmap,
                    "Image Description",
                    null
                ) ?: return@let
                // The string from insertImage is a content URI, which the receiving app reads
                // through EXTRA_STREAM.
                val imageUri = Uri.parse(path)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/jpeg"
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                startActivity(Intent.createChooser(shareIntent, "Share Image"))
            }
        }
    }

    companion object {
        val EXTRAS_PHOTOS = "EXTRAS_PHOTOS"
        val EXTRAS_PHOTO_POSITION = "EXTRAS_PHOTO_POSITION"
        /**
         * Attaches an empty Bundle, so onCreate finds the photos and position only if they are put
         * into arguments before the fragment is created.
         */
        fun newInstance(): Fragment {
            val args = Bundle()
            val fragment = FR_PhotoViewPager()
            fragment.arguments = args
            return fragment
        }
    }
}
