package pro.rnds.appeals

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import pro.rnds.appeal.fragments.auth.FR_AuthScreen
import pro.rnds.appeal.fragments.claims.FR_ClaimList
import pro.rnds.core.api.AccessToken
import pro.rnds.core.api.UserSession

class SignInTest : AppTest() {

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
        idleUntil("device token") { server.deviceTokens.isNotEmpty() }
        // A stored token opens the claim list straight away
        val again = launch()
        idleUntil("claim list") { again.shown<FR_ClaimList>()?._adapter?.response != null }
        assertTrue(again.texts().contains("Яма у подъезда"))
    }
}
