/*
 * Shows a BasicResponse in a grid RecyclerView with pull-to-refresh, and leaves the empty and
 * non-empty display to subclasses. onViewCreated builds the layout manager, attaches the adapter
 * and sets up the SwipeRefreshLayout, whose pull dims and disables the list and asks the presenter
 * to reload. The load callbacks turn the spinner on and off and restore the list. onDataRetrived
 * passes each result to applyResult, which stores it in the adapter and calls ErrorNoResult or
 * EmptyViewHide. row_count and layoutManagerDirection are read only when onViewCreated builds the
 * layout manager, so they must be set before it runs.
 */
package pro.rnds.appeal.fragments.viper

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pro.rnds.appeal.R
import pro.rnds.appeal.adapter.SuperAdapter
import pro.rnds.core.BasicData
import pro.rnds.core.BasicResponse
import pro.rnds.core.viper.Viper

abstract class ViperRecyclerView
(
)

    : Viper.View(), Viper.View.Loading {
    var data : BasicResponse? = null
    // Item layout id copied onto each adapter the adapter getter builds.
    var layout_item = 0
    var _adapter : SuperAdapter? = null
    var mRecycler: RecyclerView? = null
    var mLayoutManager: GridLayoutManager? = null
    var _refresh: SwipeRefreshLayout? = null
    // Span count given to GridLayoutManager; for a VERTICAL grid this is the number of columns.
    var row_count = 1
    var layoutManagerDirection = RecyclerView.VERTICAL




    companion object {
        @JvmStatic
        val EXTRAS_ITEM_LAYOUT_ID = "EXTRAS_ITEM_LAYOUT_ID"
        @JvmStatic
        val EXTRAS_FRAGMENT_LAYOUT_ID = "EXTRAS_FRAGMENT_LAYOUT_ID"
    }





    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecycler = view.findViewById(R.id.recycler)
        mLayoutManager =
            GridLayoutManager(activity, row_count, layoutManagerDirection, false)


        // Header positions take every span so they fill a whole row; with row_count 3, a header
        // spans 3 and each other item spans 1.
        mLayoutManager!!.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (_adapter!!.isHeader(position)) mLayoutManager!!.spanCount else 1
            }
        })


            mRecycler?.layoutManager = mLayoutManager
            mRecycler?.setHasFixedSize(false)


        // The adapter is built only once, so an instance kept across view recreation retains its
        // data and is simply reattached to the new list.
        if (_adapter == null) {
            _adapter = adapter
        }
        mRecycler?.adapter = _adapter
        mRecycler?.let { setRecycler(it) }

        _refresh = view.findViewById(R.id.swiperefresh)
        _refresh?.let {
            // Passing 0 selects the 12dp default offset in initRefreshView.
            initRefreshView(0)
            it.isRefreshing = true
            it.isRefreshing = false
            it.setOnRefreshListener {
                onRefreshCall()


                // The list stays at 40% alpha and disabled until setLoadingIndicateState(false)
                // brings it back to full alpha and enabled.
                mRecycler?.animate()?.alpha(0.4f)?.start()
                mRecycler?.isEnabled = false
                presenter?.reloadData()


            }
        }
    }

    private fun onRefreshCall() {
    }

    override fun onLoadStarted() {
        setLoadingIndicateState(true)
    }

    override fun onLoadEnd() {
        setLoadingIndicateState(false)
    }

    fun initRefreshView(topMargin: Int) {
        var topMargin = topMargin
        // The spinner starts at topMargin dp and rests 32dp lower, so 0 gives 12dp and 44dp, each
        // turned into pixels with the activity's display metrics.
        if (topMargin == 0) topMargin = 12
        if (_refresh != null)
            _refresh!!.setProgressViewOffset(
                true,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    topMargin.toFloat(),
                    activity?.resources?.displayMetrics
                )
                    .toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (topMargin + 32).toFloat(),
                    activity?.resources?.displayMetrics
                ).toInt()
            )
    }

    // True shows the spinner; false hides it and undoes the dimming set by the refresh listener.
    fun setLoadingIndicateState(state: Boolean) {
        if (_refresh != null)
            _refresh!!.isRefreshing = state
        if (!state) {
            mRecycler?.animate()?.alpha(1.0f)?.start()
            mRecycler?.isEnabled = true
        }
    }

    override fun onDataRetrived(incoming: BasicData) {
        // Data that is not a BasicResponse becomes null, which applyResult treats as no result.
        applyResult(incoming as? BasicResponse)
    }

    // Each read builds a new SuperAdapter over the current data; onViewCreated keeps only the
    // first one in _adapter.
    val adapter: SuperAdapter
        get() {
            val adapter = SuperAdapter(
                LayoutInflater.from(context),
                data
            )
            if (_adapter != null) {
                _adapter!!.setOnItemClick(this)
            }
            adapter.layout = layout_item

            return adapter
        }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // After the view is recreated, the kept adapter's data is copied back into data and
        // applied again, so the empty-state view matches it.
        if (_adapter != null && _adapter!!.data != null) {
            data = if (_adapter != null) _adapter!!.data else null
            applyResult(data)
            mRecycler?.adapter = _adapter
            _adapter?.notifyDataSetChanged()
        }
    }

    fun applyResult(`in`: BasicResponse?) {
        if (_adapter != null) {
            _adapter?.setData(`in`)
            // A null or zero-size response calls ErrorNoResult; any other response calls
            // EmptyViewHide, and both are skipped while no adapter exists.
            if (`in` == null || `in`.size() == 0) ErrorNoResult() else EmptyViewHide()
        }
        _adapter?.notifyDataSetChanged()
    }

    // Hooks for subclasses, called only from applyResult.
    abstract fun EmptyViewHide()
    abstract fun ErrorNoResult()

    override fun onDataUpdated(incoming: BasicData) {
    }

    override fun onResume() {
        super.onResume()
        if (_adapter != null) {
            // The click handler is reattached on every resume.
            _adapter!!.setOnItemClick(this)
        }

    }


    fun setRecycler(recycler: RecyclerView) {
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Holds the last dy seen while position 0 still has a view on screen.
            var mLastScroll=0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linMan = recycler.layoutManager!!
                // With no laid-out children there is nothing to look up.
                if (linMan.childCount == 0) return

                val top=recyclerView.layoutManager!!.findViewByPosition(0);
                if(top!=null){
                    mLastScroll=dy
                }


                val mAdapter  = recycler.adapter
                // Non-null only while the final adapter position is laid out.
                val last = recycler.layoutManager?.findViewByPosition(mAdapter!!.itemCount - 1)

                if (last != null &&  _refresh != null) {
                    _refresh!!.isRefreshing
                }


            }
        })

    }

}
