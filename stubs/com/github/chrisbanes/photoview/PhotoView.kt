// Stand-in for PhotoView (not served by the registries here): an image view whose setScale zooms
// the picture about the view's centre.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    fun setScale(scale: Float, animate: Boolean) {
        if (animate) {
            animate().scaleX(scale).scaleY(scale)
        } else {
            animate().cancel()
            scaleX = scale
            scaleY = scale
        }
    }
}
