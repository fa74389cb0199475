/*
 * Covers signing in on MainActivity: the start screen without a token, the saved token, session
 * and device token, and the sign-in page's WebView. Tests hand redirect URLs straight to the
 * page's WebViewClient, as the platform would when the page redirects, then wait for the claim
 * list or the start screen.
 */
package pro.rnds.appeals

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pro.rnds.appeal.R
import pro.rnds.appeal.fragments.AuthFragment
import pro.rnds.appeal.fragments.auth.FR_AuthScreen
import pro.rnds.appeal.fragments.claims.FR_ClaimList
import pro.rnds.core.api.AccessToken
import pro.rnds.core.api.UserSession

class SignInTest : AppTest() {

    /** Taps Войти on the start screen of [a] and returns the sign-in page's WebView. */
    private fun signInPage(a: MainActivity): WebView {
        a.findViewById<View>(R.id.auth).performClick()
        // The AuthFragment's view must exist before its WebView can be looked up.
        idleUntil("sign-in page") { a.shown<AuthFragment>()?.view != null }
        return a.shown<AuthFragment>()!!.requireView().findViewById(R.id.www)
    }

    @Test
    fun withoutTokenShowsSignInScreen() {
        val a = launch()
        idleUntil("start screen") { a.shown<FR_AuthScreen>()?.view != null }
        assertTrue(a.texts().toString(), a.texts().contains("Войти"))
    }

    @Test
    fun signInSavesTokenAndSessionAndShowsClaimList() {
        val a = signIn()
        assertTrue(AccessToken(app).isAuth())
        assertEquals("Иван", UserSession(app).citizen!!.name)
        // The device token reaches the server some time after sign-in, hence the wait.
        idleUntil("device token") { server.deviceTokens.isNotEmpty() }
        // A stored token opens the claim list straight away
        val again = launch()
        idleUntil("claim list") { again.shown<FR_ClaimList>()?._adapter?.response != null }
        assertTrue(again.texts().contains("Яма у подъезда"))
    }

    @Test
    fun signInPageHoldsNoSecretAndTheCodeEndsAtTheNextParameter() {
        val a = launch()
        val web = signInPage(a)
        // The URL loaded into the sign-in page must not contain client_secret.
        assertFalse(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.contains("client_secret"))
        // The callback that newer platforms call, with a redirect that carries more after the code
        val location = Uri.parse(redirect(web) + "&state=x")
        // This uses the WebResourceRequest overload; sign-in succeeds only if the code taken from
        // the URL stops before the appended &state=x.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = location
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        idleUntil("claim list") { a.shown<FR_ClaimList>()?._adapter?.response != null }
        assertTrue(AccessToken(app).isAuth())
    }

    @Test
    fun signInPageSurvivesRecreationAndARefusedCodeBringsBackTheStartScreen() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        signInPage(c.get())
        // After recreation the sign-in page must still be shown, so its WebView is looked up again
        // on the new activity.
        c.recreate()
        val web = c.get().shown<AuthFragment>()!!.requireView().findViewById<WebView>(R.id.www)
        // This uses the String overload with a stale code that the server refuses; the app must
        // return to the start screen with a toast and no token.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "${redirect(web).substringBefore("?")}?code=stale&state=y")
        idleUntil("start screen") { c.get().shown<FR_AuthScreen>()?.view != null }
        assertEquals("Не удалось войти, попробуйте ещё раз", ShadowToast.getTextOfLatestToast())
        assertFalse(AccessToken(app).isAuth())

        // A fresh attempt on the same activity afterwards must still succeed.
        playBrowser(signInPage(c.get()), "&state=z")
        idleUntil("claim list") { c.get().shown<FR_ClaimList>()?._adapter?.response != null }
    }

    @Test
    fun leavingTheSignInPageBeforeTheSessionComesDoesNotCrash() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        playBrowser(signInPage(c.get()))
        // The activity is torn down while sign-in is still under way; the test passes if the
        // device token still arrives and nothing crashes.
        c.pause().stop().destroy()
        idleUntil("device token") { server.deviceTokens.isNotEmpty() }
    }
}
