/*
 * Drives the claim detail screen through MainActivity against AppTest's server. It covers opening
 * a claim from the list, the screen's history, status colours, map point, attachments and
 * comments, rating and recalling a claim, and opening image and video attachments. The attach
 * helper writes attachments straight into the server's claim JSON. For images it also stores real
 * bytes under the attachment id, so the app has a picture to download. openClaim and tapAttachment
 * find rows by their visible text and then poll with idleUntil, because loading is asynchronous.
 * Tests call them on the activity returned by signIn.
 */
package pro.rnds.appeals

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.bravovia.plm.photoviewer.FR_PhotoViewPager
import com.bravovia.plm.photoviewer.adapter.PhotoViewItemHolder
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import pro.rnds.appeal.fragments.attachment_list.FR_AttachList
import pro.rnds.appeal.fragments.claim.detail.FR_ClaimDetail
import pro.rnds.appeal.fragments.claim.rate.FR_RateClaim
import pro.rnds.appeal.fragments.claims.FR_ClaimList
import pro.rnds.appeal.fragments.previews.FR_PhotoView
import pro.rnds.core.Action
import pro.rnds.core.EmptyData
import pro.rnds.core.api.ServerSettings
import pro.rnds.entities.R
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

class ClaimDetailTest : AppTest() {

