/*
 * This is the contract for a serializable network request: it collects parameters, query values
 * and JSON or file bodies, then sends and reports through a callback.
 */
package pro.rnds.network

import java.io.File
import java.io.Serializable

import org.json.JSONObject

interface BasicNetworkRequest: Serializable {
    /**
     * Отправляет запрос на сервер и обрабатывает результат.
     */
     fun send(callback: BasicNetworkRequestCallback)
    
     fun addFileBody(file: File)
    
     fun addJSONbody(body: JSONObject)
    
     fun addParam(key: String, value: String)
    
     fun addQueryParam(key: String, value: String)
    
     fun clearParams()
    
     fun cancel()
    
     var url: String
    
     /**
      * This is Serializable too, so a request that holds it can still be serialized.
      */
     var uploadProgressCallback: UploadProgressCallback?
    
    enum class Params(val key: String) {
        // These are the key strings for paging parameters.
        PAGE("page"),
        LIMIT("limit")
    }
}
