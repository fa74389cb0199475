/*
 * Wraps a PUT reply's success flag and claim, delegating presenter and id to the claim.
 */
package pro.rnds.network.responses

import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter

class RPutResponse<T : BasicData > : BasicData(){
    val success : Boolean = false
    val claim : T? = null

    override val presenter: BasicPresenter? get() {
        return claim?.presenter
    }

    override var id: Int
        get() = claim?.id ?: 0
        set(id) {}

}
