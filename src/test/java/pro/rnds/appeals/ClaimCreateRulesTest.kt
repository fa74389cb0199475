/*
 * Checks three pieces the claim form is built on, without going through its screens. The first is
 * the classifier tree parsed from JSON, and how its row presenter marks the picked leaf and sends
 * the pick. The second is the JSON that ClaimDataBuilder produces for the server. The third is the
 * FileUploader queue, which moves AttachCard views through their states. The first two tests work
 * on plain objects and on rows inflated on their own. The uploader test inflates the real form
 * layout only to borrow its AttachCard views, then waits on the main looper until the queue stops
 * loading.
 */
package pro.rnds.appeals

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pro.rnds.appeal.fragments.claim.create.ClaimDataBuilder
import pro.rnds.appeal.fragments.claim.create.FileUploader
import pro.rnds.appeal.ui.AttachCard
import pro.rnds.appeal.ui.AttachCardState
import pro.rnds.core.Action
import pro.rnds.core.ActionManager
import pro.rnds.core.interfaces.FileReceiverType
import pro.rnds.entities.Claim
import pro.rnds.entities.Classifier
import pro.rnds.responses.RClassifiers
import java.io.File

/** The rules the claim form rests on: the category tree, the claim's JSON, the upload queue. */
class ClaimCreateRulesTest : AppTest() {

    @Test
    fun classifierTreeIsReadToEveryLevelAndMarksOnlyThePickedLeaf() {
        // One child lists an empty children array, while the other child and the second top-level
        // entry have no children key at all, so the parser has to accept both forms.
        val tree = RClassifiers.parser.parse("""[{"id": 1, "name": "Дороги", "children": [
            {"id": 11, "name": "Ямы", "children": []}, {"id": 12, "name": "Светофор"}]}, {"id": 2, "name": "ЖКХ"}]""") as RClassifiers
        // Only the two top-level entries count toward size; the two leaves sit under the first
        // entry's children.
        assertEquals(2, tree.size())
        val roads = tree.getItem(0) as Classifier
        assertEquals(listOf("Ямы", "Светофор"), roads.children.map { it.getDataName() })
        assertEquals(0, (tree.getItem(1) as Classifier).size())

        // The picker hands the current pick to the level it opens, which passes it on to its rows
        roads.setSelectedValue(12)
        // The pick is set before init, and the rows are bound only after both calls, so each row's
        // icon can reflect id 12 as the current pick.
        roads.init()
        // Records every Action a row sends, so the click below can be checked to produce exactly
        // one.
        val picked = ArrayList<Action>()
        val rows = roads.children.mapIndexed { i, leaf ->
            LayoutInflater.from(ContextThemeWrapper(app, R.style.AppTheme)).inflate(pro.rnds.entities.R.layout.adapter_classifier, null).also {
                leaf.presenter.applyView(it, leaf, i, object : ActionManager {
                    override fun onAction(a: Action, data: android.os.Bundle?) { picked.add(a) }
                })
            }
        }
        // Reads the resource id that the row's imageNext drawable was created from, which
        // Robolectric's shadow keeps, so icons are compared by id rather than by pixels.
        fun icon(row: View) = shadowOf(row.findViewById<ImageView>(pro.rnds.entities.R.id.imageNext).drawable).createdFromResId
        // Leaf 11 is not the pick and shows the off radio icon, while leaf 12 shows the on one.
        assertEquals(pro.rnds.appres.R.drawable.ic_rb_off, icon(rows[0]))
        assertEquals(pro.rnds.appres.R.drawable.ic_rb_on, icon(rows[1]))
        // Clicking the picked row must send a single onClassifierPick action carrying that same
        // Classifier.
        rows[1].performClick()
        assertEquals(Action.classifier.onClassifierPick, picked.single().code)
        assertEquals(12, (picked.single().item as Classifier).id)
        // A leaf's row reused for a branch shows the branch's arrow again
        roads.presenter.applyView(rows[0], roads, 0, object : ActionManager {
            override fun onAction(a: Action, data: android.os.Bundle?) {}
        })
        assertEquals(pro.rnds.appres.R.drawable.ic_chevron_right, icon(rows[0]))
    }

