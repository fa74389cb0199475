/*
 * Fetches one claim with a GET request and hands the parsed "claim" object to the callback. The
 * URL may hold {key} placeholders, which addQueryParam fills. addQueryParam replaces the request
 * builder, so it must be called before addParam, or query parameters added to the old builder are
 * lost. send builds and enqueues the request with this object as the listener, and the built
 * request is not kept.
 */
package pro.rnds.network.requests

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Method
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.JParser
import pro.rnds.network.UploadProgressCallback
import pro.rnds.network.requests.http_client.httpClient
import java.io.File

open class ClaimByIdRequest(url: String, jParser: JParser) : BasicNetworkRequest, JSONObjectRequestListener {
    override var url: String = ""
    /**
     * Open so a subclass can override the builder property.
     */
    open var req: ANRequest.DynamicRequestBuilder? = null
    var callback: BasicNetworkRequestCallback? = null
    var parser: JParser = jParser
    override var uploadProgressCallback: UploadProgressCallback? = null

    init {
        this.url = url
        this.req = AndroidNetworking.request(url, Method.GET)
        req?.addHeaders("Content-Type", "application/json")
    }

    override fun cancel() {

    }

    override fun addParam(key: String, value: String) {
        req?.addQueryParameter(key, value)
    }

    override fun clearParams() {

    }

    override fun addFileBody(file: File) {

    }

    override fun addJSONbody(body: JSONObject) {

    }

    // Substitutes the {key} placeholder in the URL and rebuilds the request for the new URL
    override fun addQueryParam(key: String, value: String) {
        // For example, url ".../claims/{id}" with key "id" and value "42" becomes ".../claims/42".
        // If the placeholder is missing, url stays the same, but the builder is still rebuilt.
        url = url.replace("{" + key + "}", value)
        req = AndroidNetworking.request(url, Method.GET)
        req?.addHeaders("Content-Type", "application/json")
    }


    override fun send(callback: BasicNetworkRequestCallback) {
        this.callback = callback
        req?.setOkHttpClient(httpClient)
        val execute = req?.build()
        execute?.getAsJSONObject(this)
    }

    override fun onResponse(response: JSONObject?) {
        // A response without a "claim" object, including a null response, goes to onError.
        response?.optJSONObject("claim")?.let {
            val data = this.parser.parse(it.toString())
            callback?.onSuccess(data)
            return
        }
        callback?.onError(null)
    }

    override fun onError(anError: ANError?) {
        callback?.onError(null)
    }
}
