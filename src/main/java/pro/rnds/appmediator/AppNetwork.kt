/*
 * Builds ready-to-send claim requests. Each publicRequest constant implements NetworkProvider: it
 * starts from a request built by Api and reads the Claim stored under "object" in the bundle. It
 * adds that claim's id as the "id" query parameter and the given JSON as the body, then logs the
 * URL under the tag "REQ".
 */
package pro.rnds.appmediator

import android.os.Bundle
import android.util.Log
import org.json.JSONObject
import pro.rnds.entities.Claim
import pro.rnds.network.Api
import pro.rnds.network.BasicNetworkRequest

class AppNetwork {

    companion object {

        fun initSSL() {
        }
    }

    enum class publicRequest : NetworkProvider {

        //region Claim
        claimRate {
            override fun getRequest(bundle: Bundle?, jsonObject: JSONObject): BasicNetworkRequest {
                val request = Api.Claims.RATE.buildBasicRequest()
                // If the bundle is null or has no Claim under "object", this cast throws, so
                // callers must always pass the claim.
                val claim = bundle?.getSerializable("object") as Claim
                request.addQueryParam("id", "${claim.id}")
                request.addJSONbody(jsonObject)
                Log.d("REQ", request.url)
                return request
            }

        },

        claimRecall {
            override fun getRequest(bundle: Bundle?, jsonObject: JSONObject): BasicNetworkRequest {
                val request = Api.Claims.RECALL.buildBasicRequest()
                // Uses the same bundle key and cast as claimRate, so the same precondition holds.
                val claim = bundle?.getSerializable("object") as Claim
                request.addQueryParam("id", "${claim.id}")
                request.addJSONbody(jsonObject)
                Log.d("REQ", request.url)
                return request
            }

        }
                //endregion

    }

}
