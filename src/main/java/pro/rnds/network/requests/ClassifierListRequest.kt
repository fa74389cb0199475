/*
 * Requests a JSON array through the GET builder inherited from GetRequest and passes whatever the
 * parser returns to the callback, with no cast. send registers this object as the array listener,
 * which bypasses GetRequest's object handlers. Any failure is reported as onError(null), with no
 * retry.
 */
package pro.rnds.network.requests

import com.androidnetworking.common.ANRequest
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import java.io.File
import org.json.JSONArray
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.JParser
import pro.rnds.network.UploadProgressCallback
import pro.rnds.network.requests.http_client.httpClient

class ClassifierListRequest(url:String, jParser: JParser): GetRequest(url, jParser), JSONArrayRequestListener {
    override var req: ANRequest.DynamicRequestBuilder?
        get() = super.req
        set(value) {
            super.req = value
        }

    override fun addFileBody(file: File) {

    }
    override var uploadProgressCallback:UploadProgressCallback? = null

    private var requestUrl = ""
    private var pureUrl = ""
    /**
     * Empty, so {key} placeholders in the URL stay unreplaced.
     */
    override fun addQueryParam(key: String, value: String) {

    }

    override var url: String
        get() = requestUrl
        set(value) {
            requestUrl = value
        }
    override fun onResponse(response: JSONArray?) {

            // A null response reaches the parser as the text "null", since Kotlin's toString on a
            // null reference returns that.
            var list = parser.parse(response.toString())
            if (callback != null) {
                callback?.onSuccess(list)
            } else {
                callback?.onError(null)
            }

    }

    override fun cancel() {

    }

    override fun onError(anError: ANError?) {

        if (callback != null) {
            callback?.onError(null)
        }

    }

    override fun send(callback: BasicNetworkRequestCallback) {
        this.callback = callback
        req?.setOkHttpClient(httpClient)?.build()?.getAsJSONArray(this)
    }



}
