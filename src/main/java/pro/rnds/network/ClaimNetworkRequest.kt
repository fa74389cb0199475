/*
 * Claim rate and recall requests are built from optional bundle arguments.
 */
package pro.rnds.network

import android.os.Bundle

import org.json.JSONObject

interface ClaimNetworkRequest {
     /**
      * The default JSONObject is created anew on each call that omits it.
      */
     fun claimRate(bundle: Bundle?, json: JSONObject = JSONObject()): BasicNetworkRequest
     fun claimRecall(bundle: Bundle?): BasicNetworkRequest
}
