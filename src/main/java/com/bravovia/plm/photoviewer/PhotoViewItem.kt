package com.bravovia.plm.photoviewer

import android.graphics.Bitmap
import java.io.Serializable

/**
 * image is filled in after loading, not by the caller who builds the item.
 */
data class PhotoViewItem(
    var image: Bitmap?,
    var imageUrl: String,
    var imageDescr: String
) : Serializable
