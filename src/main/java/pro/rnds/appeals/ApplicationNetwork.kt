/*
 * Implements the claim network interface by delegating to AppNetwork's public request builders.
 * Recall passes the bundle through, and rating passes the bundle and the JSON body through.
 */
package pro.rnds.appeals

import android.os.Bundle
import org.json.JSONObject
import pro.rnds.appmediator.AppNetwork
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.ClaimNetworkRequest

class ApplicationNetwork : ClaimNetworkRequest {
    override fun claimRecall(bundle: Bundle?): BasicNetworkRequest {
        return AppNetwork.publicRequest.claimRecall.getRequest(bundle)
    }

    override fun claimRate(bundle: Bundle?, json: JSONObject): BasicNetworkRequest {
        return AppNetwork.publicRequest.claimRate.getRequest(bundle, json)
    }

}
