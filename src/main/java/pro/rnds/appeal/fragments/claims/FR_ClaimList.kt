/*
 * Builds the claim list screen on a recycler base and wires a presenter, a ClaimsInteractor and an
 * RS_ClaimList data store into one chain. The chain is built in onCreate only on a fresh start
 * with no item layout argument, and again in onViewCreated whenever arguments exist. Each time,
 * the data store's request handler and the presenter both point at the same interactor. The
 * interactor is active only when the main claim list layout is in use. Once the view exists, data
 * is requested and the empty-state hooks switch the empty layer and the create buttons.
 */
package pro.rnds.appeal.fragments.claims

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import pro.rnds.appeal.R
import pro.rnds.appeal.drawer.FR_Drawer
import pro.rnds.appeal.fragments.claim.detail.FR_ClaimDetail
import pro.rnds.appeal.fragments.claims.datastore.RS_ClaimList
import pro.rnds.appeal.fragments.claims.interactor.ClaimsInteractor
import pro.rnds.appeal.fragments.viper.ViperRecyclerView
import pro.rnds.core.Action
import pro.rnds.core.EmptyData
import pro.rnds.core.api.AccessToken
import pro.rnds.core.interfaces.onDrawerPick
import pro.rnds.core.viper.BasicViperPresenter
import pro.rnds.network.Api

class FR_ClaimList : ViperRecyclerView() {

