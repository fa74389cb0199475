// Stand-in for Yandex MapKit (not served by the registries here): the user-location layer, its
// listener and view. With no location source there is never a user position to show, so the layer
// adds no object and calls no listener.
package com.yandex.mapkit.user_location

import com.yandex.mapkit.layers.ObjectEvent

class UserLocationLayer internal constructor() {
    fun setVisible(on: Boolean) {}

    fun setHeadingEnabled(on: Boolean) {}

    fun setObjectListener(objectListener: UserLocationObjectListener?) {}
}

interface UserLocationObjectListener {
    fun onObjectAdded(userLocationView: UserLocationView)
    fun onObjectRemoved(userLocationView: UserLocationView)
    fun onObjectUpdated(userLocationView: UserLocationView, event: ObjectEvent)
}

class UserLocationView
