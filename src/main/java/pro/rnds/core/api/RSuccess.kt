package pro.rnds.core.api

import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter

/**
 * Reply {"success": true} of requests that return no data, such as the device token registration.
 */
class RSuccess : BasicData() {

    var success: Boolean = false

    override var id: Int = 0

    override val presenter: BasicPresenter?
        get() = null
}
