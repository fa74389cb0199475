/*
 * Runs claim creation end to end in MainActivity against AppTest's server. A category is picked
 * through the classifier picker and an address by tapping the map; a camera photo and a gallery
 * picture are attached; the form is filled and sent, and the JSON the server stored is checked.
 * Other tests cover the form's refusals, the map's location permission and off-main-thread
 * geocoding, a failing category load, and an appeal that inherits category and address from its
 * parent claim. The two classes at the end replace Geocoder lookups and media scans under
 * Robolectric. signedIn keeps the ActivityController in host, so takePhoto can stop and restart
 * the activity around the camera result.
 */
package pro.rnds.appeals

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import pro.rnds.appeal.R
import pro.rnds.appeal.dialogs.FR_AttachPicker
import pro.rnds.appeal.dialogs.FR_ClassifierPicker
import pro.rnds.appeal.dialogs.FR_UserBan
import pro.rnds.appeal.fragments.claim.appeal.FR_AppealClaimInfo
import pro.rnds.appeal.fragments.claim.create.FR_ClaimSend
import pro.rnds.appeal.fragments.claim.detail.FR_ClaimDetail
import pro.rnds.appeal.fragments.claims.FR_ClaimList
import pro.rnds.appeal.fragments.classifier.FR_ClassifierPick
import pro.rnds.appeal.fragments.map.FR_MapPick
import pro.rnds.appeal.ui.AttachCard
import pro.rnds.appeal.ui.AttachCardState
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Locale

/**
 * Both replacement classes below apply to every test in this class.
 */
@Config(shadows = [CreateClaimTest.PlaceGeocoder::class, CreateClaimTest.InstantMediaScanner::class])
class CreateClaimTest : AppTest() {
    /**
     * Set only by signedIn, and used by takePhoto, so tests that attach photos must start with
     * signedIn.
     */
    private lateinit var host: ActivityController<MainActivity>

