/*
 * Serializable base for items, each with an id and an optional presenter.
 */
package pro.rnds.core

import java.io.Serializable

abstract class BasicData : Serializable {

    abstract var id: Int


    open fun getDataName() : String {
        return ""
    }

    abstract val presenter: BasicPresenter?

}
