/*
 * Serializable CoordinateProvider whose lat and lng always read the current latCoord and lngCoord,
 * which can be changed.
 */
package pro.rnds.core

import java.io.Serializable

class SimpleCoordinate(var latCoord : Double, var lngCoord : Double) : CoordinateProvider, Serializable{

    override val lat: Double
        get() = latCoord

    override val lng: Double
        get() = lngCoord
}
