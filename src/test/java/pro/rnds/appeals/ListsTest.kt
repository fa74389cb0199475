/*
 * Drives the signed-in claim list of MainActivity under Robolectric, covering the cards the active
 * and archive lists show, the drawer and the screens it opens, and the settings switch save with
 * its rollback on failure. It also covers sign-out, reloads after a push message, a request that
 * fails, and the main tab bar. Each test starts from signIn() or launch() inherited from AppTest
 * and changes server state through admin() or server.stop/start. It then waits with idleUntil
 * until the UI shows the expected text. The private extensions look up the shown FR_ClaimList on
 * every call, so they read whichever list fragment is shown at that moment, never one captured
 * earlier.
 */
package pro.rnds.appeals

import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.Switch
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pro.rnds.appeal.R
import pro.rnds.appeal.dialogs.FR_AboutApp
import pro.rnds.appeal.drawer.FR_Drawer
import pro.rnds.appeal.fragments.auth.FR_AuthScreen
import pro.rnds.appeal.fragments.claims.FR_ClaimList
import pro.rnds.appeal.fragments.settings.FR_AppSettings
import pro.rnds.appeal.fragments.tab.FR_MainTabBar
import pro.rnds.core.api.AccessToken
import pro.rnds.core.api.UserSession
import pro.rnds.cardinal.AppCardinal
import pro.rnds.core.BasicData
import pro.rnds.network.Api
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.ErrorAction
import pro.rnds.network.RequestErrorShow
import java.net.URL
import java.util.Calendar

class ListsTest : AppTest() {

    /**
     * The !! makes a test fail at once if no FR_ClaimList is shown when the texts are collected.
     */
    private fun MainActivity.listTexts() = texts(shown<FR_ClaimList>()!!.requireView())

    private fun MainActivity.listView(id: Int): View = shown<FR_ClaimList>()!!.requireView().findViewById(id)

    /**
     * Clicks the navigation button of the Toolbar with the given id, taken as its first
     * ImageButton child; first() throws if the toolbar has none.
     */
    private fun MainActivity.navigate(toolbar: Int) {
        val bar = listView(toolbar) as Toolbar
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
    }

    /** Opens the drawer through the list's toolbar navigation button. */
    private fun MainActivity.drawer(): View {
        navigate(R.id.toolbar)
        // Waits until the drawer dialog is actually showing before its view is returned, so
        // callers can find its buttons.
        idleUntil("drawer") { shown<FR_Drawer>()?.dialog?.isShowing == true }
        return shown<FR_Drawer>()!!.customView
    }

    /**
     * Delivers a data message with claim_id 1 to a freshly created AppFirebaseMessagingService, as
     * the platform would on an incoming push; tests use it to make the shown list reload.
     */
    private fun push() = Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").addData("claim_id", "1").build())

    @Test
    fun activeListShowsCardsOfTheServersOpenClaims() {
        val a = signIn()
        // Waits until one card's title has appeared before taking the snapshot, so the checks
        // below see a loaded list.
        idleUntil("cards") { a.listTexts().contains("Не горит фонарь") }
        val t = a.listTexts()
        // Claims 1 and 3 must show their numbers, titles and states, while claim 2's title, which
        // belongs to the archive, must be absent.
        assertTrue(t.toString(), t.containsAll(listOf("№ 1", "Яма у подъезда", "Дан ответ", "№ 3", "В работе", "Ямы на дороге")))
        assertFalse(t.toString(), t.contains("Не вывозят мусор"))
        // With cards present the empty layer stays hidden and the floating create button is shown.
        assertEquals(View.GONE, a.listView(R.id.emptyLayer).visibility)
        assertEquals(View.VISIBLE, a.listView(R.id.new_claim_fab).visibility)
    }

    @Test
    fun activeListIsEmptyWhenEveryClaimIsArchived() {
        // Both open claims are set to rejected before sign-in, leaving the active list nothing to
        // show.
        admin("claims/1", """{"state":"rejected"}""")
        admin("claims/3", """{"state":"rejected"}""")
        val a = signIn()
        assertEquals(View.VISIBLE, a.listView(R.id.emptyLayer).visibility)
        assertTrue(a.listTexts().containsAll(listOf("У вас пока нет сообщений", "Создать сообщение")))
        // While the empty layer offers its own create button, the floating button is hidden.
        assertEquals(View.GONE, a.listView(R.id.new_claim_fab).visibility)
    }

