// Stand-in for Yandex MapKit (not served by the registries here): the factory, the MapKit instance
// and the camera animation. There is no tile engine or location source behind it; maps are drawn
// by MapView itself.
package com.yandex.mapkit

import android.content.Context
import com.yandex.mapkit.map.MapWindow
import com.yandex.mapkit.user_location.UserLocationLayer

object MapKitFactory {
    private val mapKit = MapKit()

    /** Nothing is fetched from the map service here, so the key is not needed. */
    fun setApiKey(apiKey: String) {}

    fun initialize(context: Context) {}

    fun getInstance(): MapKit = mapKit
}

/** Start and stop have nothing to pause: the stand-in holds no tiles, network or sensors. */
class MapKit internal constructor() {
    fun onStart() {}

    fun onStop() {}

    fun createUserLocationLayer(mapWindow: MapWindow) = UserLocationLayer()
}

/** Moves are applied at once; the animation is accepted and not played. */
class Animation(val type: Type, val duration: Float) {
    enum class Type { SMOOTH }
}
