/*
 * Upload stages an AttachCard can show; enums are serializable, so they can be stored in a
 * fragment's arguments.
 */
package pro.rnds.appeal.ui

enum class AttachCardState {
    idle, awaitUpload, inUpload, uploaded, failed
}
