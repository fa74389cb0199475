/*
 * Models one complaint record whose raw string fields are turned into display text, colors,
 * drawables and attachment groups for the UI. The state string drives parallel lookups for label,
 * dot image, color and archive check, while authority_response_type drives the response-status
 * text, color and background. Attachments are split on demand into user (kind 0) and authority
 * (kind 1) caches and wrapped in RClaimAttach responses. Presenters live in the companion object,
 * so every instance hands out the same two presenter objects.
 */
package pro.rnds.entities

import android.os.Build
import android.text.TextUtils
import pro.rnds.appres.R
import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter
import pro.rnds.core.BasicResponse
import pro.rnds.core.CoordinateProvider
import pro.rnds.presenters.ClaimPresenter
import pro.rnds.presenters.ClaimPresenterDetail
import pro.rnds.responses.RClaimAttach
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date

class Claim: BasicData(), CoordinateProvider {

    /**
     * String constants compared against state; a value matching none of them falls into the else
     * branches, giving an empty label, image 0 and the status_black color.
     */
    class ClaimState {
        companion object {

            val answered    = "answered"
            val moderation  = "moderation"
            val registered  = "registered"
            val close       = "close"
            val draft       = "draft"
            val in_work     = "in_work"
            val rejected    = "rejected"
            val discarded   = "discarded"
            val on_confirm  = "on_confirm"

        }
    }

    /**
     * These vars are shared by all Claim instances, so assigning a new presenter here changes what
     * presenter and detailPresenter return for every claim.
     */
    companion object {
        @JvmStatic
        var claimPresenter: ClaimPresenter = ClaimPresenter()
        @JvmStatic
        var claimDetailPresenter: ClaimPresenterDetail = ClaimPresenterDetail()
    }

    class ClaimError {
        var message: String? = null
    }

    override var id: Int = 0
    var parent_id: Int? = null
    var pos_lat: Double = 0.0
    var pos_lon: Double = 0.0
    var wp_lock: Boolean = false
    var wp_out_of_theme: Boolean = false
    var title: String = ""
    var description: String = ""
    var address: String = ""
    var state: String = ""
    var status_history = ArrayList<ArrayList<String>>()
    var deadline: String = ""

    private var authority_response: String = ""

    var authority_response_date: String = ""
    var authority_response_type: String = ""

    var user_rate: Int = -1
    var user_feedback: String = ""
    var created_at: String = ""
    var updated_at: String = ""
    var classifier: String = ""
    var classifier_id: Int = 0

    var apellations: ArrayList<Claim>? = null // список апелляций к жалобе

    var error: ClaimError? = null

    /**
     * Full attachment list; user_attachments and authority_attachments are caches filled from it
     * by userAttach and authorityAttach.
     */
    private var attachments = ArrayList<Attachment>()

    private var user_attachments = ArrayList<Attachment>()
    private var authority_attachments = ArrayList<Attachment>()

    var publicComments: ArrayList<Comment>? = null

    // Without an authority response, the public comments are shown instead
    val authorityResponse: String get() {
        // With no authority text, each comment is appended followed by a newline after a leading
        // newline, so comments "A" and "B" give "\nA\nB\n"; a null comment list gives "", an empty
        // one gives "\n".
        return if (TextUtils.isEmpty(authority_response)) {
            if (this.publicComments != null) {
                var response = "\n"
                for (comment in this.publicComments!!) {
                    response += comment.text + "\n"
                }
                response
            } else ""
        } else authority_response
    }

    /**
     * True only when there is no authority text and at least one comment, so an empty comment list
     * counts as no comment response even though authorityResponse then returns "\n".
     */
    val isCommentResponse: Boolean get() = TextUtils.isEmpty(authority_response) && this.publicComments != null && publicComments?.size != 0

    val createdDate: String get() {
        if (created_at.isEmpty()) {
            return ""
        } else {
            // Expects created_at as "yyyy-MM-dd" optionally followed by a space and time; date
            // parts year, "03", "07" become "07 <name of month 03> year", and any date part not
            // split into exactly three pieces gives "".
            val datetimeSplitted: List<String> = created_at.split(" ")
            val dateSplitted: List<String> = datetimeSplitted.first().split("-")
            return if (dateSplitted.size == 3) dateSplitted[2] + " " + this.getMonth(dateSplitted[1]) + " " + dateSplitted.first()
                   else ""
        }
    }

    /**
     * Parses the two-digit month and re-formats it as a full month name in the device's default
     * locale; a month string that cannot be parsed makes SimpleDateFormat.parse throw
     * ParseException.
     */
    private fun getMonth(month: String): String {
        val date = SimpleDateFormat("MM").parse(month)
        return SimpleDateFormat("MMMM").format(date)
    }

    val typeOfResponse: String get() {
        // Sentence fragment for response codes "0" (positive decision), "1" (rejected) and "2"
        // (taken under control); any other code gives "".
        return when (authority_response_type) {
            "0" -> "по вашему сообщению принято положительное решение"
            "1" -> "ваше сообщение было отклонено"
            "2" -> "ваше сообщение взято на контроль"
            else -> ""
        }
    }

    val responseStatusTitle: String get() {
        return when (authority_response_type) {
            "0" -> "Принято положительное решение"
            "1" -> "Отказано"
            "2" -> "На контроле"
            else -> ""
        }
    }

    /**
     * Pairs with responseStatusTitleBackground: for an unknown code the text is black and the
     * background is 0, meaning no drawable.
     */
    val responseStatusTitleTextColor: Int get() {
        return when (authority_response_type) {
            "0" -> pro.rnds.core.R.color.white
            "1" -> pro.rnds.core.R.color.black
            "2" -> pro.rnds.core.R.color.white
            else -> pro.rnds.core.R.color.black
        }
    }

