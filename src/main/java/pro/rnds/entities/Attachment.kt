/*
 * Models a file attachment read from JSON with Gson and renders it into a row view. The model maps
 * the JSON "id" key onto the inherited id property. It builds full URLs by putting
 * ServerSettings.DEFAULT_BG_SERVER in front of the original path. A shared presenter sets the row
 * title, shows a play button for videos and loads images and videos through Glide. It turns taps
 * into preview actions for the ActionManager, and any other file type gets a generic file icon.
 */
package pro.rnds.entities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import pro.rnds.core.Action
import pro.rnds.core.ActionManager
import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter
import pro.rnds.core.api.ServerSettings

class  Attachment : BasicData() {

    var filename: String = ""

    var original: String = ""

    var preview: String = ""

    var thumb: String = ""

    var content_type: String = ""

    var kind: Int = 0

    /**
     * Backing field for the JSON "id" key; the overridden id property reads and writes it.
     */
    @com.google.gson.annotations.SerializedName("id") private var attachId: Int = 0


    fun getAttachURL(): String {
        return ServerSettings.DEFAULT_BG_SERVER + this.original
    }

    override var id: Int get() {
        return attachId
    }

    set(id) {
        this.attachId = id
    }

    fun isImage(): Boolean {
       // Matches on the MIME prefix only, so "image/png" and "image/svg+xml" both count as images.
       return content_type.startsWith("image/")
    }


    companion object{
        @JvmStatic
        val EXTRAS_PREVIEW_ATTACH = "EXTRAS_PREVIEW_ATTACH"

        @JvmStatic
        var attachPresenter: BasicPresenter = object : BasicPresenter {
            override fun applyView(vi: View, model: BasicData, index: Int, action: ActionManager) {


                // If the model is of another type, the row is silently left untouched.
                val attachment = model as? Attachment
                attachment?.let {
                    val title = vi.findViewById<TextView>(R.id.fileTitle)
                    title.setText(attachment.filename)

                    // Each view lookup is null-checked because a row layout may leave out the play
                    // button or the image.
                    if(vi.findViewById<View>(R.id.videoPlayButton) != null){
                        if (attachment.content_type.startsWith("video/")) {
                            vi.findViewById<ImageView>(R.id.videoPlayButton).visibility = View.VISIBLE
                        } else {
                            vi.findViewById<ImageView>(R.id.videoPlayButton).visibility = View.GONE
                        }
                    }

                    if (vi.findViewById<View>(R.id.fileImage) != null) {
                        val fileImageView = vi.findViewById<View>(R.id.fileImage) as ImageView

                        when {
                            attachment.content_type.startsWith("image/") || attachment.content_type.startsWith("video/") -> {


                                fileImageView.setOnClickListener {
                                    val extras = Bundle()
                                    extras.putSerializable(Attachment.EXTRAS_PREVIEW_ATTACH, model)

                                    if (attachment.content_type.startsWith("video/")) {
                                        action.onAction(Action(it, index, model, Action.claim.openAttachPreViewVideo), extras)
                                    }else {
                                        // The outer branch admits only image or video types, so
                                        // every non-video that reaches this point passes this
                                        // check.
                                        if (attachment.isImage()) {
                                            action.onAction(Action(it, index, model, Action.claim.openAttachPreView), extras)
                                        }
                                    }
                                }


                                Glide.with(fileImageView).load(ServerSettings.DEFAULT_BG_SERVER + attachment.original)
                                        .addListener(AttachmentLoadListener(vi))
                                        .into(fileImageView)
                            }
                            else -> {
                                fileImageView.scaleType = ImageView.ScaleType.CENTER
                                fileImageView.setImageResource(pro.rnds.appres.R.drawable.ic_mdi_insert_drive_file)
                            }

                        }
                    }
                }
            }
        }
    }
    override val presenter: BasicPresenter get() {
        return attachPresenter
    }

}
