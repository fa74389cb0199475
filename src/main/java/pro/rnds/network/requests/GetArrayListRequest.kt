/*
 * Builds a GET request that expects a JSON array and carries a JSON Content-Type header, then
 * delivers the parsed RArrayOfBasicData to a callback. The builder is created in init, query
 * parameters accumulate on it through addParam, and send finishes it with the shared httpClient
 * and registers this object as the listener. addQueryParam fills path placeholders by replacing
 * the builder, so it must be called before addParam.
 */
package pro.rnds.network.requests

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Method.GET
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.JParser
import pro.rnds.network.UploadProgressCallback
import pro.rnds.network.requests.http_client.httpClient
import pro.rnds.network.responses.RArrayOfBasicData

open class GetArrayListRequest(url:String, jParser: JParser): BasicNetworkRequest, JSONArrayRequestListener {
    open var req: ANRequest.DynamicRequestBuilder?  = null
    override fun clearParams() {

    }

    override fun addJSONbody(body: JSONObject) {

    }

    override fun addFileBody(file: File) {

    }
    var callback: BasicNetworkRequestCallback? = null

    override var uploadProgressCallback:UploadProgressCallback? = null

    override   var url = ""

    var parser: JParser  = jParser
    init {
        this.url = url
        req  = AndroidNetworking.request(url, GET)
        req?.addHeaders("Content-Type", "application/json")
    }

    override fun addParam(key: String, value: String) {
         req?.addQueryParameter(key, value)
    }

    override fun addQueryParam(key: String, value: String) {
        // The key is wrapped in braces before matching. With url "/claims/{id}",
        // addQueryParam("id", "5") gives "/claims/5", and a missing placeholder leaves url
        // unchanged.
        url = url.replace("{$key}", value)
        // The fresh builder drops every parameter added earlier through addParam, which is why the
        // header is added again.
        req  = AndroidNetworking.request(url, GET)
        req?.addHeaders("Content-Type", "application/json")
    }

    override fun cancel() {

    }

    override fun send(callback: BasicNetworkRequestCallback) {
        this.callback = callback

        req?.setOkHttpClient(httpClient)?.build()?.getAsJSONArray(this)

    }

    override fun onResponse(response: JSONArray?) {

        var list = parser.parse(response!!.toString()) as RArrayOfBasicData
        if (callback != null) {
            callback?.onSuccess(list)
        } else {
            callback?.onError(null)
        }

    }

    override fun onError(anError: ANError?) {

        if (callback != null) {
            callback?.onError(null)
        }

    }



}