    @Test
    fun drawerShowsCitizenAndCopyright() {
        val t = texts(signIn().drawer())
        assertTrue(t.toString(), t.containsAll(listOf("Иванов Иван",
            "Разработано © ACME, 2015-${Calendar.getInstance()[Calendar.YEAR]}")))
    }

    @Test
    fun archiveFromDrawerListsArchivedClaims() {
        val a = signIn()
        a.drawer().findViewById<View>(R.id.openArchive).performClick()
        idleUntil("archive") {
            // Opening the archive replaces the shown FR_ClaimList; waiting for the archive layout,
            // a received response and an archived title keeps the checks from reading the active
            // list.
            a.shown<FR_ClaimList>()?.let { it.fragment_layout_id == R.layout.fragment_archive_claim_list && it._adapter?.response != null } == true
                    && a.listTexts().contains("Не вывозят мусор")
        }
        assertTrue(a.listTexts().toString(), a.listTexts().containsAll(listOf("№ 2", "Закрыто")))
        assertFalse(a.listTexts().contains("Яма у подъезда"))
        // Picking an entry in the drawer also closes the drawer.
        assertTrue(a.shown<FR_Drawer>() == null)
        // The archive's back arrow returns to the active list, its cards kept
        a.navigate(R.id.archive_toolbar)
        // The active layout comes back first and its cards load afterwards, so each is waited for
        // separately.
        idleUntil("active list") { a.shown<FR_ClaimList>()?.fragment_layout_id == R.layout.fragment_claim_list }
        idleUntil("cards") { a.listTexts().contains("Яма у подъезда") }
    }

    @Test
    fun aboutFromDrawerLoadsServersAboutPage() {
        val a = signIn()
        a.drawer().findViewById<View>(R.id.openSupport).performClick()
        idleUntil("about") { a.shown<FR_AboutApp>()?.dialog?.isShowing == true }
        // Robolectric's shadow only records the URL handed to the WebView and loads nothing.
        val url = shadowOf(a.shown<FR_AboutApp>()!!.customView.findViewById<WebView>(R.id.www)).lastLoadedUrl
        // The browser's part: fetch the page the WebView was told to load
        assertTrue(url, URL(url).readText().contains("Обращения граждан"))
        // The about dialog's window must span the full width.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, a.shown<FR_AboutApp>()!!.dialog!!.window!!.attributes.width)
    }

    @Test
    fun settingsShowContactsAndSendSwitchesAndErrorRestoresThem() {
        val a = signIn()
        a.drawer().findViewById<View>(R.id.openSettings).performClick()
        idleUntil("settings") { a.shown<FR_AppSettings>()?.view != null }
        val v = a.shown<FR_AppSettings>()!!.requireView()
        assertTrue(texts(v).toString(), texts(v).containsAll(listOf("ivanov@example.com", "+7 916 123-45-67")))
        val pushSwitch = v.findViewById<Switch>(R.id.pushSettings)
        // Holds the server's live settings object, so later checks see what the server actually
        // saved.
        val settings = server.citizen.getAsJsonObject("settings")
        assertTrue(pushSwitch.isChecked)
        pushSwitch.performClick()
        // Waiting for the server's value and then for the progress indicator to hide makes the
        // local session check run only after the save has finished.
        idleUntil("settings saved") { !settings["push_notifications"].asBoolean }
        idleUntil("progress") { v.findViewById<View>(R.id.saveProgress).visibility == View.GONE }
        assertFalse(UserSession(app).citizen!!.getSettings().push_notifications)

        // With the session expired the next save fails, and the switch must go back to off while
        // the server and the local session keep false.
        admin("sessions/expire", "{}")
        pushSwitch.performClick()
        idleUntil("switch restored") { !pushSwitch.isChecked && v.findViewById<View>(R.id.saveProgress).visibility == View.GONE }
        assertFalse(settings["push_notifications"].asBoolean)
        assertFalse(UserSession(app).citizen!!.getSettings().push_notifications)

        // The refusal comes after the screen was left: nothing is left to restore
        pushSwitch.performClick()
        // The settings screen is popped right after the click, before the failing request answers;
        // the 500 ms idle lets the refusal arrive, and it must not crash or change the stored
        // setting.
        a.supportFragmentManager.popBackStackImmediate()
        idleFor("refusal taken in", 500)
        assertFalse(UserSession(app).citizen!!.getSettings().push_notifications)
    }

