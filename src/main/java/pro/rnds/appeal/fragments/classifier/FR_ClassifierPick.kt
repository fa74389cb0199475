/*
 * Shows classifier items in a recycler fragment. onCreate reads the item layout id and an optional
 * preloaded BasicResponse from the arguments. onViewCreated applies that response directly, or
 * asks the presenter to fetch data when none was passed. Item actions go to outActionManager,
 * which the caller sets; if it is not set, they are dropped.
 */
package pro.rnds.appeal.fragments.classifier

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import pro.rnds.appeal.R
import pro.rnds.appeal.fragments.viper.ViperRecyclerView
import pro.rnds.core.Action
import pro.rnds.core.ActionManager
import pro.rnds.core.BasicResponse

class FR_ClassifierPick : ViperRecyclerView(){
    companion object {
        @JvmStatic
        val EXTRAS_CLASSIFIER = "EXTRAS_CLASSIFIER"
    }

    var outActionManager: ActionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null)
            // Without arguments, layout_item keeps its inherited value.
            layout_item = arguments!!.getInt(EXTRAS_ITEM_LAYOUT_ID)
        // If the extra is missing or not a BasicResponse, data stays null, and onViewCreated then
        // fetches through the presenter.
        data = arguments?.getSerializable(EXTRAS_CLASSIFIER) as? BasicResponse

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View  {
        return inflater.inflate(R.layout.fragment_classifier_list, null)

    }
    override fun ErrorNoResult() {

    }
    override fun EmptyViewHide() {
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        super.onViewCreated(view, savedInstanceState)
        setLoadingIndicateState(true)
        retainInstance = true

        if (data == null) {
          presenter?.retriveData()
        } else {
            // With caller-supplied data, pull-to-refresh is turned off and loading ends at once.
            _refresh?.isEnabled = false
           this.applyResult(data)
            onLoadEnd()
        }
        System.out.print(data?.size().toString() +"")

    }

    override fun onDataUpdated() {
    }

    /**
     * Only the loading indicator is cleared; the message is not shown.
     */
    override fun showError(message: String) {
        setLoadingIndicateState(false)

    }


   override fun onAction(action: Action, bundle: Bundle?) {
        outActionManager?.onAction(action, bundle)
    }
}
