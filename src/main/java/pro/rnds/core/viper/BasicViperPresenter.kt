/*
 * Drives a VIPER view from interactor results. Each data request first tells a loading-capable
 * view that loading has started, then delegates to the interactor. The interactor's callbacks end
 * the loading state and hand the data to the view. On an error the presenter shows an error on the
 * view; for an expired session it also clears the stored access token and, if the view's activity
 * is a BasicActivity, returns to its home screen.
 */
package pro.rnds.core.viper

import java.io.Serializable

import pro.rnds.core.BasicActivity
import pro.rnds.core.BasicData
import pro.rnds.core.api.AccessToken
import pro.rnds.network.ErrorAction
import pro.rnds.network.SessionExpiredErrorAction

class BasicViperPresenter(view: Viper.View,
                          wireFrame: WireFrame,
                          interactor: Viper.Interactor.DataInteractorInput?)
    :Viper.Presenter(view,wireFrame, interactor),
        Viper.Interactor.DataInteractorOutput, Serializable {


    override
    fun retriveData() {
        if(view is Viper.View.Loading) {
            (view as Viper.View.Loading).onLoadStarted()
        }
        interactor?.retrieveList()
    }

    override
    /**
     * This follows the same path as retriveData and keeps no paging state, so asking for more data
     * requests the whole list from the interactor again.
     */
    fun retriveMoreData(){
        if(view is Viper.View.Loading) {
            (view as Viper.View.Loading).onLoadStarted()
        }
        interactor?.retrieveList()
    }

    override
    fun reloadData(){
        if(view is Viper.View.Loading) {
            (view as Viper.View.Loading).onLoadStarted()
        }
        interactor?.reloadData()
    }

    override
    fun dataUpdated() {
        view.onDataUpdated()
    }

    override
    fun didRetrieveData(data: BasicData) {
        if(view is Viper.View.Loading) {
            (view as Viper.View.Loading).onLoadEnd()
        }
        view.onDataRetrived(data)
    }

    override
    fun didUpdateData(data: BasicData) {
        // Unlike didRetrieveData, the view receives the data before the loading indicator is
        // ended.
        view.onDataUpdated(data)
        if(view is Viper.View.Loading) {
            (view as Viper.View.Loading).onLoadEnd()
        }
    }

    override
    fun onError(errorMessage: ErrorAction?) {
        view.showError("")
        if(errorMessage is SessionExpiredErrorAction){
            // Session is no longer valid: drop the stored token and go back to the home screen
            AccessToken(view.context!!).remove(view.context!!)
            if (view.activity is BasicActivity){
                (view.activity as BasicActivity).openHomeScreen()
            }
        }
    }
}
