/*
 * Hosts the app's screens. At launch it picks the auth screen or the claims list from the stored
 * sign-in state. It routes Actions: an AccessToken item opens the main tab, and openAuth shows the
 * login form, with a Firebase token when one is obtained. Other codes go through AppRouter as a
 * pushed fragment or dialog, or are else sent to every ActionManager fragment. The companion
 * LiveData listen is posted by the messaging service. Once openMainTab has observed it, each post
 * becomes a forceReload sent to fragments. Permission and video-capture results are forwarded to
 * attached fragments.
 */
package pro.rnds.appeals

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import pro.rnds.appmediator.AppNetwork
import pro.rnds.cardinal.AppCardinal
import pro.rnds.core.Action
import pro.rnds.core.ActionManager
import pro.rnds.core.ActionType
import pro.rnds.core.BasicActivity
import pro.rnds.core.BasicFragment
import pro.rnds.core.EmptyData
import pro.rnds.core.api.AccessToken
import pro.rnds.core.interfaces.FileReceiver
import pro.rnds.core.interfaces.FileReceiverType
import pro.rnds.core.interfaces.onDrawerPick

class MainActivity : BasicActivity(), onDrawerPick {
    companion object {
        @JvmStatic
        val listen = MutableLiveData<ClaimUpdate>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that every view inflated afterwards uses
        // it.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        AppNetwork.initSSL()
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val token: String? = task.result
                System.out.println()
            }
        }

        setContentView(R.layout.auth_activity)
        // appRouter must be set before any action arrives, since onAction falls back to it for
        // every unmatched code.
        appRouter = AppRouter()
        appNetwork = ApplicationNetwork()
        // On recreation the fragment manager restores the existing fragments, so the start screen
        // is chosen only on a fresh launch; a recreated signed-in activity only observes updates
        // again.
        if (savedInstanceState == null) {
            if (AccessToken(applicationContext).isAuth()) {
                openMainTab()
            } else {
                openAuthFragment()
            }

        } else if (AccessToken(applicationContext).isAuth()) {
            openMainTab(showClaims = false)
        }
    }

    override fun onAction(action: Action, bundle: Bundle?) {
        // A forceReload that reaches the activity is dropped. It is neither routed nor
        // re-broadcast, so fragments get reloads only from the listen observer.
        if (action.code == Action.claim.forceReload) {
        } else if (action.item is AccessToken) {
            openMainTab()
        } else if (action.code == Action.app.openAuth) {

            // The auth form opens in every case. With Play Services it opens after the token task
            // completes and carries the token only on success. Without them it opens at once with
            // no token.
            if (this.isGooglePlayServicesAvailable()) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val token: String = task.result
                        setMainFragment(AppCardinal.Authorization.AuthForm.getFragment(Bundle().also {
                            it.putString(AppCardinal.Authorization.AuthScreen.firebaseTokenParam(), token)
                        }))
                    } else {
                        setMainFragment(AppCardinal.Authorization.AuthForm.getFragment())
                    }
                }
            } else setMainFragment(AppCardinal.Authorization.AuthForm.getFragment())
        } else {
            // A router fragment marked as a dialog screen is shown as a dialog and returns early.
            // Any other fragment is added through AddFragment with true. When the router returns
            // null, each attached ActionManager fragment receives the action instead.
            appRouter.getFragment(action, bundle)?.let { fragment ->
                if (fragment is BasicFragment && fragment.isDialogScreen) {
                fragment.show(supportFragmentManager, "Dialog")
                return
            }
                AddFragment(fragment, true)
            } ?: run {
                for (fragmentData in supportFragmentManager.fragments) {
                    if (fragmentData is ActionManager)
                        fragmentData.onAction(action, bundle)
                }
            }
        }
    }

    private fun isGooglePlayServicesAvailable(): Boolean {
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        // Only SUCCESS counts. Any other status, such as a missing or outdated service, is treated
        // as unavailable.
        return status == ConnectionResult.SUCCESS
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Image and video camera results are only logged: the uri and, when the extras hold a
        // "data" Bitmap, its size.
        if (requestCode == RESULT_CODE_IMAGE_CAMERA && resultCode == Activity.RESULT_OK && data != null) {

            Log.d("", "Photo uri: " + data.data)

            if (data.extras != null) {
                val inb: Bundle = data.extras!!
                val obj = inb.get("data")
                if (obj is Bitmap) {
                    Log.d("TAG", "bitmap " + obj.width + " x " + obj.height)
                }
            }
        }
        if (requestCode == RESULT_CODE_VIDEO_CAMERA && resultCode == Activity.RESULT_OK && data != null) {

            Log.d("", "Video uri: " + data.data)

            if (data.extras != null) {
                val inb: Bundle = data.extras!!
                val obj = inb.get("data")
                if (obj is Bitmap) {
                    Log.d("TAG", "bitmap " + obj.width + " x " + obj.height)
                }
            }
        }
        // Recorded video files are handed to every fragment that accepts files
        if (requestCode == 53213 && resultCode == Activity.RESULT_OK) {
            // A missing intent or extra gives null paths, so nothing is delivered. For example,
            // with two paths where one file was deleted, each FileReceiver gets one TYPE_VIDEO
            // call.
            val paths: ArrayList<String>? = data?.getStringArrayListExtra("EXTRA_VIDEO_PATH")
            supportFragmentManager.fragments.forEach { item ->
                if (item is FileReceiver)
                    paths?.forEach { path ->
                        File(path).let {
                            if (it.isFile) item.on(it, FileReceiverType.TYPE_VIDEO)
                        }
                    }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // Each top-level attached fragment sees the permission result before the superclass
        // handles it.
        supportFragmentManager.fragments.forEach { item ->
            item.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    override fun openHomeScreen() {
        // Sign-in state is read again at call time, so the result follows any sign-in or sign-out
        // since launch.
        if (AccessToken(applicationContext).isAuth()) {
            openMainTab()
        } else {
            openAuthFragment()
        }
    }

    private fun openAuthFragment() {
        setMainFragment(AppCardinal.Authorization.AuthScreen.getFragment())
    }

    /**
     * The observer is bound to this activity's lifecycle and registers again on each call. The
     * claim list replaces the shown screen unless showClaims is false.
     */
    private fun openMainTab(showClaims: Boolean = true) {

        // Each posted update, whatever its source, becomes a forceReload Action built from the
        // content view, id 0 and EmptyData. That action is sent to every ActionManager fragment.
        // If the content view is not found, nothing is sent.
        listen.observe(this) {
            this.runOnUiThread {
                findViewById<View>(pro.rnds.core.R.id.content)?.also { view ->
                    supportFragmentManager.fragments.forEach { item ->
                        if (item is ActionManager) {
                            item.onAction(Action(view, 0, EmptyData(), Action.claim.forceReload), null)
                        }
                    }
                }
            }
        }
        Log.d("openMainTab", "")
        if (!showClaims) return
        // replace removes whatever is in the content container and tags the claims list "content".
        // commitAllowingStateLoss lets this run even after state is saved, but the change can then
        // be lost if the activity is restored.
        supportFragmentManager.beginTransaction().replace(
                pro.rnds.core.R.id.content,
                AppCardinal.Main.Claims.getFragment(),
                "content"
        ).commitAllowingStateLoss()
    }


    override fun onPicked(action: ActionType) {

        // Settings and archive are pushed on top via AddFragment with true.
        if (action == Action.drawer.openSettings) {

            AddFragment(AppCardinal.Main.Settings.getFragment(), true)
        } else if (action == Action.drawer.openSupport) {

        } else if (action == Action.drawer.openArchive) {
            AddFragment(AppCardinal.Main.ClaimsArchive.getFragment(), true)
        } else if (action == Action.drawer.quit) {
            // Quit removes the stored access token before the activity finishes.
            AccessToken(this).remove(this)
            finish()
        }

    }

}
