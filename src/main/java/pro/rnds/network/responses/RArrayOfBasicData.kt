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

    override fun getAll(): ArrayList<BasicData> {
        return data
    }

    override fun init() {

    }

    var data : ArrayList<BasicData> = ArrayList()

    override fun needSpan(): Boolean {
        return false
    }

    override fun getTitle(): String {
       return ""
    }

    override fun getItem(pos: Int): BasicData {
        return data[pos]
    }

    override fun size(): Int {
        return data.size
    }

    override fun clean() {
        data.clear()
    }

    override fun isEmpty(): Boolean {
        return data.isEmpty()
    }

    override fun setSelected(pos: Int): Boolean {
       return false
    }

    override fun getPresenter(): BasicPresenter? {
        return data[0].getPresenter()
    }


}
