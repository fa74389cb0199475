/*
 * Wraps a fixed list of Attachment entities as a BasicResponse that exposes only indexed reads,
 * size and emptiness, while selection, search, merging and lifecycle hooks do nothing.
 */
package pro.rnds.responses

import java.io.Serializable

import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter
import pro.rnds.core.BasicResponse
import pro.rnds.entities.Attachment

class RClaimAttach (val attachments: ArrayList<Attachment>) : BasicResponse() {
    /**
     * Taken from the first attachment, so callers must check isEmpty first because an empty list
     * throws here.
     */
    override val presenter: BasicPresenter
        get() = attachments[0].presenter

    override val all: ArrayList<out Serializable>
        get() = attachments

    override val title: String
        get() = ""

    override val isEmpty: Boolean
        get() = attachments.size==0

    override fun size(): Int = attachments.size

    override fun instanceOf(what: Serializable): Boolean = false

    override fun setSelected(pos: Int): Boolean = false

    override fun addAll(response: Serializable) {}

    override fun needSpan(): Boolean = false

    override fun init() {}

    override fun clean() {}

    override fun Search(q: String) {}

    override fun getItem(pos: Int): BasicData
            = attachments[pos]
}
