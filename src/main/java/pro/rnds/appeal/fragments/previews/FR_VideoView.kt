/*
 * Declares a fragment with no view or behavior of its own.
 */
package pro.rnds.appeal.fragments.previews

import androidx.fragment.app.Fragment

class FR_VideoView : Fragment()
