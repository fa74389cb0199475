/*
 * Sends a JSON POST through the AndroidNetworking builder and hands the parsed reply to a
 * caller-supplied callback. The constructor opens the builder with a JSON content-type header.
 * addParam, addFileBody and addJSONbody then add to it. send attaches the shared httpClient,
 * builds the request and dispatches it with this object as the listener. The library later calls
 * onResponse or onError, and both forward to the callback that send stored.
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
import pro.rnds.network.UploadProgressCallback
import pro.rnds.network.requests.http_client.httpClient

class PostRequest(url: String, jParser: JParser) : BasicNetworkRequest , JSONObjectRequestListener{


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

    /**
     * Every later step reaches this through safe calls, so if it is null, adding data and sending
     * do nothing.
     */
    var req : ANRequest.DynamicRequestBuilder? = null
    var callback : BasicNetworkRequestCallback? = null

    init {
        this.url = url
        req = AndroidNetworking.request(url, Method.POST)
        req?.addHeaders("Content-Type", "application/json")
    }

    override fun addParam(key: String, value: String) {
        // The pair goes into the query string, not the JSON body, even though the method is POST.
        req?.addQueryParameter(key , value)
    }

    override fun addQueryParam(key: String, value: String) {}

    override fun cancel() {}

    override fun addFileBody(file: File) {
        req?.addFileBody(file)
    }

    override fun addJSONbody(body: JSONObject) {
        req?.addJSONObjectBody(body)
    }

    override fun send(callback: BasicNetworkRequestCallback) {

        // Stored before dispatch because the listener methods run later and need to know whom to
        // notify.
        this.callback = callback

        val request = req?.setOkHttpClient(httpClient)
            ?.build()

        request?.getAsJSONObject (this)
    }

    override fun onResponse(response: JSONObject?) {
        response?.let {
            // The reply is turned back into a string and given to the parser; whatever the parser
            // returns is passed on unchanged.
            val data = parser.parse(response.toString())
            System.out.print( "\nPOST: $url \nresult:\n$it" )
            callback?.onSuccess(data)
        } ?: run {
            callback?.onError(null)
            System.out.print( "POST: $url \nJSON invalid:" )
        }
    }

    override fun onError(anError: ANError?) {
        System.out.print( "POST: $url \nerror: ${anError?.errorBody}\n${anError?.errorDetail}")
        callback?.onError(null)
    }
}
