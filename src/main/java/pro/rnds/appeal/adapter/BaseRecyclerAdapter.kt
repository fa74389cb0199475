/*
 * Shared base for RecyclerView adapters that keeps the current BasicResponse and a selected
 * position starting at -1, with setData and setSelectById left open for subclasses to extend.
 */
package pro.rnds.appeal.adapter

import androidx.recyclerview.widget.RecyclerView

import pro.rnds.core.BasicResponse
import pro.rnds.core.adapter.SuperAdapterInterface

abstract class BaseRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    SuperAdapterInterface {
    internal var data: BasicResponse? = null
    internal var selection: Int = -1

    companion object {
        protected val TYPE_HEAD = 0
        protected val TYPE_ITEM = 1
    }

    fun getSelect(): Int {
        return selection
    }

    open fun setData(data: BasicResponse?) {
        this.data = data
    }

    /**
     * Stores any value without a range check and always reports true.
     */
    fun setSelect(pos: Int): Boolean {
        selection = pos
        return true
    }

    open fun setSelectById(id: Long) {}

}
