package pro.rnds.appeals

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pro.rnds.appeal.fragments.AuthFragment
import pro.rnds.appeal.fragments.claims.FR_ClaimList
import pro.rnds.core.api.ServerSettings
import stubserver.StubServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs the app under Robolectric against the stub server of stubs/, started fresh for each test,
 * and does the host's part that Robolectric leaves undone (Firebase start, the sign-in browser).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        val port = System.getProperty("stub.port", "8089").toInt()
        server = StubServer(port, File("stubs/seed.json")).also { it.start() }
        // A device starts Firebase through its content provider
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        if (port != 8089) {
            ServerSettings.DEFAULT_BG_SERVER = "http://localhost:$port"
            ServerSettings.DEFAULT_AUTH_SERVER = "http://localhost:$port/oauth"
        }
    }

    @After
    fun stopHost() = server.stop()

    /** Runs the main looper until [done] holds, while the server answers on its own threads. */
    fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for [millis], so that answers which should not come have had their time. */
    fun idleFor(what: String, millis: Long) {
        val end = System.currentTimeMillis() + millis
        idleUntil(what) { System.currentTimeMillis() > end }
    }

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    inline fun <reified T : Fragment> MainActivity.shown(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    fun MainActivity.texts(): List<String> = texts(window.decorView)

    /** Plays the browser: asks the server for the page the WebView was told to load, for the redirect it answers. */
    fun redirect(web: WebView): String {
        val conn = URL(shadowOf(web).lastLoadedUrl).openConnection() as HttpURLConnection
        conn.instanceFollowRedirects = false
        val location = conn.getHeaderField("Location")
        conn.disconnect()
        return location
    }

    /** Hands the sign-in page's redirect, with [more] parameters after it as a server may add, to the WebView's client. */
    fun playBrowser(web: WebView, more: String = "") {
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect(web) + more)
    }

    /** Signs in through the start screen and the sign-in page, as a citizen would. */
    fun signIn(): MainActivity {
        val a = launch()
        a.findViewById<View>(pro.rnds.appeal.R.id.auth).performClick()
        idleUntil("sign-in page") { a.shown<AuthFragment>()?.view != null }
        playBrowser(a.shown<AuthFragment>()!!.requireView().findViewById(pro.rnds.appeal.R.id.www))
        idleUntil("claim list") { a.shown<FR_ClaimList>()?._adapter?.response != null }
        return a
    }

    /** The authority's side of the stub server. */
    fun admin(path: String, json: String) {
        val conn = URL("http://localhost:${server.port}/admin/$path").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write(json.toByteArray()) }
        check(conn.responseCode == 200) { "admin $path: ${conn.responseCode}" }
        conn.disconnect()
    }
}
