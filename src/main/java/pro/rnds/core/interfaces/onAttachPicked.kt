/*
 * Callback with one method for each attachment source: photo or video, from camera or gallery.
 */
package pro.rnds.core.interfaces

interface onAttachPicked {

    fun onPhotoCamera()
    fun onPhotoGallary()
    fun onVideoCamera()
    fun onVideoGallary()
}
