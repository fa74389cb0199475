// Stand-in for Yandex MapKit (not served by the registries here): camera position, the tap
// listener and the map window.
package com.yandex.mapkit.map

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.Map

class CameraPosition(val target: Point, val zoom: Float, val azimuth: Float, val tilt: Float)

interface InputListener {
    fun onMapTap(map: Map, point: Point)
    fun onMapLongTap(map: Map, point: Point)
}

/** The window a map is shown in; the stand-in's user-location layer needs nothing from it. */
class MapWindow
