package com.bravovia.plm.photoviewer

import android.graphics.Bitmap
import java.io.Serializable

/**
 * image is filled in after loading, not by the caller who builds the item. A Bitmap is not
 * Serializable, so image stays out of the saved fragment arguments.
 */
data class PhotoViewItem(
    @Transient var image: Bitmap?,
    var imageUrl: String,
    var imageDescr: String
) : Serializable
