/*
 * Exchanges an authorization code for an access token with one POST request. The constructor opens
 * a POST builder on the given URL, and addParam puts a query parameter on it and keeps the value
 * in token. send then adds the client credentials, the content type and the grant fields, and
 * fires the request with this object as its listener. A JSON reply reaches the callback as an
 * AccessToken, and an error reaches it as onError(null). addParam must run before send, since send
 * builds the request.
 */
package pro.rnds.network.auth

import android.util.Base64

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Method
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.StringRequestListener

import java.io.File
import java.util.Locale

import org.json.JSONObject

import pro.rnds.core.api.AccessToken
import pro.rnds.core.api.ServerSettings
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.UploadProgressCallback


class ExchangeToken(url: String) : BasicNetworkRequest, JSONObjectRequestListener,
    StringRequestListener {
    override var url: String = ""
    var req : ANRequest.DynamicRequestBuilder? = null
    var callback : BasicNetworkRequestCallback?=null
    var token = ""
    init {
        this.url = url
        req = AndroidNetworking.request(url, Method.POST)
    }
    override fun addParam(key: String, value: String) {
        req?.addQueryParameter(key, value)
        token = value
    }

    override fun addQueryParam(key: String, value: String) {
    }

    override fun addJSONbody(body: JSONObject) {
    }

    override fun addFileBody(file: File) {
    }

    override fun clearParams() {
    }

    override fun send(callback: BasicNetworkRequestCallback) {
        this.callback = callback
        val cred = String.format(
            Locale.US,
            "%s:%s",
            ServerSettings.DEFAULT_SERVER_CLIENT_ID,
            ServerSettings.DEFAULT_SERVER_CLIENT_SECRET)
        // The Basic auth header is the client id and secret joined by a colon and Base64-encoded
        // with NO_WRAP, so the header value stays on one line.
        val auth = "Basic " + Base64.encodeToString(cred.toByteArray(), Base64.NO_WRAP)

        req?.addHeaders("Authorization", auth)
        req?.addHeaders("Content-Type", "application/x-www-form-urlencoded")
        req?.addQueryParameter("grant_type", "authorization_code")
        req?.addQueryParameter("redirect_uri", ServerSettings.DEFAULT_BG_SERVER + "/authorized")
        req?.addStringBody("grant_type=authorization_code&redirect_uri=" + ServerSettings.DEFAULT_BG_SERVER + "/authorized")
        // The request runs asynchronously, and the reply comes back through onResponse(JSONObject)
        // or onError below.
        req?.build()?.getAsJSONObject(this)
    }

    override fun cancel() {
    }

    override var uploadProgressCallback: UploadProgressCallback? = null
    override fun onResponse(response: String?) {
    }

    override fun onResponse(response: JSONObject?) {
        // A null body is dropped without calling the callback.
        if (response != null) {
            callback?.onSuccess(AccessToken(response))
        }
    }

    override fun onError(anError: ANError?) {
        callback?.onError(null)
    }
}
