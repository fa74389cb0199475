// Stand-in for Fast Android Networking (not served by the registries here): the entry points that
// start a request builder; the requests themselves run through OkHttp (see ANRequest).
package com.androidnetworking

import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Method

object AndroidNetworking {
    fun request(url: String, method: Method): ANRequest.DynamicRequestBuilder =
        ANRequest.DynamicRequestBuilder(url, method)

    fun get(url: String): ANRequest.DynamicRequestBuilder = ANRequest.DynamicRequestBuilder(url, Method.GET)

    fun post(url: String): ANRequest.PostRequestBuilder<Any> = ANRequest.PostRequestBuilder(url)

    fun upload(url: String): ANRequest.MultiPartBuilder<Any> = ANRequest.MultiPartBuilder(url)
}
