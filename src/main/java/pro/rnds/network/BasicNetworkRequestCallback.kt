/*
 * This receives a request's outcome: parsed data on success, or an optional error action.
 */
package pro.rnds.network

import pro.rnds.core.BasicData

interface BasicNetworkRequestCallback {
     fun onSuccess(data: BasicData)
     fun onError(errorMessage: ErrorAction?)
}
