/*
 * Groups the contracts of a VIPER screen as nested types, and the outer class serves only as a
 * namespace. The view calls the presenter, the presenter calls the interactor through
 * DataInteractorInput, and the interactor calls the remote and local data managers. Results flow
 * back through DataManagerOutput to the interactor and then through DataInteractorOutput to the
 * presenter.
 */
package pro.rnds.core.viper

import pro.rnds.core.BasicData
import pro.rnds.core.BasicFragment
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.ErrorAction

class Viper {

    interface DataStore{

        interface DataManagerOutput {
            fun  saveResponse(data: String)
            fun onDataRetrieved(data: BasicData)
            fun onDataChanged(data: BasicData)
            fun onError(errorMessage: ErrorAction?)
        }

         abstract class RemoteDataManagerInput(var request: BasicNetworkRequest) {
            /**
             * Starts as null, so remote results have no receiver until this is set.
             */
            var remoteRequestHandler: DataManagerOutput? = null

            abstract fun retrieveList()
            abstract fun  reloadList()
        }

        /**
         * The constructor parameter is not kept as a property, so a subclass must store its own
         * reference if it needs one.
         */
        abstract class LocalDataManagerInput<T>(requestHandler: DataManagerOutput){
            abstract fun retrieveList()
            abstract fun save(data: T)
            abstract  fun saveResponse(response: String)
        }

    }

    interface Interactor {

        interface DataInteractorOutput{
            fun dataUpdated()
            fun didRetrieveData(data: BasicData)
            fun didUpdateData(data: BasicData)
            fun onError(errorMessage: ErrorAction?)
        }

        abstract class DataInteractorInput(
                val presenter: DataInteractorOutput,
                val remoteDataManager: DataStore.RemoteDataManagerInput?,
                val localDataManager: DataStore.LocalDataManagerInput<BasicData>?) {

            abstract fun retrieveList()
            abstract fun reloadData()

        }

    }

    abstract class Presenter(var view: View,
                             var wireFrame: WireFrame,
                             var interactor: Interactor.DataInteractorInput?){


        abstract fun retriveData()
        abstract fun retriveMoreData()
        abstract fun reloadData()


        interface Advanced {
            fun onStart()
            fun OnStop()
        }

    }

    abstract class View: BasicFragment(){
        /**
         * Typed as the concrete BasicViperPresenter rather than the abstract Presenter, and null
         * until assigned.
         */
        var presenter: BasicViperPresenter? = null

       abstract fun onDataRetrived(data: BasicData)
       abstract fun onDataUpdated(data: BasicData)
       abstract fun onDataUpdated()
       abstract fun showError(message: String)

        /**
         * Optional for views: BasicViperPresenter checks for this interface before it starts or
         * ends loading.
         */
        interface Loading {
            fun onLoadStarted()
            fun onLoadEnd()
        }

    }
}
