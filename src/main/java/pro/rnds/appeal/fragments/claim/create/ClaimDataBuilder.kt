/*
 * Holds the claim form fields and turns them into the JSON body of the create request.
 */
package pro.rnds.appeal.fragments.claim.create

import org.json.JSONArray
import org.json.JSONObject

import pro.rnds.core.BasicData

class ClaimDataBuilder {
    var address: String? = null
    var classifier: BasicData? = null
    var parentClaim: BasicData? = null
    var pos_lat: String? = null
    var pos_lng: String? = null
    var desc: String? = null
    var title: String? = null
    var attach: ArrayList<Int>? = null

    fun toJSON(): JSONObject {
        val jsonObject = JSONObject()
        // org.json's put removes the key when the value is null, so unset fields are left out of
        // the body.
        jsonObject.put("address", address)
        classifier?.let { jsonObject.put("classifier_id", it.id) }
        // parent_id is sent as a string, while classifier_id is sent as the raw id.
        parentClaim?.let { jsonObject.put("parent_id", "" + it.id) }
        jsonObject.put("pos_lat", pos_lat)
        // The longitude is stored in pos_lng but sent under the key "pos_lon".
        jsonObject.put("pos_lon", pos_lng)
        jsonObject.put("description", desc)
        jsonObject.put("title", title)
        val arr = JSONArray()
        attach?.let {
            for (item in it) {
                arr.put(item)
            }
        }
        // attachment_ids is omitted entirely when attach is null or empty.
        if (arr.length() != 0) {
            jsonObject.put("attachment_ids", arr)
        }
        return jsonObject
    }

    fun setAttachementsId(attach: ArrayList<Int>) {
        // Copying the list means later changes to the caller's list do not affect the body.
        this.attach = ArrayList(attach)
    }


}
