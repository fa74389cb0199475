/*
 * Read-only latitude and longitude as Double values.
 */
package pro.rnds.core

interface CoordinateProvider {
    val lat : Double;
    val lng : Double;
}
