/*
 * Contract for building a network request from an optional bundle and a JSON body.
 */
package pro.rnds.appmediator

import android.os.Bundle
import org.json.JSONObject
import pro.rnds.network.BasicNetworkRequest

interface NetworkProvider {
    /**
     * If a caller omits an argument, it defaults to an empty Bundle or JSONObject.
     */
    fun getRequest(bundle: Bundle?= Bundle(), json: JSONObject = JSONObject()): BasicNetworkRequest
}
