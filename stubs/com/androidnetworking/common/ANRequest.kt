// Stand-in for Fast Android Networking (not served by the registries here): request builders and
// the built request, doing real HTTP through OkHttp. The call runs on OkHttp's dispatcher threads;
// listeners (results, errors, upload progress) are called on the main looper. A non-2xx answer
// reaches onError with the server's body as errorBody and message.
package com.androidnetworking.common

import android.os.Handler
import android.os.Looper
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.UploadProgressListener
import java.io.File
import java.io.IOException
import java.net.URLConnection
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import org.json.JSONArray
import org.json.JSONObject

enum class Method { GET, POST, PUT }

/** OkHttp's dispatcher has no priorities, so every request is queued alike. */
enum class Priority { HIGH }

/** The type parameter carries nothing; it exists because callers write ANRequest<*>. */
class ANRequest<T> internal constructor(
    /** The full URL, query parameters included. */
    val url: String,
    private val request: Request,
    private val client: OkHttpClient,
) {
    private val mainThread = Handler(Looper.getMainLooper())
    private var uploadProgressListener: UploadProgressListener? = null
    @Volatile private var call: Call? = null
    @Volatile private var cancelled = false
    /** Set once the answer has reached a listener; until then a cancel reports to onError. */
    @Volatile private var delivered = false
    private var onCancel: ((ANError) -> Unit)? = null

    fun setUploadProgressListener(listener: UploadProgressListener): ANRequest<T> {
        uploadProgressListener = listener
        return this
    }

    fun getAsJSONObject(listener: JSONObjectRequestListener) =
        execute({ JSONObject(it) }, listener::onResponse, listener::onError)

    fun getAsJSONArray(listener: JSONArrayRequestListener) =
        execute({ JSONArray(it) }, listener::onResponse, listener::onError)

    /**
     * A request not yet answered reports the cancel once, to its listener's onError (errorDetail
     * "requestCancelledError"); after that, it calls none of its listeners.
     */
    fun cancel(forceCancel: Boolean) {
        if (cancelled) return
        cancelled = true
        call?.cancel()
        val fail = onCancel ?: return
        if (!delivered) mainThread.post { fail(ANError("request cancelled", null, "requestCancelledError")) }
    }

    private fun <R> execute(parse: (String) -> R, deliver: (R) -> Unit, fail: (ANError) -> Unit) {
        val listener = uploadProgressListener
        val body = request.body
        val toSend = if (listener != null && body != null) {
            request.newBuilder().method(request.method, ProgressBody(body, listener)).build()
        } else request
        val newCall = client.newCall(toSend)
        call = newCall
        onCancel = fail
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) =
                answer { fail(ANError(e.message, null, "connectionError", e)) }

            override fun onResponse(call: Call, response: Response) {
                val text = try {
                    response.use { it.body!!.string() }
                } catch (e: IOException) {
                    return onFailure(call, e)
                }
                if (!response.isSuccessful) {
                    return answer { fail(ANError(text, text, "responseFromServerError")) }
                }
                val parsed = runCatching { parse(text) }
                answer { parsed.fold(deliver) { fail(ANError(it.message, text, "parseError", it)) } }
            }
        })
    }

    private fun onMain(action: () -> Unit) {
        mainThread.post { if (!cancelled) action() }
    }

    /** Hands the answer to a listener on the main thread, unless the request was cancelled. */
    private fun answer(action: () -> Unit) = onMain { delivered = true; action() }

    /** Counts the bytes OkHttp writes and reports them on the main thread. */
    private inner class ProgressBody(
        private val body: RequestBody,
        private val listener: UploadProgressListener,
    ) : RequestBody() {
        override fun contentType() = body.contentType()

        override fun contentLength() = body.contentLength()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            var written = 0L
            val counting = object : ForwardingSink(sink) {
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    written += byteCount
                    val uploaded = written
                    onMain { listener.onProgress(uploaded, total) }
                }
            }.buffer()
            body.writeTo(counting)
            counting.flush()
        }
    }

    /** What all builders share: URL, query parameters, headers, client. */
    abstract class Builder internal constructor(private val url: String, private val method: Method) {
        private val query = mutableListOf<Pair<String, String>>()
        private val headers = Headers.Builder()
        private var client: OkHttpClient? = null

        fun addHeaders(key: String, value: String): Builder {
            headers.add(key, value)
            return this
        }

        fun addQueryParameter(key: String, value: String): Builder {
            query.add(key to value)
            return this
        }

        fun setOkHttpClient(okHttpClient: OkHttpClient): Builder {
            client = okHttpClient
            return this
        }

        fun setPriority(priority: Priority): Builder = this

        /** Null: no body (a GET); POST and PUT then send an empty one. */
        protected abstract fun body(): RequestBody?

        fun build(): ANRequest<Any> {
            val httpUrl = url.toHttpUrl().newBuilder()
                .apply { query.forEach { (key, value) -> addQueryParameter(key, value) } }
                .build()
            val body = body() ?: if (method == Method.GET) null else ByteArray(0).toRequestBody()
            val request = Request.Builder().url(httpUrl).headers(headers.build()).method(method.name, body).build()
            return ANRequest(httpUrl.toString(), request, client ?: defaultClient)
        }
    }

    /**
     * One body: JSON, a string or a file. A string or file body has no media type of its own, so
     * a Content-Type header set by the caller is what the server sees.
     */
    open class DynamicRequestBuilder internal constructor(url: String, method: Method) : Builder(url, method) {
        private var body: RequestBody? = null

        fun addJSONObjectBody(jsonObject: JSONObject): DynamicRequestBuilder {
            body = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            return this
        }

        fun addStringBody(string: String): DynamicRequestBuilder {
            body = string.toRequestBody()
            return this
        }

        fun addFileBody(file: File): DynamicRequestBuilder {
            body = file.asRequestBody()
            return this
        }

        override fun body() = body
    }

    /** The type parameter carries nothing; it exists because callers write PostRequestBuilder<*>. */
    class PostRequestBuilder<T> internal constructor(url: String) : DynamicRequestBuilder(url, Method.POST)

    /** A multipart/form-data POST. The type parameter exists because callers write MultiPartBuilder<*>. */
    class MultiPartBuilder<T> internal constructor(url: String) : Builder(url, Method.POST) {
        private val parts = MultipartBody.Builder().setType(MultipartBody.FORM)

        fun addMultipartFile(key: String, file: File): MultiPartBuilder<T> {
            val type = (URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream").toMediaType()
            parts.addFormDataPart(key, file.name, file.asRequestBody(type))
            return this
        }

        fun addMultipartParameter(key: String, value: String): MultiPartBuilder<T> {
            parts.addFormDataPart(key, value)
            return this
        }

        override fun body() = parts.build()
    }

    private companion object {
        val defaultClient by lazy { OkHttpClient() }
    }
}
