/*
 * Builds the authorization-page URL for a code-flow login and exposes it through url. It sends
 * nothing, because send and the other request methods are empty. The init block uses a GET builder
 * only to assemble the query: response type code, client id, the force_esia and mobile flags, and
 * the requested scopes.
 */
package pro.rnds.network.auth

import com.androidnetworking.AndroidNetworking

import java.io.File
import java.net.URLEncoder

import org.json.JSONObject

import pro.rnds.core.api.ServerSettings
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.UploadProgressCallback


class ServerAuth(serverUrl: String) : BasicNetworkRequest{


    override var uploadProgressCallback: UploadProgressCallback? = null
    private var requestUrl = ""
    init {
        val urlBase = AndroidNetworking.get(serverUrl)
        val encoded_redirect_uri = URLEncoder.encode(ServerSettings.DEFAULT_BG_SERVER + "/authorized", "UTF-8")

        // redirect_uri is appended after build and encoded by hand. It is the same address that
        // ExchangeToken sends along with the code.
        requestUrl = urlBase
            .addQueryParameter("response_type", "code")
            .addQueryParameter("client_id", ServerSettings.DEFAULT_SERVER_CLIENT_ID)
            .addQueryParameter("force_esia", "true")
            .addQueryParameter("mobile", "true")
            .addQueryParameter("scope", "openid profile email phone_number address snils")
            .build().url + "&redirect_uri=$encoded_redirect_uri"
    }
    override var url: String
        get() = requestUrl
        set(value) {
            this.requestUrl = value
        }

    override fun addParam(key: String, value: String) {
    }

    override fun addFileBody(file: File) {
    }

    override fun addQueryParam(key: String, value: String) {

    }

    override fun addJSONbody(body: JSONObject) {
    }

    override fun clearParams() {
    }

    override fun send(callback: BasicNetworkRequestCallback) {
    }

    override fun cancel() {
    }
}
