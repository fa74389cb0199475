/*
 * Placeholder BasicData whose id is always 0 and whose presenter is null.
 */
package pro.rnds.core

class EmptyData : BasicData() {
    override var id: Int
        get() = 0
        set(value) {
        }

    override val presenter: BasicPresenter?
        get() = null
}
