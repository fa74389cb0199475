/*
 * Shows one attachment full screen from the fragment arguments. onCreateView only inflates the
 * layout; onViewCreated first wires the close button, then reads the attachment and shows exactly
 * one of the two preview views, which it loads from the data server.
 */
package pro.rnds.appeal.fragments.previews

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import com.bumptech.glide.Glide
import pro.rnds.appeal.R
import pro.rnds.core.BasicFragment
import pro.rnds.core.api.ServerSettings
import pro.rnds.entities.Attachment

/**
 * Full-screen preview of the attachment passed under Attachment.EXTRAS_PREVIEW_ATTACH: an image
 * is shown in preview_image, anything else is played from the server in preview_video.
 */
class FR_PhotoView : BasicFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_photo_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The close button is wired before the argument check, so it still works when no
        // attachment was passed.
        view.findViewById<View>(R.id.close_preview).setOnClickListener {
            activity?.onBackPressed()
        }
        // A missing argument, or one that is not an Attachment, ends setup here and leaves both
        // views as the layout declares them.
        val attachment = arguments?.getSerializable(Attachment.EXTRAS_PREVIEW_ATTACH) as? Attachment ?: return
        val video = view.findViewById<VideoView>(R.id.preview_video)
        val image = view.findViewById<ImageView>(R.id.preview_image)
        if (attachment.isImage()) {
            video.visibility = View.GONE
            image.visibility = View.VISIBLE
            // The address is DEFAULT_BG_SERVER with original appended, so ServerSettings must be
            // loaded before this runs.
            Glide.with(image).load(ServerSettings.DEFAULT_BG_SERVER + attachment.original).into(image)
        } else {
            image.visibility = View.GONE
            video.visibility = View.VISIBLE
            // VideoView streams from this URI, and start() is called at once without waiting for
            // preparation.
            video.setVideoURI(Uri.parse(ServerSettings.DEFAULT_BG_SERVER + attachment.original))
            video.start()
        }
    }
}
