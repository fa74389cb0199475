/*
 * Maps an Action and an optional Bundle to a Fragment, or to null.
 */
package pro.rnds.core

import android.os.Bundle
import androidx.fragment.app.Fragment

interface Router {

    fun getFragment(el : Action, data: Bundle?) : Fragment?

}
