/*
 * Base class for the claim send form. It receives classifier, address, file, attachment and
 * upload-progress callbacks. The companion holds the argument keys and state shared by every
 * instance.
 */
package pro.rnds.appeal.fragments.claim.create

import java.io.File

import pro.rnds.appeal.dialogs.OnClassifierPicked
import pro.rnds.appeal.fragments.map.OnAddressPicked
import pro.rnds.core.BasicFragment
import pro.rnds.core.interfaces.FileReceiver
import pro.rnds.core.interfaces.FileReceiverType
import pro.rnds.core.interfaces.onAttachPicked
import pro.rnds.network.UploadProgressCallback

abstract class FRClaimSendForm : BasicFragment(), OnClassifierPicked, OnAddressPicked, FileReceiver, UploadProgressCallback, onAttachPicked {

    companion object {
        @JvmStatic
        var EXTRAS_REQUEST = "EXTRAS_REQUEST"
        @JvmStatic
        var EXTRAS_CLAIM = "EXTRAS_CLAIM"
        /**
         * A single uploader for the whole process. ClaimSender reads its attachment ids when
         * sending.
         */
        @JvmStatic
        var fileUploader = FileUploader()
        /**
         * Files picked with their receiver types. This list is shared across all form instances.
         */
        @JvmStatic
        var attach = ArrayList<Pair<File, FileReceiverType>>()

    }
}
