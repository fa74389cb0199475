/*
 * Uploads files as a multipart request, reports upload progress, and passes the parsed
 * "attachment" result to a callback. The constructor creates the upload builder. addParam,
 * addFileBody and addJSONbody add query parameters and parts to that builder, so they must run
 * before send. send builds the request, attaches the progress listener and enqueues it with this
 * object as the JSON listener. The built request is kept in execute so cancel can stop it, and the
 * outcome reaches the stored callback through onResponse or onError.
 */
package pro.rnds.network.requests

import android.util.Log
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.JParser
import pro.rnds.network.UploadProgressCallback
import pro.rnds.network.requests.http_client.httpClient
import java.io.File

class AttachUploadRequest(url: String, jParser: JParser): BasicNetworkRequest, JSONObjectRequestListener {
    override var url = ""
    var fileNum: Int = 0
    var req: ANRequest.MultiPartBuilder<*>? = null
    var execute: ANRequest<*>? = null
    var callback: BasicNetworkRequestCallback? = null
    var parser: JParser = jParser
    override var uploadProgressCallback: UploadProgressCallback? = null

    init {
        this.url = url
        this.req = AndroidNetworking.upload(url)
        req?.addHeaders("Content-Type","application/json")
    }

    override fun cancel() {
        this.execute?.cancel(true)
    }


    override fun addParam(key: String, value: String) {
        req?.addQueryParameter(key,value)
    }

    override fun clearParams() {

    }

    override fun addFileBody(file: File) {
        // Each file becomes its own part under the same "file" name, and fileNum counts the calls.
        fileNum++
        req?.addMultipartFile("file", file)
    }

    override fun addJSONbody(body: JSONObject) {
        // The JSON goes out as a text part named "claim", not as a JSON request body.
        req?.addMultipartParameter("claim", body.toString())
    }

    override fun addQueryParam(key: String, value: String) {

    }



    override fun send(callback: BasicNetworkRequestCallback) {
        this.callback = callback
        req?.setOkHttpClient(httpClient)?.setPriority(Priority.HIGH)
        this.execute = req?.build()
        this.execute?.setUploadProgressListener { bytesUploaded, totalBytes ->
            Log.d("PPROG", "bytesUploaded $bytesUploaded")
            Log.d("PPROG", "totalBytes $totalBytes")
            // For example, 512 of 2048 bytes gives 25.0.
            val percentage = (bytesUploaded.toDouble() / totalBytes) * 100
            uploadProgressCallback?.onProgressChanged(percentage)
        }
        this.execute?.getAsJSONObject(this)
    }

    override fun onResponse(response: JSONObject?) {
        // Only the "attachment" object is parsed. A response without it, or a null response, is
        // reported as an error with no details.
        response?.optJSONObject("attachment")?.let {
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
