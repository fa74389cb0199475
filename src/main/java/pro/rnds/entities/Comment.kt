/*
 * A comment record holds text, attachments, creation time and an author; its presenter is null, so
 * it has no row rendering of its own.
 */
package pro.rnds.entities

import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter

class Comment : BasicData() {
    override var id: Int = 0
        set(value) { }
    var text: String = ""
    var attachment: ArrayList<Attachment> = ArrayList()
    var created: String? = null
    var author: Author? = null
    override val presenter: BasicPresenter? get() {
        return null
    }
}
