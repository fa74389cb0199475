/*
 * Single-method contract for an object that starts a file upload.
 */
package pro.rnds.core

interface FileUploadTask {
    fun startUpload()
}
