// Stand-in for Yandex MapKit (not served by the registries here): the location listener and its
// types. The stand-in has no location source, so nothing calls the listener.
package com.yandex.mapkit.location

class Location

enum class LocationStatus { NOT_AVAILABLE, AVAILABLE }

interface LocationListener {
    fun onLocationUpdated(location: Location)
    fun onLocationStatusUpdated(status: LocationStatus)
}
