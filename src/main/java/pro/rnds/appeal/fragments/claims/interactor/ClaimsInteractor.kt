/*
 * Connects a presenter to optional local and remote data managers for claims. retrieveList asks
 * both managers, while reloadData asks only the remote one. Results come back through the
 * DataManagerOutput callbacks and go on to the presenter. Array results are filtered by archive
 * state according to the active flag set at construction, and any other data passes through
 * unchanged.
 */
package pro.rnds.appeal.fragments.claims.interactor

import android.util.Log

import java.io.Serializable

import pro.rnds.core.BasicData
import pro.rnds.core.viper.Viper
import pro.rnds.entities.Claim
import pro.rnds.network.ErrorAction
import pro.rnds.network.responses.RArrayOfBasicData

class ClaimsInteractor(var active :Boolean,presenter: Viper.Interactor.DataInteractorOutput, remoteDataManager: Viper.DataStore.RemoteDataManagerInput?, localDataManager: Viper.DataStore.LocalDataManagerInput<BasicData>?) : Viper.Interactor.DataInteractorInput(presenter, remoteDataManager, localDataManager), Viper.DataStore.DataManagerOutput, Serializable {

    override fun retrieveList() {
        localDataManager?.retrieveList()
        remoteDataManager?.retrieveList()
    }

    override fun reloadData() {
        remoteDataManager?.reloadList()
    }

    override fun onError(errorMessage: ErrorAction?) {
        presenter.onError(errorMessage)
        Log.d("error", "errorMessage");
    }

    override fun onDataRetrieved(data: BasicData) {
        if(data is RArrayOfBasicData){
            // Active list keeps non-archived claims, inactive list keeps archived ones
            var filtered = RArrayOfBasicData()
            // If data.data is not an ArrayList, list is null and the presenter gets an empty
            // filtered array.
            val list = data.data as? ArrayList<Claim>
            // Example: for claims [archived A, open B], active=true passes [B] and active=false
            // passes [A].
            list?.forEach {
                if (it.isArchive()) {
                    if (!active)
                        filtered.data.add(it)
                } else {
                    if (active)
                        filtered.data.add(it)
                }
            }
            presenter.didRetrieveData(filtered)
        }else {
            presenter.didRetrieveData(data)
        }
    }

    override fun onDataChanged(data: BasicData) {
        presenter.didUpdateData(data)
    }

    override fun saveResponse(data: String) {

    }
}
