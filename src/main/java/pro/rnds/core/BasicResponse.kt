/*
 * BasicData for a list response: subclasses supply a title, the items, selection, search, clearing
 * and merging of another response. Its id always reads 0, and assignments to it are ignored.
 */
package pro.rnds.core

import java.io.Serializable

abstract class BasicResponse : BasicData() {

    abstract val title: String

    abstract fun needSpan(): Boolean

    abstract val all: ArrayList<out Serializable>

    abstract val isEmpty: Boolean

    abstract fun size(): Int

    abstract fun setSelected(pos: Int): Boolean

    abstract fun getItem(pos: Int): BasicData

    abstract fun init()

    abstract fun Search(q: String)

    abstract fun clean()

    abstract fun addAll(resp: Serializable)

    abstract fun instanceOf(cur: Serializable): Boolean

    override var id: Int
        get() = 0
        set(value) {

        }
}
