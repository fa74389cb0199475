// Stand-in for Yandex MapKit (not served by the registries here): a geographic point in degrees.
package com.yandex.mapkit.geometry

class Point(val latitude: Double, val longitude: Double)
