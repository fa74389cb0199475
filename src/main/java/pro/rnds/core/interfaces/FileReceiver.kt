/*
 * Callback that receives a file together with its FileReceiverType, photo or video.
 */
package pro.rnds.core.interfaces

import java.io.File

interface FileReceiver {
    fun on(file: File, type: FileReceiverType)
}
