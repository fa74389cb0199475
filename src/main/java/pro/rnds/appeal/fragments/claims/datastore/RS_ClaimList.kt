/*
 * Acts as the remote data manager for claims around one network request. retrieveList sends the
 * request with this object as its callback, and onSuccess and onError pass the outcome to
 * remoteRequestHandler. reloadList clears the request parameters before sending again.
 */
package pro.rnds.appeal.fragments.claims.datastore

import android.util.Log

import java.io.Serializable

import pro.rnds.core.BasicData
import pro.rnds.core.viper.Viper
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.ErrorAction

class RS_ClaimList(request:BasicNetworkRequest) : Viper.DataStore.RemoteDataManagerInput(request), BasicNetworkRequestCallback, Serializable {

    var log = "RS_ClaimList"
    override fun retrieveList() {
        request.send(this)
        if(request !=null ){
            Log.d(log, "retrieveList");
        }else{
            Log.d(log, "request is null")
        }
    }

    override fun reloadList() {
        Log.d(log, "reloadList");
        request.clearParams()
        retrieveList()
    }

    override fun onSuccess(data: BasicData) {
        Log.d(log, "onSuccess "+data);
        // If no handler is attached, the result is dropped.
        remoteRequestHandler?.onDataRetrieved(data)
    }

    override fun onError(errorMessage: ErrorAction?) {
        Log.d(log, "onError "+errorMessage);
        remoteRequestHandler?.onError(errorMessage)
    }

}