    @Test
    fun claimJsonUsesTheServerNamesAndLeavesOutWhatIsUnset() {
        // Fields are set the way the form sets them; the asserts check that toJSON renames them to
        // the server's keys.
        val b = ClaimDataBuilder()
        b.title = "Яма"
        b.desc = "Глубокая"
        b.address = "ул. Садовая, 1"
        // Coordinates are held as strings, and pos_lng goes out under the key pos_lon.
        b.pos_lat = "47.2"
        b.pos_lng = "39.7"
        b.classifier = Classifier().apply { id = 11 }
        b.parentClaim = Claim().apply { id = 3 }
        val ids = arrayListOf(5, 7)
        // ids gains 9 after it is handed over, yet the expected array is still [5,7], so the
        // builder must not read the caller's list at toJSON time.
        b.setAttachementsId(ids)
        ids.add(9)
        val json = b.toJSON()
        assertEquals("39.7", json.getString("pos_lon"))
        assertEquals(11, json.getInt("classifier_id"))
        // classifier_id is taken from the Classifier's id, and parent_id from the parent Claim's
        // id.
        assertEquals("3", json.getString("parent_id"))
        assertEquals("Глубокая", json.getString("description"))
        assertEquals("[5,7]", json.getJSONArray("attachment_ids").toString())

        // An empty id list and a null parent must drop their keys entirely, rather than send an
        // empty array or a null.
        b.setAttachementsId(arrayListOf())
        b.parentClaim = null
        val plain = b.toJSON()
        assertFalse(plain.has("attachment_ids"))
        assertFalse(plain.has("parent_id"))
    }

    @Test
    fun uploaderSendsFilesInTurnGoesOnPastAFailureAndForgetsARemovedFile() {
        // The form layout is inflated only for the AttachCard views inside it, which walk collects
        // depth-first in layout order.
        val form = LayoutInflater.from(signIn()).inflate(pro.rnds.appeal.R.layout.fragment_claim_create_form, null)
        val cards = ArrayList<AttachCard>()
        fun walk(v: View) {
            if (v is AttachCard) cards.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(form)
        // missing is never written, so its upload is expected to fail, while first and second hold
        // a few bytes each.
        val missing = File(app.cacheDir, "gone.jpg") to FileReceiverType.TYPE_PHOTO
        val first = File(app.cacheDir, "first.jpg").apply { writeText("first") } to FileReceiverType.TYPE_PHOTO
        val second = File(app.cacheDir, "second.mp4").apply { writeText("second") } to FileReceiverType.TYPE_VIDEO
        val up = FileUploader()
        up.addView(cards[0], missing)
        up.addView(cards[1], first)
        up.addView(cards[2], second)
        // Right after the start only the first card is uploading and the other two wait, so files
        // go one at a time in the order they were added.
        up.startUpload()
        assertEquals(listOf(AttachCardState.inUpload, AttachCardState.awaitUpload, AttachCardState.awaitUpload), cards.take(3).map { it.state })
        // The failed first file must not stop the queue: the other two still upload, which gives
        // two attachment ids.
        idleUntil("queue done") { !up.inLoad() }
        assertEquals(listOf(AttachCardState.failed, AttachCardState.uploaded, AttachCardState.uploaded), cards.take(3).map { it.state })
        assertEquals(2, up.getAttachmentsID().size)

        // A file already sent shows as done on another card and is not sent again
        up.addView(cards[3], first)
        assertEquals(AttachCardState.uploaded, cards[3].state)
        assertFalse(up.inLoad())
        // Cancelling the uploaded second file drops its id, which leaves only first's.
        up.cancelLoad(cards[2], second)
        assertEquals(1, up.getAttachmentsID().size)

        // The file being sent is cancelled: its id never comes, and the next file is sent
        val third = File(app.cacheDir, "third.jpg").apply { writeText("third") } to FileReceiverType.TYPE_PHOTO
        val fourth = File(app.cacheDir, "fourth.jpg").apply { writeText("fourth") } to FileReceiverType.TYPE_PHOTO
        // third goes onto cards[0], which still shows the earlier failure, and fourth onto a fresh
        // card; the queue is then started again.
        up.addView(cards[0], third)
        up.addView(cards[4], fourth)
        up.startUpload()
        // removed on the card that names it
        cards[0].fileString = third.first.path
        up.cancelLoad(cards[0], third)
        idleUntil("queue done") { !up.inLoad() }
        // third's card returns to idle and adds no id, while fourth still uploads, so the ids are
        // first's plus fourth's.
        assertEquals(listOf(AttachCardState.idle, AttachCardState.uploaded), listOf(cards[0].state, cards[4].state))
        assertEquals(2, up.getAttachmentsID().size)
    }
}
