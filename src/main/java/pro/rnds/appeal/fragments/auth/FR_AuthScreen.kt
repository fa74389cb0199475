package pro.rnds.appeal.fragments.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pro.rnds.appeal.R
import pro.rnds.core.Action
import pro.rnds.core.BasicFragment
import pro.rnds.core.EmptyData

/**
 * Start screen for a citizen without a stored token: the tutorial image and a sign-in button,
 * whose tap asks the host to open the sign-in form.
 */
class FR_AuthScreen : BasicFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.auth).setOnClickListener {
            onAction(Action(view, 0, EmptyData(), Action.app.openAuth), null)
        }
    }
}
