/*
 * Sends a JSON PUT the same way as the POST request, with two additions: url placeholders and
 * error-aware reply handling. addQueryParam fills a "{key}" placeholder and starts a fresh
 * builder. It must therefore run before any addParam, addFileBody or addJSONbody call, because the
 * fresh builder drops their additions. onResponse treats an "error" object in the reply as a
 * failure. It unwraps an RPutResponse to its claim before passing the result on.
 */
package pro.rnds.network.requests

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Method
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import java.io.File
import org.json.JSONObject
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.JParser
import pro.rnds.network.RequestErrorShow
import pro.rnds.network.UploadProgressCallback
import pro.rnds.network.requests.http_client.httpClient
import pro.rnds.network.responses.RPutResponse

class PutRequest(url : String,jParser: JParser) : BasicNetworkRequest , JSONObjectRequestListener {

    /**
     * Implementation
     */
    override var url: String = ""

    override var uploadProgressCallback: UploadProgressCallback? = null

    override fun clearParams() {}

    /**
     * variables
     */

    var parser: JParser = jParser

    var req : ANRequest.DynamicRequestBuilder? = null
    var callback : BasicNetworkRequestCallback? = null

    init {
        this.url = url
        req = AndroidNetworking.request(url, Method.PUT)
        req?.addHeaders("Content-Type", "application/json")
    }

    override fun addParam(key: String, value: String) {
        req?.addQueryParameter(key,value)
    }

    // Substitutes the "{key}" placeholder in the url and rebuilds the request
    override fun addQueryParam(key: String, value: String) {
        // For url "items/{id}", key "id" and value "7", this gives "items/7". Every occurrence is
        // replaced, case-sensitively, and a missing placeholder leaves the url unchanged.
        url = url.replace("{${key}}",value,false)
        // The builder is rebuilt because its url was fixed when it was created, so only the header
        // survives.
        req = AndroidNetworking.request(url, Method.PUT)
        req?.addHeaders("Content-Type", "application/json")
    }

    override fun addFileBody(file: File) {
        req?.addFileBody(file)
    }

    override fun addJSONbody(body: JSONObject) {
        req?.addJSONObjectBody(body)
    }


    override fun send(callback: BasicNetworkRequestCallback) {
        this.callback = callback

        val request = req?.setOkHttpClient(httpClient)
            ?.build()

        request?.getAsJSONObject(this)
    }

    override fun cancel() {}

    override fun onResponse(response: JSONObject?) {
        if(response == null){
            callback?.onError(null)
            return
        }
        // Expects "error" to hold an object with a string "message"; otherwise the JSON getters
        // throw.
        if(response.has("error")){
            val err = response.getJSONObject("error").getString("message")
            val error = RequestErrorShow()
            error.message = err
            callback?.onError(error)
        }else{
            parser.parse(response.toString()).let {

                if(it is RPutResponse<*>){
                    // Callers receive the claim itself rather than the wrapper, and a null claim
                    // throws here.
                    callback?.onSuccess(it.claim!!)
                }else{
                    callback?.onSuccess(it)
                }

            }
        }
    }

    override fun onError(anError: ANError?) {
        // Transport failures carry no detail, unlike errors reported inside the reply body.
        callback?.onError(null)
    }
}
