/*
 * Shows a claim's attachments as a horizontal list and opens previews for them. onCreate reads the
 * response and the item layout id from the arguments. The super class handles the video preview
 * action with the bundle it was given. For the image preview action, this class first builds the
 * bundle the photo pager needs.
 */
package pro.rnds.appeal.fragments.attachment_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bravovia.plm.photoviewer.FR_PhotoViewPager
import com.bravovia.plm.photoviewer.PhotoViewItem

import pro.rnds.appeal.R
import pro.rnds.appeal.fragments.viper.ViperRecyclerView
import pro.rnds.core.Action
import pro.rnds.core.BasicResponse
import pro.rnds.entities.Attachment
import pro.rnds.responses.RClaimAttach

class FR_AttachList : ViperRecyclerView() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_attach_list, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments is null the !! throws. A missing layout key yields 0, because Bundle.getInt
        // defaults to 0.
        data = arguments?.getSerializable(EXTRAS_RESPONSE) as BasicResponse?
        layout_item = arguments?.getInt(ViperRecyclerView.EXTRAS_ITEM_LAYOUT_ID)!!


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // horizontal list
        layoutManagerDirection = RecyclerView.HORIZONTAL
        super.onViewCreated(view, savedInstanceState)


    }

    override fun onDataUpdated() {

    }

    override fun EmptyViewHide() {

    }

    override fun ErrorNoResult() {

    }

    override fun showError(message: String) {

    }

    /**
     * Codes other than the two preview actions are ignored and never reach super.
     */
    override fun onAction(a: Action, bundle: Bundle?) {
        if (a.code == Action.claim.openAttachPreViewVideo) {
            super.onAction(a, bundle)
        }
        if (a.code == Action.claim.openAttachPreView) {
            // This new bundle shadows the bundle parameter, so whatever the caller passed is not
            // forwarded.
            val bundle = Bundle()
            val photos = ArrayList<PhotoViewItem>()
            val data = data as? RClaimAttach
            var selecedItem = 0
            if (data != null) {
                // position among image attachments only
                var cntr = 0
                // The index counts only image attachments that come before the match. For example,
                // with [a.jpg, b.pdf, c.jpg], tapping c.jpg gives 1. Filenames are compared
                // case-insensitively, and the last match wins. If data is not an RClaimAttach, the
                // list is empty and the index stays 0.
                for (item in data.attachments) {
                    if (item.filename.equals((a.item as Attachment).filename, ignoreCase = true)) {
                        selecedItem = cntr
                    }
                    if (item.isImage()) {
                        photos.add(PhotoViewItem(null, item.getAttachURL(), item.filename))
                        cntr++
                    }

                }
            }
            bundle.putSerializable(FR_PhotoViewPager.EXTRAS_PHOTOS, photos)
            bundle.putInt(FR_PhotoViewPager.EXTRAS_PHOTO_POSITION, selecedItem)
            super.onAction(a, bundle)
        }
    }

    companion object {
        /**
         * Argument key under which the serialized response is stored.
         */
        @JvmStatic
        val EXTRAS_RESPONSE = "EXTRAS_RESPONSE"
    }
}
