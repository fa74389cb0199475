/*
 * Tells a FileReceiver whether the file it got is a photo or a video.
 */
package pro.rnds.core.interfaces

enum class FileReceiverType {
    TYPE_PHOTO,
    TYPE_VIDEO
}
