/*
 * Connects a presenter to its data managers. A list request goes to the local manager first and
 * then to the remote one, while a reload goes only to the remote one. Results and errors arriving
 * through the data-manager callbacks are passed unchanged to the presenter.
 */
package pro.rnds.core.viper

import java.io.Serializable

import pro.rnds.core.BasicData
import pro.rnds.network.ErrorAction

class BasicInteractor(presenter: Viper.Interactor.DataInteractorOutput,
                      remoteDataManager: Viper.DataStore.RemoteDataManagerInput?,
                      localDataManager: Viper.DataStore.LocalDataManagerInput<BasicData>?)
    : Viper.Interactor.DataInteractorInput(presenter, remoteDataManager, localDataManager),
        Viper.DataStore.DataManagerOutput, Serializable {

    override fun saveResponse(data: String) {
    }

    override
    fun retrieveList() {
        // Either manager may be null and is then skipped; with both null the call does nothing.
        localDataManager?.retrieveList()
        remoteDataManager?.retrieveList()
    }

    override
    fun reloadData() {
        remoteDataManager?.reloadList()
    }

    override fun onDataRetrieved(data: BasicData) {
        presenter.didRetrieveData(data)
    }

    override fun onDataChanged(data: BasicData) {
        presenter.didUpdateData(data)
    }

    override fun onError(errorMessage: ErrorAction?) {
        presenter.onError(errorMessage)
    }

}
