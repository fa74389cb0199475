/*
 * Attaches the uploaded file ids to the builder, then sends its JSON as the request body with the
 * form as the response callback.
 */
package pro.rnds.appeal.fragments.claim.create

import pro.rnds.network.BasicNetworkRequest

class ClaimSender {

    fun send(form: FR_ClaimSend, request: BasicNetworkRequest?, claimBuilder: ClaimDataBuilder) {
        // Throws if the shared uploader has no id list.
        claimBuilder.setAttachementsId(FRClaimSendForm.fileUploader.getAttachmentsID()!!)
        request?.addJSONbody(claimBuilder.toJSON())
        request?.send(form)
    }



}