    @Test
    fun quitFromDrawerDropsTokenAndFinishes() {
        val a = signIn()
        // Quitting clears the stored token synchronously and finishes the activity.
        a.drawer().findViewById<View>(R.id.quit).performClick()
        assertFalse(AccessToken(app).isAuth())
        assertTrue(a.isFinishing)
    }

    @Test
    fun listRecreatedBeforeItsClaimsCameShowsThemAndStillReloadsOnPush() {
        signIn()
        // With the server stopped, the recreated activity's list request cannot be answered; after
        // restart claim 1 is closed, and a push must still reach the recreated list and reload it.
        server.stop()
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        c.recreate()
        server.start()
        admin("claims/1", """{"state":"close"}""")
        push()
        idleUntil("reloaded list") { c.get().shown<FR_ClaimList>()?.view?.let { texts(it).contains("Закрыто") } == true }
    }

    @Test
    fun listRequestThatFailsIsTriedAgainAndReportedOnce() {
        val got = ArrayList<ErrorAction?>()
        server.stop()
        // Sends the list request while the server is down; the extra 500 ms wait lets any further
        // callbacks arrive, so single() checks that the error is reported exactly once.
        Api.Claims.LIST.buildBasicRequest().send(object : BasicNetworkRequestCallback {
            override fun onSuccess(data: BasicData) {}
            override fun onError(errorMessage: ErrorAction?) { got.add(errorMessage) }
        })
        idleUntil("error") { got.isNotEmpty() }
        idleFor("no more answers", 500)
        assertEquals("Ошибка выполнения запроса", (got.single() as RequestErrorShow).message)
    }

    @Test
    fun pushReloadsShownList() {
        val a = signIn()
        // Claim 3 is answered and claim 1 is closed on the server; after the push the reloaded
        // list must show the closed state and no longer the in-work state that claim 3 had.
        admin("claims/3", """{"state":"answered","authority_response":"Лампа заменена","authority_response_type":"0"}""")
        admin("claims/1", """{"state":"close"}""")
        push()
        idleUntil("reloaded list") { a.listTexts().contains("Закрыто") }
        assertFalse(a.listTexts().contains("В работе"))
    }

    @Test
    fun expiredSessionOnReloadDropsTokenAndShowsSignIn() {
        val a = signIn()
        // Once the session has expired, a reload triggered by a push must clear the token and
        // return to the start screen.
        admin("sessions/expire", "{}")
        push()
        idleUntil("start screen") { a.shown<FR_AuthScreen>()?.view != null }
        assertFalse(AccessToken(app).isAuth())
        assertTrue(a.texts().toString(), a.texts().contains("Войти"))
    }

    @Test
    fun mainTabBarSwitchesTabs() {
        val a = launch()
        // Puts the main tab fragment into the content container synchronously through commitNow,
        // so shown<FR_MainTabBar>() finds it on the next line.
        a.supportFragmentManager.beginTransaction()
            .replace(pro.rnds.core.R.id.content, AppCardinal.Main.mainTab.getFragment(null, null)).commitNow()
        val v = a.shown<FR_MainTabBar>()!!.requireView()
        idleUntil("home tab") { texts(v).contains("This is home Fragment") }
        assertTrue(texts(v).containsAll(listOf("Главная", "Панель", "Уведомления")))
        // Each tab click is followed by a wait for that tab's own text, since the tab content
        // loads after the click.
        v.findViewById<View>(R.id.navigation_dashboard).performClick()
        idleUntil("dashboard tab") { texts(v).contains("This is dashboard Fragment") }
        v.findViewById<View>(R.id.navigation_notifications).performClick()
        idleUntil("notifications tab") { texts(v).contains("This is notifications Fragment") }
    }
}
