/*
 * Generic RecyclerView adapter that shows an optional header view at position 0, followed by the
 * items of a BasicResponse. Each item view is inflated from the layout id set through
 * setAdapterLayout. The response's presenter fills every item view and receives the item, its
 * index and the click ActionManager, so the Holder class itself keeps no state.
 */
package pro.rnds.appeal.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.io.Serializable

import pro.rnds.core.ActionManager
import pro.rnds.core.BasicResponse

class SuperAdapter(inflater:LayoutInflater,arrayList:BasicResponse?):BaseRecyclerAdapter() {
    companion object {
        private val TYPE_HEAD = 0
        private val TYPE_ITEM = 1
    }
    internal var header: View? = null
    var layout = 0
    private var onItemClick: ActionManager? = null // действие на нажатие на ячейку

    init {
        setOnItemClick(null)
    }
    internal var inflater: LayoutInflater = inflater
    var response: BasicResponse? = arrayList
        internal set

    override fun getItem(select: Int): Serializable? {
        return response!!.getItem(select)
    }

    override open fun setData(data: BasicResponse?) {
        super.setData(data)
        response = data
    }

    /**
     * Unlike the BasicResponse overload, this sets only response and not the base class data, and
     * a value that is not a BasicResponse clears response to null.
     */
    open override fun setData(data: Serializable?) {
        response = data as? BasicResponse
    }

    override open fun update() {
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEAD && header != null) return Holder(header!!)
        // layout starts at 0, so setAdapterLayout must be called before the first item view is
        // created.
        val view: View = inflater.inflate(layout, null)
        Log.d("ADAPTER:", "onCreateViewHolder")
        return Holder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var position = position
        if (isHeader(position)) return
        // Turns the adapter position into an item index: with a header, position 1 becomes item 0.
        if (header != null) position--
        if (response?.presenter != null) response!!.presenter!!.applyView(
            holder.itemView,
            response!!.getItem(position),
            position,
            getOnItemClick()!!
        )
    }

    override fun getItemViewType(position: Int): Int {
        if (header == null) return TYPE_ITEM
        return if (isHeader(position)) TYPE_HEAD else TYPE_ITEM
    }

    override fun getItemCount(): Int {
        // For example, 3 items with a header give 4; with no response, the header alone gives 1
        // and no header gives 0.
        return if (response == null) if (header != null) 1 else 0 else response!!.size() + if (header != null) 1 else 0
    }

    override fun getOnItemClick(): ActionManager? {
        return onItemClick
    }

    override fun isHeader(position: Int): Boolean {
        return header != null && position == 0
    }

    override fun remove(position: Int) {}

    override fun setAdapterLayout(layout_item: Int) {
        layout = layout_item
    }

    override fun setHeader(header: View) {
        this.header = header
    }

    override fun setOnItemClick(onItemClick: ActionManager?) {
        this.onItemClick = onItemClick
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
