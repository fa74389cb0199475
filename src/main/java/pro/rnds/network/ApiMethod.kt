/*
 * Each endpoint enum constant builds its own request object through this interface.
 */
package pro.rnds.network

interface ApiMethod {
    fun buildBasicRequest(): BasicNetworkRequest
}
