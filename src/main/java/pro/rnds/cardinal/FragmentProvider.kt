/*
 * Contract for creating a screen's fragment from an optional bundle and wireframe.
 */
package pro.rnds.cardinal

import android.os.Bundle
import androidx.fragment.app.Fragment
import pro.rnds.core.viper.WireFrame

interface FragmentProvider {

    /**
     * Defaults are an empty Bundle and a null wireframe.
     */
    fun getFragment(bundle : Bundle? = Bundle() , wireFrame : WireFrame? = null ): Fragment
}
