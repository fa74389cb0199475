package pro.rnds.core.adapter

import android.view.View
import java.io.Serializable
import pro.rnds.core.ActionManager

/**
 * What a list adapter offers beside RecyclerView.Adapter: data, item layout, an optional header
 * row and the item click handler.
 */
interface SuperAdapterInterface {

    fun getItem(select: Int): Serializable?

    fun setData(data: Serializable?)

    fun update()

    fun getOnItemClick(): ActionManager?

    fun isHeader(position: Int): Boolean

    fun remove(position: Int)

    fun setAdapterLayout(layout_item: Int)

    fun setHeader(header: View)

    fun setOnItemClick(onItemClick: ActionManager?)
}