    /** Robolectric keeps FileProvider's roots across tests, while each test has a new storage folder; the geocoder names every place again. */
    @Before
    @After
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Runs before and after every test, so a test that fails midway still leaves nameless off
        // for the next one.
        PlaceGeocoder.nameless = false
    }

    @Test
    fun newClaimWithCategoryAddressAndPhotosIsSentAndListShownAgain() {
        val a = signedIn()
        val form = openForm(a)
        // Each name is tapped in turn: the branch first, then the leaf inside it.
        pickCategory(a, form, "Дороги и транспорт", "Неисправный светофор")
        assertEquals("Неисправный светофор", form.requireView().findViewById<EditText>(R.id.classifier_name).text.toString())
        pickAddress(a, form)
        // The form shows the geocoder's thoroughfare and feature name joined by a space, not its
        // full address line.
        assertEquals("Большая Садовая улица 10", form.requireView().findViewById<TextView>(R.id.address_title).text.toString())

        val photo = "camera picture".toByteArray()
        // The camera file's contents are these bytes, which are later compared with what the
        // server serves back.
        takePhoto(a, form, photo)
        val cards = cards(form)
        idleUntil("camera photo uploaded") { cards[0].state == AttachCardState.uploaded }
        // The card keeps its state in the form's arguments
        assertEquals(AttachCardState.uploaded, form.requireArguments().getSerializable(cards[0].fileString))
        // The gallery file goes into the public Pictures folder, where the gallery picker's list
        // is expected to offer it by name.
        val gallery = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gallery.jpg")
        gallery.parentFile!!.mkdirs()
        gallery.writeBytes("gallery picture".toByteArray())
        pickFromGallery(a, form, "gallery.jpg")
        idleUntil("gallery photo uploaded") { cards[1].state == AttachCardState.uploaded }

        fill(form, "Не работает светофор", "Светофор на перекрёстке не включается")
        // Consent has to be ticked, or send is refused, as the next test shows.
        form.requireView().findViewById<View>(R.id.iagree).performClick()
        form.requireView().findViewById<View>(R.id.createClaim).performClick()
        // The server starts with three claims, so a fourth means this one arrived.
        idleUntil("claim stored") { server.claims.size == 4 }
        idleUntil("claim list again") { a.shown<FR_ClaimList>()?._adapter?.response != null }

        val claim = server.claims[4]!!
        assertEquals("Не работает светофор", claim.get("title").asString)
        assertEquals("Светофор на перекрёстке не включается", claim.get("description").asString)
        // The picked leaf is expected to carry id 12 in the server's category data, and a fresh
        // claim sends parent_id as JSON null.
        assertEquals(12, claim.get("classifier_id").asInt)
        assertTrue(claim.get("parent_id").isJsonNull)
        assertEquals("Большая Садовая улица 10", claim.get("address").asString)
        // The sent coordinates must be exactly the point handed to the geocoder, within 1e-9.
        assertEquals(PlaceGeocoder.asked!!.first, claim.get("pos_lat").asDouble, 1e-9)
        assertEquals(PlaceGeocoder.asked!!.second, claim.get("pos_lon").asDouble, 1e-9)
        val atts = claim.getAsJsonArray("attachments").map { it.asJsonObject }
        assertEquals(2, atts.size)
        // The camera photo's file name starts with JPEG_; its original URL is fetched from the
        // server, and the bytes must equal those written.
        val camera = atts.first { it.get("filename").asString.startsWith("JPEG_") }
        assertTrue(photo.contentEquals(URL("http://localhost:${server.port}" + camera.get("original").asString).readBytes()))
        assertTrue(atts.any { it.get("filename").asString == "gallery.jpg" })
    }

    @Test
    fun sendIsHeldUntilFormIsCompleteAndRefusedForBlockedCitizen() {
        val a = signedIn()
        val form = openForm(a)
        val v = form.requireView()
        // An empty form shows an error on each of its three fields and reveals the address hint,
        // without sending.
        v.findViewById<View>(R.id.createClaim).performClick()
        assertEquals("Выберите категорию", v.findViewById<TextInputLayout>(R.id.categoryInputLayout).error)
        assertEquals("Заполните описание проблемы", v.findViewById<TextInputLayout>(R.id.claimDescLayout).error)
        assertEquals("Заполните заголовок", v.findViewById<TextInputLayout>(R.id.claimTitleLayout).error)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.address_pick_card_hint).visibility)

        pickCategory(a, form, "ЖКХ", "Вывоз мусора")
        pickAddress(a, form)
        fill(form, "Мусор", "Контейнеры переполнены")
        // With everything filled but consent, the alert asks for consent.
        form.requireView().findViewById<View>(R.id.createClaim).performClick()
        assertTrue(lastMessage().startsWith("Чтобы отправить сообщение подтвердите согласие"))

        form.requireView().findViewById<View>(R.id.iagree).performClick()
        // While the server is held the photo can't finish uploading, so send is refused with the
        // wait message.
        whileServerBusy {
            takePhoto(a, form, "small".toByteArray())
            assertEquals(AttachCardState.inUpload, cards(form)[0].state)
            form.requireView().findViewById<View>(R.id.createClaim).performClick()
            assertEquals("Пожалуйста, подождите когда закончится загрузка файла", lastMessage())
        }
        idleUntil("photo uploaded") { cards(form)[0].state == AttachCardState.uploaded }

        // The citizen is blocked on the server only after the form's own checks pass, so the
        // refusal comes back as the ban dialog showing the server's reason.
        admin("citizen", """{"blocked": {"reason": "Нарушение правил сервиса", "date_end": "2030-01-01"}}""")
        form.requireView().findViewById<View>(R.id.createClaim).performClick()
        idleUntil("ban dialog") { a.shown<FR_UserBan>()?.view != null }
        assertEquals("Нарушение правил сервиса", a.shown<FR_UserBan>()!!.requireView().findViewById<TextView>(R.id.reason).text.toString())

        // More than 50 MB of attachments: the picture only needs its size
        takePhoto(a, form, null)
        form.requireView().findViewById<View>(R.id.createClaim).performClick()
        assertTrue(lastMessage(), lastMessage().startsWith("Чтобы отправить сообщение, размер всех вложений должен быть до 50.0 Мб"))
        assertEquals(3, server.claims.size)
    }

    @Test
    fun mapAsksForTheLocationRightAndNamesOnlyTheLatestTapOffTheMainThread() {
        val a = signedIn()
        val pick = openMap(a, openForm(a))
        // Tapping the my-location button must request fine location.
        pick.requireView().findViewById<View>(R.id.use_my_location).performClick()
        assertTrue(shadowOf(a).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))

        // The first tap gets an address, and the geocoder records that it ran off the main thread.
        tapMap(pick)
        val panel = pick.requireView().findViewById<View>(R.id.pickedAddressView)
        idleUntil("address") { panel.visibility == View.VISIBLE }
        assertEquals(false, PlaceGeocoder.onMainThread)
        // A place the geocoder can't name: the panel no longer offers the earlier address
        PlaceGeocoder.nameless = true
        // The second tap lands 60 px left of centre, a different point, and the geocoder returns
        // nothing for it.
        tapMap(pick, -60)
        idleUntil("panel hidden") { panel.visibility != View.VISIBLE }
    }

    @Test
    fun categoryListThatFailsToLoadStopsItsSpinner() {
        val a = signedIn()
        val form = openForm(a)
        // Stopping the server before the picker opens makes the category request fail.
        server.stop()
        form.requireView().findViewById<View>(R.id.categoryPick).performClick()
        // The classifier list is a child fragment of the picker dialog.
        fun list() = a.shown<FR_ClassifierPicker>()?.childFragmentManager?.fragments?.filterIsInstance<FR_ClassifierPick>()?.firstOrNull()
        idleUntil("category list") { list()?.view != null }
        // The refresh spinner must stop after the failure rather than keep spinning.
        idleUntil("spinner stopped") { list()!!._refresh?.isRefreshing == false }
    }

    @Test
    fun appealKeepsCategoryAndAddressAndSendsParent() {
        val a = signedIn()
        // Opens the claim from the list by its title; the reject button must be visible, since it
        // starts the appeal.
        rowWith(a.window.decorView, "Яма у подъезда")!!.performClick()
        idleUntil("claim detail") { a.shown<FR_ClaimDetail>()?.view?.findViewById<View>(pro.rnds.entities.R.id.reject)?.visibility == View.VISIBLE }
        val detail = a.shown<FR_ClaimDetail>()!!
        detail.requireView().findViewById<View>(pro.rnds.entities.R.id.reject).performClick()
        idleUntil("appeal info") { detail.childFragmentManager.fragments.any { it is FR_AppealClaimInfo && it.view != null } }
        detail.childFragmentManager.fragments.filterIsInstance<FR_AppealClaimInfo>().first()
            .requireView().findViewById<View>(R.id.sendAppeal).performClick()
        idleUntil("appeal form") { a.shown<FR_ClaimSend>()?.isResumed == true }
        val form = a.shown<FR_ClaimSend>()!!
        val v = form.requireView()
        assertEquals("Ямы на дороге", v.findViewById<EditText>(R.id.classifier_name).text.toString())
        v.findViewById<View>(R.id.categoryPick).performClick()
        // Category and address taps are refused with alerts, and the same form stays on screen.
        assertEquals("При подачи апелляции нельзя менять категорию", lastMessage())
        v.findViewById<View>(R.id.map_clicker).performClick()
        assertEquals("При подачи апелляции нельзя менять адрес", lastMessage())
        assertTrue(a.shown<FR_ClaimSend>() === form)

        fill(form, "Яма снова появилась", "После дождя покрытие разрушилось")
        v.findViewById<View>(R.id.iagree).performClick()
        v.findViewById<View>(R.id.createClaim).performClick()
        // The appeal is stored with parent_id 1 and with the parent's classifier, address and
        // latitude.
        idleUntil("appeal stored") { server.claims.size == 4 }
        val appeal = server.claims[4]!!
        assertEquals(1, appeal.get("parent_id").asInt)
        assertEquals(11, appeal.get("classifier_id").asInt)
        assertEquals("г. Москва, ул. Тверская, д. 7", appeal.get("address").asString)
        assertEquals(55.7602, appeal.get("pos_lat").asDouble, 1e-9)
        idleUntil("claim list again") { a.shown<FR_ClaimList>()?._adapter?.response != null }
    }

    /** Signs in, then opens the app again on its stored token, keeping its lifecycle for the camera's round trip. */
    private fun signedIn(): MainActivity {
        // After signIn a fresh activity is built, so it starts from the stored token and the test
        // owns its controller.
        signIn()
        host = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil("claim list") { host.get().shown<FR_ClaimList>()?._adapter?.response != null }
        return host.get()
    }

    private fun openForm(a: MainActivity): FR_ClaimSend {
        a.findViewById<View>(R.id.new_claim_fab).performClick()
        idleUntil("claim form") { a.shown<FR_ClaimSend>()?.isResumed == true }
        return a.shown<FR_ClaimSend>()!!
    }

    /** The row of a list showing [text]: the nearest ancestor of that text that takes clicks. */
    private fun rowWith(root: View, text: String): View? {
        // Only visible views are searched, and the first match in depth-first order wins.
        fun find(v: View): View? = when {
            v.visibility != View.VISIBLE -> null
            v is TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v = find(root)
        // Climbs from the matching TextView to the nearest ancestor that has a click listener, or
        // returns null at the top.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        return v
    }

    private fun pickCategory(a: MainActivity, form: FR_ClaimSend, vararg path: String) {
        form.requireView().findViewById<View>(R.id.categoryPick).performClick()
        for (name in path) {
            // Each level loads asynchronously, so the row is waited for before it is tapped.
            idleUntil(name) { rowWith(a.window.decorView, name) != null }
            rowWith(a.window.decorView, name)!!.performClick()
        }
        idleUntil("form again") { form.isResumed }
    }

    private fun openMap(a: MainActivity, form: FR_ClaimSend): FR_MapPick {
        form.requireView().findViewById<View>(R.id.address_pick_card).performClick()
        idleUntil("map") { a.shown<FR_MapPick>()?.isResumed == true }
        return a.shown<FR_MapPick>()!!
    }

    /** Taps the map [dx] px right of its centre and waits for the panel with the host geocoder's answer. */
    private fun tapMap(pick: FR_MapPick, dx: Int = 40) {
        val map = pick.mapView
        // The touch point is dx px right of the map's centre and 25 px above it.
        val x = map.width / 2f + dx
        val y = map.height / 2f - 25
        // DOWN at time 0 and UP at 10 ms on the same point make a short tap, not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Taps the map a little off its centre; the host's geocoder names the place. */
    private fun pickAddress(a: MainActivity, form: FR_ClaimSend) {
        val pick = openMap(a, form)
        tapMap(pick)
        val edit = pick.requireView().findViewById<EditText>(R.id.pickedAddressEdit)
        // The geocoder answers off the main thread, so the field fills in later.
        idleUntil("address") { edit.text.isNotEmpty() }
        assertEquals("Большая Садовая улица 10", edit.text.toString())
        pick.requireView().findViewById<View>(R.id.applyAddress).performClick()
        idleUntil("form again") { form.isResumed }
    }

    private fun fill(form: FR_ClaimSend, title: String, desc: String) {
        form.requireView().findViewById<EditText>(R.id.claimTitle).setText(title)
        form.requireView().findViewById<EditText>(R.id.claimDesc).setText(desc)
    }

    private fun cards(form: FR_ClaimSend): List<AttachCard> {
        val out = ArrayList<AttachCard>()
        fun walk(v: View) {
            if (v is AttachCard) out.add(v)
            else if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // Only cards under attach_linear are collected, in layout order, so index 0 is the first
        // attached file.
        walk(form.requireView().findViewById(R.id.attach_linear))
        return out
    }

    /** Opens the attach source dialog, picks [source] and grants the permission it asks for. */
    private fun attachFrom(a: MainActivity, form: FR_ClaimSend, source: Int, permission: String) {
        form.requireView().findViewById<View>(R.id.add_attach_card).performClick()
        idleUntil("attach source") { a.shown<FR_AttachPicker>()?.view != null }
        a.shown<FR_AttachPicker>()!!.requireView().findViewById<View>(source).performClick()
        // Idles so the dialog's choice is handled, and any permission request is made, before the
        // permission is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The permission is granted only when it is missing, and the result is delivered by
        // calling onRequestPermissionsResult directly.
        if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            val asked = shadowOf(a).lastRequestedPermission
            shadowOf(app).grantPermissions(*asked.requestedPermissions)
            // An IntArray of zeros means PERMISSION_GRANTED for each requested permission.
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        }
        // A further 300 ms of main-looper time lets delayed posts after the grant run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** The camera writes its picture ([bytes], or 50 MB + 1 of nothing) into the file the app handed it. */
    private fun takePhoto(a: MainActivity, form: FR_ClaimSend, bytes: ByteArray?) {
        attachFrom(a, form, R.id.addPhotoCamera, Manifest.permission.CAMERA)
        // The camera intent's EXTRA_OUTPUT Uri ends in the file name, which this code places
        // inside the app's external Pictures folder.
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.action)
        val uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!)
        // setLength gives the file its size without writing the bytes.
        if (bytes != null) file.writeBytes(bytes) else RandomAccessFile(file, "rw").use { it.setLength(50L * 1024 * 1024 + 1) }
        // The activity is stopped before the result arrives and restarted after, as when the
        // camera app is in front.
        host.pause().stop()
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null)
        host.restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pickFromGallery(a: MainActivity, form: FR_ClaimSend, name: String) {
        attachFrom(a, form, R.id.addPhoto, Manifest.permission.READ_MEDIA_IMAGES)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val list = dialog.listView
        // Selects the item whose text equals the file name, then confirms with the positive
        // button.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == name }, 0)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /** Another client's request whose body is still coming holds the server, so the app's requests wait. */
    private fun whileServerBusy(block: () -> Unit) {
        // A chunked POST to /about sends its first chunk and keeps the body open while block runs.
        val conn = URL("http://localhost:${server.port}/about").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setChunkedStreamingMode(16)
        conn.outputStream.use {
            it.write("slow".toByteArray())
            it.flush()
            // block runs before the stream closes, so the server is still waiting on this body.
            block()
        }
        // Reading the response code completes the request before the connection is released.
        conn.responseCode
        conn.disconnect()
    }

    private fun lastMessage(): String {
        // Idles first so any alert from the last click is the latest one.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    /** The host's geocoder: a street address in Rostov-on-Don for whatever point it is asked about. */
    @Implements(Geocoder::class)
    class PlaceGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
            // Records the point asked about and the calling thread for the tests to check.
            asked = latitude to longitude
            onMainThread = Looper.myLooper() == Looper.getMainLooper()
            // With nameless set, no address is returned, whatever the point.
            if (nameless) return emptyList()
            return listOf(Address(Locale("ru")).also {
                it.latitude = latitude
                it.longitude = longitude
                it.locality = "Ростов-на-Дону"
                it.thoroughfare = "Большая Садовая улица"
                it.featureName = "10"
                it.setAddressLine(0, "Большая Садовая улица, 10, Ростов-на-Дону")
            })
        }

        companion object {
            /**
             * Companion fields live across tests; only nameless is reset between them.
             */
            var asked: Pair<Double, Double>? = null
            var onMainThread: Boolean? = null
            var nameless = false
        }
    }

    /** The host's media scanner: reports each file scanned at once. */
    @Implements(MediaScannerConnection::class)
    class InstantMediaScanner {
        companion object {
            @JvmStatic
            @Implementation
            fun scanFile(context: Context, paths: Array<String>, mimeTypes: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
                // Calls the callback synchronously with a file Uri for each path, and does nothing
                // when the callback is null.
                paths.forEach { callback?.onScanCompleted(it, Uri.fromFile(File(it))) }
            }
        }
    }
}
