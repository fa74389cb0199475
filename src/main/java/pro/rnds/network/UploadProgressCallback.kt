/*
 * This receives upload progress as a Double percent value and is serializable alongside its
 * request.
 */
package pro.rnds.network

import java.io.Serializable

interface UploadProgressCallback : Serializable {
    fun onProgressChanged(percent: Double)
}
