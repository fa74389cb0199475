/*
 * Contract for endpoints that each build their full request URL.
 */
package pro.rnds.network.url

interface ApiPathExtractor {
    fun url():String
}
