/*
 * Contract for receiving Actions along with an optional Bundle of data.
 */
package pro.rnds.core

import android.os.Bundle
import java.io.Serializable

interface ActionManager : Serializable{

    fun onAction(a : Action, data : Bundle?)
}
