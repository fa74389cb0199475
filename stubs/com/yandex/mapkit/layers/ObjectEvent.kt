// Stand-in for Yandex MapKit (not served by the registries here): the event passed with an updated
// map object.
package com.yandex.mapkit.layers

open class ObjectEvent