    /** Puts a citizen's attachment on a claim in the server's state (as if filed with it); an image gets a real picture. */
    private fun attach(claim: Int, id: Int, name: String, type: String) {
        // The original, preview and thumb keys all get one path built from the id and the file
        // name.
        val att = JsonObject().apply {
            addProperty("id", id); addProperty("filename", name); addProperty("content_type", type)
            for (k in listOf("original", "preview", "thumb")) addProperty(k, "/uploads/$id/$name")
            addProperty("kind", 0)
        }
        // The claim must already exist in server.claims with an attachments array, or the !! fails
        // the test.
        server.claims[claim]!!.getAsJsonArray("attachments").add(att)
        // Only image types get stored bytes; PDF and video entries exist in the claim JSON alone.
        if (type.startsWith("image/")) server.uploads[id] = att to ByteArrayOutputStream().also {
            // GIF is written with ImageIO because Bitmap.compress has no GIF format; every other
            // image type is encoded as an 8x8 red PNG, whatever content type it declares.
            if (type == "image/gif") ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", it)
            else Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
    }

    /** Taps the card of claim [id] in the active list and waits for its detail screen. */
    private fun MainActivity.openClaim(id: Int): View {
        // The list can still be empty when the screen appears, so the helper waits for at least
        // one child before searching.
        val list = shown<FR_ClaimList>()!!.requireView().findViewById<RecyclerView>(R.id.recycler)
        idleUntil("cards") { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }.first { "№ $id" in texts(it) }.performClick()
        idleUntil("claim detail") { shown<FR_ClaimDetail>()?.view != null }
        return shown<FR_ClaimDetail>()!!.requireView()
    }

    /** Taps the picture of the attachment [name] in the claim's attachment list. */
    private fun MainActivity.tapAttachment(name: String) {
        // The attachment list fragment's root view is itself the RecyclerView.
        val list = shown<FR_AttachList>()!!.requireView() as RecyclerView
        idleUntil("attachments") { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }.first { name in texts(it) }
            .findViewById<View>(R.id.fileImage).performClick()
    }

    /**
     * Casts the background to ColorDrawable, so the status marker views have to use plain colour
     * backgrounds.
     */
    private fun View.color(id: Int) = (findViewById<View>(id).background as ColorDrawable).color

    @Test
    fun detailShowsClaimHistoryProgressMapAttachmentsAndComments() {
        // akt.txt is expected from the server's own data for claim 1, and yama.jpg comes from this
        // call.
        attach(1, 90, "yama.jpg", "image/jpeg")
        // Claim 3 is set to answered on the server before sign-in, for the second half of the
        // test.
        admin("claims/3", """{"state": "answered"}""")
        val a = signIn()
        val v = a.openClaim(1)
        val d = a.shown<FR_ClaimDetail>()!!
        val shows = listOf("Яма у подъезда", "Глубокая яма на проезжей части у дома 7.", "г. Москва, ул. Тверская, д. 7",
            "Дан ответ", "Здравствуйте, Иван по вашему сообщению принято положительное решение",
            "Яма заделана асфальтом, работы приняты.", "akt.txt", "yama.jpg")
        // Waits until every expected string is on screen at once: title, description, address,
        // status name, response, report and attachment names.
        idleUntil("detail showing $shows") { a.texts().containsAll(shows) }
        // Four entries are expected in statusHistory, and the progress markers colour registered,
        // in_work and answered blue while leaving close gray.
        assertEquals(4, v.findViewById<ViewGroup>(R.id.statusHistory).childCount)
        assertEquals(listOf(Color.BLUE, Color.BLUE, Color.BLUE, Color.GRAY),
            listOf(R.id.registered, R.id.in_work, R.id.answered, R.id.close).map { v.color(it) })
        // The map must carry a placemark at exactly the claim's coordinates; == is used because
        // both values come from the same JSON numbers.
        assertTrue(d.mapFragment!!.mapView.map.mapObjects.placemarks.any { it.latitude == 55.7602 && it.longitude == 37.6085 })

        // Claim #3, answered without a response text: the authority's comment stands in for it
        a.onBackPressed()
        a.openClaim(3)
        idleUntil("comment") { a.texts().any { "Заявка передана подрядчику, замена лампы запланирована." in it } }
    }

    @Test
    fun rateSendsStarsAndComment() {
        val a = signIn()
        val v = a.openClaim(1)
        v.findViewById<View>(R.id.rate).performClick()
        // The rate dialog is a child fragment of the detail screen, so it is looked up through
        // childFragmentManager once its view exists.
        idleUntil("rate dialog") { a.shown<FR_ClaimDetail>()!!.childFragmentManager.fragments.any { it is FR_RateClaim && it.view != null } }
        val r = a.shown<FR_ClaimDetail>()!!.childFragmentManager.fragments.filterIsInstance<FR_RateClaim>().first()
        // Four stars plus a comment, after which the server is polled for user_rate 4 and then
        // checked for the same feedback text.
        r.rate_star4.performClick()
        r.userCommentLabel.setText("Спасибо, всё сделали")
        r.sendRate.performClick()
        idleUntil("rate on server") { server.claims[1]!!.get("user_rate").asInt == 4 }
        assertEquals("Спасибо, всё сделали", server.claims[1]!!.get("user_feedback").asString)
        idleUntil("comment on the rate card") { a.texts().contains("Спасибо, всё сделали") }
        // After sending, the rate card on the detail view is visible and shows the comment.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.rate_card).visibility)
    }

    @Test
    fun rateWithoutStarOrRefusedByServerKeepsDialogAndSaysWhy() {
        val a = signIn()
        a.openClaim(1).findViewById<View>(R.id.rate).performClick()
        idleUntil("rate dialog") { a.shown<FR_ClaimDetail>()!!.childFragmentManager.fragments.any { it is FR_RateClaim && it.view != null } }
        val r = a.shown<FR_ClaimDetail>()!!.childFragmentManager.fragments.filterIsInstance<FR_RateClaim>().first()
        // Sending with no star picked is refused locally with a toast.
        r.sendRate.performClick()
        assertEquals("Необходимо оценить консультацию", ShadowToast.getTextOfLatestToast())

        // Moving claim 1 back to in_work makes the server refuse the rating that follows.
        admin("claims/1", """{"state": "in_work"}""")
        r.rate_star5.performClick()
        r.sendRate.performClick()
        // The rate dialog is kept so the wait can tell a newly shown alert apart from it.
        val dialog = r.requireDialog()
        idleUntil("error dialog") { ShadowAlertDialog.getLatestAlertDialog() !== dialog }
        assertEquals("Оценить можно только рассмотренное сообщение",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The rating stays at -1 on the server, and the dialog stays added with its send button
        // enabled for another try.
        assertEquals(-1, server.claims[1]!!.get("user_rate").asInt)
        assertTrue(r.isAdded)
        assertTrue(r.sendRate.isEnabled)
    }

    @Test
    fun answerThatComesAfterTheAppWentToTheBackgroundIsTakenIn() {
        signIn()
        // A second MainActivity is built with its controller kept, so the test can pause and stop
        // it.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil("claim list") { c.get().shown<FR_ClaimList>()?._adapter?.response != null }
        val v = c.get().openClaim(1)
        val d = c.get().shown<FR_ClaimDetail>()!!
        // The current Claim object is kept so a refetch can be detected by identity rather than by
        // content.
        val before = d.claim
        // forceReload is sent and the activity goes to the background right after, so the answer
        // arrives while the activity is stopped, and d.claim must still be replaced.
        d.onAction(Action(v, 0, EmptyData(), Action.claim.forceReload), null)
        c.pause().stop()
        idleUntil("claim fetched again") { d.claim !== before }
    }

    @Test
    fun recallMovesInWorkClaimToRejected() {
        val a = signIn()
        val v = a.openClaim(3)
        // Recalling claim 3 must turn its state to rejected on the server, show the recalled
        // status name, and hide the recall button.
        v.findViewById<View>(R.id.recall).performClick()
        idleUntil("recalled") { v.findViewById<TextView>(R.id.claimStatus).text == "Отозвано" }
        assertEquals("rejected", server.claims[3]!!.get("state").asString)
        assertEquals(View.GONE, v.findViewById<View>(R.id.recall).visibility)
    }

    @Test
    fun imageAttachmentOpensPhotoPager() {
        // One PDF and three images, so the pager counts and numbers only the three images.
        attach(1, 91, "spravka.pdf", "application/pdf")
        attach(1, 92, "one.jpg", "image/jpeg")
        attach(1, 93, "two.png", "image/png")
        attach(1, 95, "three.gif", "image/gif")
        val a = signIn()
        a.openClaim(1)
        a.tapAttachment("one.jpg")
        idleUntil("photo pager") { a.shown<FR_PhotoViewPager>()?.view != null }
        val p = a.shown<FR_PhotoViewPager>()!!
        // Tapping the first image opens the pager on page 1 of 3.
        assertEquals("1 из 3", p._binding.title.text.toString())
        p._binding.photoPager.currentItem = 1
        idleUntil("page 2") { p._binding.title.text.toString() == "2 из 3" }

        // Waits for page 2's bitmap to be held in photos before sharing it.
        idleUntil("picture loaded") { p.photos[1].image != null }
        // The loaded picture stays out of the arguments that the app saves when it goes to the background
        Parcel.obtain().apply { writeBundle(p.requireArguments()); recycle() }
        p._binding.share.performClick()
        // Share starts a chooser whose inner ACTION_SEND is expected to be image/jpeg with a
        // content Uri as its stream.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)

        // An animated picture is shown, with no bitmap to keep for sharing
        p._binding.photoPager.currentItem = 2
        // The pager's first child is the RecyclerView holding its pages, from which page 3's view
        // holder is read.
        val pages = p._binding.photoPager.getChildAt(0) as RecyclerView
        idleUntil("animation shown") {
            (pages.findViewHolderForAdapterPosition(2) as? PhotoViewItemHolder)?._binding?.photoView?.drawable is GifDrawable
        }
        // The GIF page leaves image null.
        assertEquals(null, p.photos[2].image)
    }

    @Test
    fun videoAttachmentPlaysFromServer() {
        attach(1, 94, "video.mp4", "video/mp4")
        val a = signIn()
        a.openClaim(1)
        a.tapAttachment("video.mp4")
        idleUntil("video preview") { a.shown<FR_PhotoView>()?.view != null }
        val video = a.shown<FR_PhotoView>()!!.requireView().findViewById<VideoView>(R.id.preview_video)
        // The video is expected to stream from DEFAULT_BG_SERVER joined with the attachment's
        // original path, already in the started state.
        assertEquals(ServerSettings.DEFAULT_BG_SERVER + "/uploads/94/video.mp4", shadowOf(video).videoURIString)
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
    }
}
