// Stand-in for Fast Android Networking (not served by the registries here): the listener
// interfaces. Results and errors arrive on the main thread.
package com.androidnetworking.interfaces

import com.androidnetworking.error.ANError
import org.json.JSONArray
import org.json.JSONObject

interface JSONObjectRequestListener {
    fun onResponse(response: JSONObject?)
    fun onError(anError: ANError?)
}

interface JSONArrayRequestListener {
    fun onResponse(response: JSONArray?)
    fun onError(anError: ANError?)
}

interface StringRequestListener {
    fun onResponse(response: String?)
    fun onError(anError: ANError?)
}

fun interface UploadProgressListener {
    fun onProgress(bytesUploaded: Long, totalBytes: Long)
}
