/*
 * Callback that is handed the ActionType picked from a drawer.
 */
package pro.rnds.core.interfaces

import pro.rnds.core.ActionType

interface onDrawerPick {
    fun onPicked(action: ActionType)
}
