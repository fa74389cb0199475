/*
 * Fetches a JSON array through the builder inherited from GetRequest, parses it into
 * RArrayOfBasicData and hands it to the caller's callback, logging each step. send stores the
 * callback and starts the call with this object as the array listener, so results arrive through
 * onResponse and onError here instead of through GetRequest's object handlers. An error whose
 * message mentions relogin becomes a session-expired action, and any other error triggers resends
 * before a generic error is reported.
 */
package pro.rnds.network.requests

import android.util.Log
import com.androidnetworking.common.ANRequest
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import java.io.File
import org.json.JSONArray
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.JParser
import pro.rnds.network.RequestErrorShow
import pro.rnds.network.SessionExpiredErrorAction
import pro.rnds.network.UploadProgressCallback
import pro.rnds.network.requests.http_client.httpClient
import pro.rnds.network.responses.RArrayOfBasicData

class ClaimListRequest(url:String, jParser: JParser): GetRequest(url, jParser), JSONArrayRequestListener {
    /**
     * Counts the resends made by onError. It is never reset, so the limit of three covers the
     * whole life of the instance, not each send call.
     */
    var tryCount = 0
    override var req: ANRequest.DynamicRequestBuilder?
        get() = super.req
        set(value) {
            super.req = value
        }

    override fun addFileBody(file: File) {

    }

    /**
     * Left empty, so unlike GetRequest no {key} placeholder is substituted and the builder is not
     * rebuilt.
     */
    override fun addQueryParam(key: String, value: String) {

    }

    override var uploadProgressCallback:UploadProgressCallback? = null

    var log = "RS_ClaimListRequest"

    private var requestUrl = ""
    private var pureUrl = ""
    override var url: String
        get() = requestUrl
        set(value) {
            requestUrl = value
        }
    override fun onResponse(response: JSONArray?) {
        Log.d(log, "onResponse $response")
        // The parser result is cast to RArrayOfBasicData, so a result of another type throws
        // ClassCastException here.
        var list = parser.parse(response!!.toString()) as RArrayOfBasicData
        if (callback != null) {
            callback?.onSuccess(list)
        } else {
            callback?.onError(null)
        }
    }

    override fun cancel() {
        Log.d(log, "cancel")
    }

    override fun onError(anError: ANError?) {
        if (req == null) Log.d(log, "req is null")
        Log.d(log, requestUrl)
        Log.d(log, "onError ${anError?.errorBody}")
        Log.d(log, "onError ${anError?.errorDetail}")
        if (anError?.message?.contains("relogin") == true) {

            if (callback != null) {
                callback?.onError(SessionExpiredErrorAction())
            }

        } else {
            // resend the request, at most three extra attempts; only the last failure is reported
            if (tryCount < 3) {
                tryCount++
                send(callback!!)
                return
            }
            var error = RequestErrorShow()
            error.message = "Ошибка выполнения запроса"
            if (callback != null) {
                callback?.onError(error)
            }

        }
    }

    override fun send(callback: BasicNetworkRequestCallback) {
        Log.d(log, "send")
        this.callback = callback

        if (req == null) Log.d(log, "req is null")
        Log.d(log, requestUrl)
        req?.setOkHttpClient(httpClient)?.build()?.getAsJSONArray(this)

    }

}
