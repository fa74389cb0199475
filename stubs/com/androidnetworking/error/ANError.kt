// Stand-in for Fast Android Networking (not served by the registries here): the error a request
// listener receives. For an HTTP error the server's body is both errorBody and the message.
package com.androidnetworking.error

class ANError(
    message: String?,
    val errorBody: String?,
    /** What went wrong: "responseFromServerError", "parseError", "connectionError" or "requestCancelledError". */
    val errorDetail: String,
    cause: Throwable? = null,
) : Exception(message, cause)