    val responseStatusTitleBackground: Int get() {
        return when (authority_response_type) {
            "0" -> R.drawable.claim_response_status_approve
            "1" -> R.drawable.claim_response_status_rejected
            "2" -> R.drawable.claim_response_status_in_control
            else -> 0
        }
    }

    /**
     * When there are attachments, the kind 1 entries are copied into the cache only while the
     * cache is empty, so after the first successful fill later changes to attachments are not
     * picked up; with no kind 1 entries the list is rescanned on every read.
     */
    val authorityAttach get() =
        if (attachments.size == 0) {
            attachments
        } else {
            if (authority_attachments.size == 0) {
                for (attach in this.attachments) {
                    if (attach.kind == 1) {
                        authority_attachments.add(attach)
                    }
                }
            }
            authority_attachments
        }

    /**
     * Same caching scheme as authorityAttach, selecting kind 0 entries into user_attachments.
     */
    val userAttach get() =
        if (attachments.size == 0) {
            attachments
        } else {
            if (user_attachments.size == 0) {
                for (attach in this.attachments) {
                    if (attach.kind == 0) {
                        user_attachments.add(attach)
                    }
                }
            }
            user_attachments
        }

    /**
     * Wraps the user attachments as a BasicResponse so they can be handled like other response
     * objects.
     */
    val attachmentResponse get(): BasicResponse =
        RClaimAttach(this.userAttach)

    val authorityAttachmentResponse get(): BasicResponse =
        RClaimAttach(this.authorityAttach)

    /**
     * Labels any given state string with the same table stateName applies to this.state; in_work
     * and on_confirm share one label.
     */
    fun state(from: String): String {
        return when (from){
            ClaimState.answered -> "Дан ответ"
            ClaimState.moderation -> "На модерации"
            ClaimState.registered -> "Назначение исполнителя"
            ClaimState.close -> "Закрыто"
            ClaimState.draft -> "Черновик"
            ClaimState.in_work -> "В работе"
            ClaimState.rejected -> "Отозвано"
            ClaimState.discarded -> "Отклонено"
            ClaimState.on_confirm -> "В работе"
            else -> ""
        }
    }

    val detailPresenter: BasicPresenter get(){
        return claimDetailPresenter
    }

    override val presenter: BasicPresenter get(){
        return claimPresenter
    }

    /**
     * Returns 0 when the state is unknown, so callers get no drawable id.
     */
    fun stateImage(): Int {
        return when (this.state) {
            ClaimState.answered -> R.drawable.ic_status_dote_blue_done
            ClaimState.moderation -> R.drawable.ic_status_dote_moderation
            ClaimState.registered -> R.drawable.ic_status_dote_registered
            ClaimState.close -> R.drawable.ic_status_dote_close
            ClaimState.draft -> R.drawable.ic_status_dote_gray
            ClaimState.in_work -> R.drawable.ic_status_dote_in_work
            ClaimState.rejected -> R.drawable.ic_status_dote_red
            ClaimState.discarded -> R.drawable.ic_status_dote_discarded
            ClaimState.on_confirm -> R.drawable.ic_status_dote_in_work
            else -> 0
        }
    }

    fun stateColor(): Int {
        return when (this.state){
            ClaimState.answered -> R.color.status_blue_done
            ClaimState.moderation -> R.color.moderation
            ClaimState.registered -> R.color.registered
            ClaimState.close -> R.color.claim_close
            ClaimState.draft -> R.color.status_gray
            ClaimState.in_work -> R.color.in_work
            ClaimState.rejected -> R.color.status_red
            ClaimState.discarded -> R.color.discarded
            ClaimState.on_confirm -> R.color.in_work
            else -> R.color.status_black
        }
    }

    fun stateName(): String {
        return when (this.state){
            ClaimState.answered -> "Дан ответ"
            ClaimState.moderation -> "На модерации"
            ClaimState.registered -> "Назначение исполнителя"
            ClaimState.close -> "Закрыто"
            ClaimState.draft -> "Черновик"
            ClaimState.in_work -> "В работе"
            ClaimState.rejected -> "Отозвано"
            ClaimState.discarded -> "Отклонено"
            ClaimState.on_confirm -> "В работе"
            else -> ""
        }
    }

    /**
     * rejected is archived at once; close and discarded are archived once updated_at (format
     * yyyy-MM-dd HH:mm:ss) is more than five days old; every other state returns false.
     */
    fun isArchive(): Boolean {
        if (this.state == ClaimState.rejected) {
            return true
        } else if (this.state == ClaimState.close || this.state == ClaimState.discarded) {
            // On API 26+ LocalDate drops the time, so the check is by calendar day and strict: an
            // update exactly five days before today is not yet archived, six days before is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                val localDate: LocalDate = LocalDate.parse(this.updated_at, formatter)
                return localDate < LocalDate.now().minusDays(5)
            } else {
                // Older APIs compare the full timestamp plus five days against the current moment;
                // a malformed updated_at makes parse throw here, as LocalDate.parse does on the
                // other branch.
                val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.updated_at)
                date?.let {
                    val calendar = Calendar.getInstance()
                    calendar.time = date
                    calendar.add(Calendar.DATE, 5)
                    return calendar.time.before(Date())
                }
            }
        }
        return false
    }

    /**
     * lat and lng expose pos_lat and pos_lon through CoordinateProvider.
     */
    override val lat: Double get() {
        return pos_lat
    }

    override val lng: Double get() {
        return pos_lon
    }

}
