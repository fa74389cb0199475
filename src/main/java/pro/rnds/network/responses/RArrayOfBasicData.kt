/*
 * Holds a plain list of BasicData items and serves it through the BasicResponse interface. Only
 * reading, counting and clearing touch the list; search, merge, selection and span hooks do
 * nothing.
 */
package pro.rnds.network.responses

import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter
import pro.rnds.core.BasicResponse
import java.io.Serializable

class RArrayOfBasicData : BasicResponse(){

    override fun instanceOf(what: Serializable): Boolean {
        return false
    }

    override fun Search(q: String) {

    }

    override fun addAll(response: Serializable) {

    }

    override val all: ArrayList<BasicData> get() {
        return data
    }

    override fun init() {

    }

    var data : ArrayList<BasicData> = ArrayList()

    override fun needSpan(): Boolean {
        return false
    }

    override val title: String get() {
       return ""
    }

    override fun getItem(pos: Int): BasicData {
        // Throws IndexOutOfBoundsException when pos is outside 0 until size().
        return data[pos]
    }

    override fun size(): Int {
        return data.size
    }

    override fun clean() {
        data.clear()
    }

    override val isEmpty: Boolean get() {
        return data.isEmpty()
    }

    override fun setSelected(pos: Int): Boolean {
       return false
    }

    override val presenter: BasicPresenter? get() {
        // Takes the presenter from the first item, so the list must be non-empty or this throws
        // IndexOutOfBoundsException.
        return data[0].presenter
    }


}
