/*
 * Abstract base activity that shows fragments in the R.id.content container and handles Actions as
 * an ActionManager. Subclasses must assign appRouter and appNetwork before reading them, since
 * lateinit throws otherwise, and must implement openHomeScreen and onAction. setMainFragment and
 * OpenFragment replace the content without a back-stack entry. AddFragment and prepateTransition
 * push onto the back stack, and prepateTransition also adds fade and shared-element animations.
 * clearStack pops those entries again. onOpenFragment has an empty body.
 */
package pro.rnds.core

import android.os.Bundle
import android.transition.ChangeImageTransform
import android.transition.Fade
import android.transition.TransitionInflater
import android.transition.TransitionSet
import android.util.Log
import android.view.animation.OvershootInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import pro.rnds.network.ClaimNetworkRequest

abstract class BasicActivity : AppCompatActivity(), ActionManager {


    lateinit var appRouter: Router
    lateinit var appNetwork: ClaimNetworkRequest

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Compares only the class of the last fragment in the manager's list with f's class. A second
     * instance of the same class is refused with false, and an empty list always allows the
     * replacement.
     */
    fun canReplaceFragment(f: Fragment): Boolean {
        if (supportFragmentManager.fragments.size != 0) {

            val fragment = supportFragmentManager.fragments[supportFragmentManager.fragments.size - 1]

            if (fragment.javaClass == f.javaClass) {
                onOpenFragment()
                return false
            }
        }
        return true
    }

    /**
     * Uses plain commit(), which throws if it runs after the activity state has been saved, unlike
     * the commitAllowingStateLoss calls elsewhere.
     */
    fun OpenFragment(f: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.content, f)
                .commit()
        onOpenFragment()
    }

    fun onOpenFragment() {

    }

    fun prepateTransition(nextFragment: Fragment, sharedElementSet: TransactionSharedElementSet?) {
        // Returns if the activity is destroyed. Otherwise a fragment must already be in
        // R.id.content, because fragment!! throws when there is none.
        if (isDestroyed) return
        val fm = supportFragmentManager
        val fragment = fm.findFragmentById(R.id.content)
        val ft = fm.beginTransaction()
        val duration = 300L
        // With 300 ms, lowDuration is 100 ms: the shared-element set waits 100 ms, and the enter
        // fade waits 50 ms and runs for 600 ms.
        val lowDuration = duration / 3
        val fadeExit = Fade()
        fadeExit.duration = duration
        fragment!!.exitTransition = fadeExit

        val set = TransitionSet()
        run {
            val tr = TransitionInflater.from(this).inflateTransition(android.R.transition.move)
            set.addTransition(tr)
            val tr3 = ChangeImageTransform()
            set.addTransition(tr3)
            set.interpolator = OvershootInterpolator()
            set.duration = duration
            set.startDelay = lowDuration
        }

        nextFragment.sharedElementEnterTransition = set
        val fadeEnter = Fade()
        fadeEnter.startDelay = lowDuration / 2
        fadeEnter.duration = duration * 2
        nextFragment.enterTransition = fadeEnter
        // The caller registers its shared elements on this transaction before the replace; passing
        // null skips them.
        sharedElementSet?.setSharedElements(ft)

        ft.replace(R.id.content, nextFragment)
        // The entry has no name, so Back returns to the previous fragment; a commit after state
        // loss may not survive a restore.
        ft.addToBackStack(null)
                .commitAllowingStateLoss()

    }

    @JvmOverloads
    fun AddFragment(f: Fragment, animate: Boolean = true) {
        val fm = supportFragmentManager
        val tr = fm.beginTransaction()
        tr.replace(R.id.content, f)
                .addToBackStack(null)
                .commit()
        onOpenFragment()
    }

    fun clearStack() {
        val fm = supportFragmentManager
        val count = fm.backStackEntryCount
        // The count is read once and each entry is popped by its name, inclusively. A failure on
        // one entry is printed and the loop moves on.
        for (i in 0 until count) {
            try {
                val backStackId = fm.getBackStackEntryAt(i).name
                fm.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Lets the caller add shared elements to the transaction that prepateTransition builds.
     */
    interface TransactionSharedElementSet {
        fun setSharedElements(fragmentTransaction: FragmentTransaction)
    }

    abstract fun openHomeScreen()


    fun setMainFragment(fr: Fragment) {


        // Adds no back-stack entry and tags the fragment "content". The replacement is skipped
        // when the top fragment has the same class.
        if (canReplaceFragment(fr)) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.content, fr, "content")
                    .commitAllowingStateLoss()
        }
    }

    fun authorizationRequired() {
        Log.d("", "")
    }

    companion object {

        val REQUEST_PERMISSION_STORAGE = 101
        val REQUEST_PERMISSION_GEO_LOCATION = 1010
        @JvmStatic var RESULT_CODE_IMAGE_CAMERA = 850
        @JvmStatic var RESULT_CODE_VIDEO_CAMERA = 950
        @JvmStatic var REQUEST_CAMERA_PERMISSION = 20001
        @JvmStatic var REQUEST_CAMERA_FOR_VIDEO_PERMISSION = 20011
        @JvmStatic var REQUEST_GALLARY_PERMISSION = 20002
        @JvmStatic var REQUEST_GEOLOCATION_PERMISSION = 20003
    }

}