    var log = "FR_ClaimList"
    /**
     * Layout inflated by onCreateView. Arguments can replace it, and its value decides whether the
     * interactor is active.
     */
    var fragment_layout_id: Int = R.layout.fragment_claim_list

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Setup is skipped when the fragment is restored from saved state.
        if (savedInstanceState == null) {
            Log.d(log, "onCreate")
            arguments?.let {
                Log.d(log, "have bundle")
                if (it.containsKey(EXTRAS_FRAGMENT_LAYOUT_ID)) {
                    fragment_layout_id = it.getInt(EXTRAS_FRAGMENT_LAYOUT_ID)
                }
                if (it.containsKey(EXTRAS_ITEM_LAYOUT_ID)) {
                    layout_item = it.getInt(EXTRAS_ITEM_LAYOUT_ID)
                } else {
                    layout_item = pro.rnds.entities.R.layout.adapter_claim_cell
                    var dm = RS_ClaimList(Api.Claims.LIST.buildBasicRequest())
                    var wf = WF_ClaimList()

                    var pr = BasicViperPresenter(this, wf, null)
                    var interactor = ClaimsInteractor(
                        active = (fragment_layout_id == R.layout.fragment_claim_list),
                        presenter = pr,
                        remoteDataManager = dm,
                        null
                    )
                    // Both links target one interactor, so remote responses reach the presenter
                    // through it.
                    dm.remoteRequestHandler = interactor
                    pr.interactor = interactor
                    presenter = pr
                    Log.d(log, "All Viper Modules are ready")
                }
            }
            if (arguments == null) {
                Log.d(log, "No bundle")
            }
        }


    }

    /**
     * Inflates the layout picked in onCreate, so that argument must already be read when this
     * runs.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(fragment_layout_id, container, false)
    }

    override fun onResume() {
        AccessToken(requireContext())
        Log.d(log, "onResume")
        // Requests data only while the base class holds none, so resuming does not refetch a
        // loaded list.
        if (data == null) {
            Log.d(log, "data is null")
            presenter?.retriveData()
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rebuilds the whole chain on every view creation that has arguments, replacing any
        // presenter set in onCreate.
        arguments?.let {
            Log.d(log, "onViewCreated have bundle")
            if (it.containsKey(EXTRAS_FRAGMENT_LAYOUT_ID)) {
                fragment_layout_id = it.getInt(EXTRAS_FRAGMENT_LAYOUT_ID)
            }
            // The default item layout is set first so that the argument can override it.
            layout_item = pro.rnds.entities.R.layout.adapter_claim_cell
            if (it.containsKey(EXTRAS_ITEM_LAYOUT_ID)) {
                layout_item = it.getInt(EXTRAS_ITEM_LAYOUT_ID)
            }
            var dm = RS_ClaimList(Api.Claims.LIST.buildBasicRequest())
            var wf = WF_ClaimList()

            var pr = BasicViperPresenter(this, wf, null)
            var interactor = ClaimsInteractor(
                active = (fragment_layout_id == R.layout.fragment_claim_list),
                presenter = pr,
                remoteDataManager = dm,
                null
            )
            dm.remoteRequestHandler = interactor
            pr.interactor = interactor
            presenter = pr
            Log.d(log, "All Viper Modules are ready")
        }
        super.onViewCreated(view, savedInstanceState)
        // The loading indicator stays on until data arrives or showError turns it off.
        setLoadingIndicateState(true)
        Log.d(log, "onViewCreated")

        // Both create buttons send the open-create action straight to the base handler, bypassing
        // this class's onAction.
        if (view.findViewById<View?>(R.id.new_claim) != null) {
            view.findViewById<TextView>(R.id.new_claim).setOnClickListener {
                super.onAction(Action(it, 0, EmptyData(), Action.claim.openClaimCreate), null)
            }
        }
        if (view.findViewById<View?>(R.id.new_claim_fab) != null) {
            view.findViewById<FloatingActionButton>(R.id.new_claim_fab).setOnClickListener {
                super.onAction(Action(it, 0, EmptyData(), Action.claim.openClaimCreate), null)
            }
        }
        // Toolbar navigation opens the drawer as a dialog. The activity becomes its callback only
        // if it implements onDrawerPick.
        if (view.findViewById<View?>(R.id.toolbar) != null) {
            (activity as AppCompatActivity).setSupportActionBar(view.findViewById(R.id.toolbar))
            view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                var drawer = FR_Drawer()
                drawer.callback = activity as? onDrawerPick
                drawer.show(requireActivity().supportFragmentManager, "")
            }
        }

        if (view.findViewById<View?>(R.id.archive_toolbar) != null) {
            (activity as AppCompatActivity).setSupportActionBar(view.findViewById(R.id.archive_toolbar))
            view.findViewById<Toolbar>(R.id.archive_toolbar).setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        // Both create buttons start hidden. ErrorNoResult and EmptyViewHide reveal one of them
        // later.
        if (view.findViewById<View?>(R.id.new_claim_fab) != null) {
            view.findViewById<View?>(R.id.new_claim_fab)?.visibility = View.GONE
        }
        if (view.findViewById<View?>(R.id.new_claim) != null) {
            view.findViewById<View?>(R.id.new_claim)?.visibility = View.GONE
        }
        retainInstance = true
        // Fetches on every view creation. onResume asks again only if data is still null by then.
        presenter?.retriveData()
        if (presenter == null) {
            Log.d(log, "presenter is null")

        }
    }

    override fun onDataUpdated() {
        Log.d(log, "onDataUpdated")
    }

    override fun showError(message: String) {
        // Turns off the loading indicator so the screen does not stay busy after a failure.
        setLoadingIndicateState(false)
        Log.d(log, "showError: message")
    }

    override fun ErrorNoResult() {
        // On an empty result, shows the empty layer and the inline create button and hides the
        // floating one. EmptyViewHide reverses all three.
        view?.findViewById<View?>(R.id.emptyLayer)?.visibility = View.VISIBLE
        view?.findViewById<View?>(R.id.new_claim)?.visibility = View.VISIBLE
        view?.findViewById<View?>(R.id.new_claim_fab)?.visibility = View.GONE
    }

    override fun EmptyViewHide() {
        view?.findViewById<View?>(R.id.emptyLayer)?.visibility = View.GONE
        view?.findViewById<View?>(R.id.new_claim)?.visibility = View.GONE
        view?.findViewById<View?>(R.id.new_claim_fab)?.visibility = View.VISIBLE
    }


    override fun onAction(a: Action, bundle: Bundle?) {

        when (a.code) {
            // Shows the refresh spinner and reloads, then still passes the action to the base
            // handler below.
            Action.claim.forceReload -> {
                _refresh?.isRefreshing = true
                presenter?.reloadData()
            }
            Action.claim.openClaimDetail -> {
                // Puts the action's item under FR_ClaimDetail's key and returns early, so the base
                // handler gets this bundle instead of the incoming one.
                var detailArgs = Bundle()
                detailArgs.putSerializable(FR_ClaimDetail.EXTRAS_CLAIM, a.item)
                super.onAction(a, detailArgs)
                return
            }
        }
        super.onAction(a, bundle)
    }


}
