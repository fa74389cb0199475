// Stand-in for Yandex MapKit's runtime (not served by the registries here): names a placemark's
// icon by its drawable resource. The stand-in map draws a dot instead of the icon.
package com.yandex.runtime.image

import android.content.Context

class ImageProvider private constructor(val resourceId: Int) {
    companion object {
        @JvmStatic
        fun fromResource(context: Context?, resourceId: Int) = ImageProvider(resourceId)
    }
}
