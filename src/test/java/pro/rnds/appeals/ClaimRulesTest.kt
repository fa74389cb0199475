/*
 * Checks the Claim entity and the network request classes without a running server. It covers
 * state names and colours, the created date format, the archive rule, the detail card presenter,
 * the HTTP client's certificate and host checks, and how requests parse and unwrap server JSON. It
 * runs under RobolectricTestRunner alone rather than AppTest. The claim helper builds a Claim with
 * a state and an updated_at a given number of days back. The answer helper feeds a fixed JSON
 * object to a request's onResponse and records which callback fired.
 */
package pro.rnds.appeals

import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import okhttp3.internal.tls.OkHostnameVerifier
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import pro.rnds.core.Action
import pro.rnds.core.ActionManager
import pro.rnds.appres.R
import pro.rnds.core.BasicData
import pro.rnds.entities.Claim
import pro.rnds.entities.Comment
import pro.rnds.network.Api
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.ErrorAction
import pro.rnds.network.RequestErrorShow
import pro.rnds.network.requests.ClaimByIdRequest
import pro.rnds.network.requests.GetArrayListRequest
import pro.rnds.network.requests.PutRequest
import pro.rnds.network.requests.http_client.httpClient
import pro.rnds.network.responses.RArrayOfBasicData
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ClaimRulesTest {

    /**
     * updated_at is written as yyyy-MM-dd HH:mm:ss counted back from now, so the five-day archive
     * cut-off can be tested from both sides.
     */
    private fun claim(state: String, updatedDaysAgo: Long = 0) = Claim().also {
        it.state = state
        it.updated_at = LocalDateTime.now().minusDays(updatedDaysAgo).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    }

    /** Feeds [response] to the request built by [method], as its HTTP client would: ("ok", data) or ("error", action). */
    private fun answer(method: Api.Claims, response: String): Pair<String, Any?> {
        // The results go into a list so that single() fails the test if the request calls back
        // zero times or more than once.
        val got = ArrayList<Pair<String, Any?>>()
        val cb = object : BasicNetworkRequestCallback {
            override fun onSuccess(data: BasicData) { got += "ok" to data }
            override fun onError(errorMessage: ErrorAction?) { got += "error" to errorMessage }
        }
        // Only PutRequest and ClaimByIdRequest get the callback; any other request type leaves the
        // list empty, and single() throws.
        when (val rq = method.buildBasicRequest()) {
            is PutRequest -> { rq.callback = cb; rq.onResponse(JSONObject(response)) }
            is ClaimByIdRequest -> { rq.callback = cb; rq.onResponse(JSONObject(response)) }
        }
        return got.single()
    }

    @Test
    fun stateNamesAndColoursAgreeForEveryState() {
        // on_confirm is expected to read and colour like in_work, and an unknown state to give an
        // empty name in black.
        val expected = mapOf(
            "answered" to ("Дан ответ" to R.color.status_blue_done), "moderation" to ("На модерации" to R.color.moderation),
            "registered" to ("Назначение исполнителя" to R.color.registered), "close" to ("Закрыто" to R.color.claim_close),
            "draft" to ("Черновик" to R.color.status_gray), "in_work" to ("В работе" to R.color.in_work),
            "rejected" to ("Отозвано" to R.color.status_red), "discarded" to ("Отклонено" to R.color.discarded),
            "on_confirm" to ("В работе" to R.color.in_work), "unknown" to ("" to R.color.status_black))
        for ((state, nameColour) in expected) {
            val c = claim(state)
            // The state string is the assertion message, so a failure names the state that broke.
            assertEquals(state, nameColour, c.stateName() to c.stateColor())
            // the history rows name each past state the same way
            assertEquals(state, nameColour.first, c.state(state))
        }
    }

    @Test
    fun createdDateShowsDayMonthNameYear() {
        // The month name depends on the default locale, so it is set to US and restored in finally
        // so other tests are unaffected.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            assertEquals("07 March 2024", Claim().apply { created_at = "2024-03-07 10:15:00" }.createdDate)
            // A missing created_at, and one in another pattern, both give an empty string rather
            // than an exception.
            assertEquals("", Claim().createdDate)
            assertEquals("", Claim().apply { created_at = "07.03.2024 10:15" }.createdDate)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun archiveHoldsRecalledClaimsAndClosedOrDiscardedOnesAfterFiveDays() {
        // A recalled (rejected) claim is archived at once. close and discarded move to the archive
        // only after more than five days: 6 days counts and 5 doesn't. answered and in_work stay
        // out however old they are.
        assertTrue(claim("rejected").isArchive())
        assertTrue(claim("close", 6).isArchive())
        assertFalse(claim("close", 5).isArchive())
        assertTrue(claim("discarded", 6).isArchive())
        assertFalse(claim("discarded", 1).isArchive())
        assertFalse(claim("answered", 30).isArchive())
        assertFalse(claim("in_work", 30).isArchive())
        // Devices older than API 26 take the other branch to the same answer
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static field shared by every test in the process, so it is overwritten by
        // reflection to API 25 and restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        try {
            assertTrue(claim("close", 6).isArchive())
            assertFalse(claim("discarded", 1).isArchive())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun detailCardRebindShowsOnlyTheNewClaimsAnswerAndRate() {
        // The card is inflated under the app theme so its themed attributes resolve.
        val card = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), pro.rnds.appeals.R.style.AppTheme))
            .inflate(pro.rnds.entities.R.layout.content_claim_detail_card, null)
        val none = object : ActionManager { override fun onAction(a: Action, data: Bundle?) {} }
        // With an answered claim that has a rating, the response block and the rate card both
        // show.
        val answered = claim("answered").apply { user_rate = 4; authority_response_type = "0" }
        answered.detailPresenter.applyView(card, answered, 0, none)
        assertEquals(View.VISIBLE, card.findViewById<View>(pro.rnds.entities.R.id.claim_card_response).visibility)
        assertEquals(View.VISIBLE, card.findViewById<View>(pro.rnds.entities.R.id.rate_card).visibility)
        val inWork = claim("in_work")
        // Binding a different claim onto the same view has to hide both blocks again, so the
        // presenter must set visibility both ways.
        inWork.detailPresenter.applyView(card, inWork, 0, none)
        assertEquals(View.GONE, card.findViewById<View>(pro.rnds.entities.R.id.claim_card_response).visibility)
        assertEquals(View.GONE, card.findViewById<View>(pro.rnds.entities.R.id.rate_card).visibility)
    }

    @Test
    fun requestsCheckTheServersCertificateAndName() {
        // The client must have a trust manager with a non-empty list of accepted issuers, plus
        // OkHttp's standard hostname verifier.
        assertTrue(httpClient.x509TrustManager!!.acceptedIssuers.isNotEmpty())
        assertSame(OkHostnameVerifier, httpClient.hostnameVerifier)
    }

    @Test
    fun parserReadsAListByTypeAndAnObjectByClass() {
        // COMMENTS builds a list request whose parser yields Comment items; only the first item
        // has an author.
        val list = Api.Claims.COMMENTS.buildBasicRequest().let { it as GetArrayListRequest }
            .parser.parse("""[{"text": "a", "author": {"id": "1", "type": "authority", "name": "Администрация"}}, {"text": "b"}]""")
        list as RArrayOfBasicData
        assertEquals(listOf("a", "b"), list.data.map { (it as Comment).text })
        assertEquals("Администрация", (list.data[0] as Comment).author!!.name)

        val byId = Api.Claims.BY_ID.buildBasicRequest() as ClaimByIdRequest
        // status_history is an array of [time, state] pairs, read back as indexable lists.
        val c = byId.parser.parse("""{"id": 7, "state": "in_work", "status_history": [["2024-03-07 10:15:00", "moderation"]]}""") as Claim
        assertEquals(7 to "in_work", c.id to c.state)
        assertEquals("moderation", c.status_history[0][1])
    }

    @Test
    fun requestsUnwrapTheClaimAndReportErrorObjects() {
        val claimJson = """{"id": 5, "state": "rejected"}"""
        // PUT answers wrap the claim in {"success", "claim"}; the caller gets the claim itself
        val (_, recalled) = answer(Api.Claims.RECALL, """{"success": true, "claim": $claimJson}""")
        assertEquals(5 to "rejected", (recalled as Claim).id to recalled.state)
        // an error object reaches the caller as its message
        val (outcome, error) = answer(Api.Claims.RATE, """{"error": {"message": "Оценка должна быть от 1 до 5"}}""")
        assertEquals("error", outcome)
        assertEquals("Оценка должна быть от 1 до 5", (error as RequestErrorShow).message)
        // the claim by id comes under "claim"; an answer without it is an error
        assertEquals(5, (answer(Api.Claims.BY_ID, """{"claim": $claimJson}""").second as Claim).id)
        // A BY_ID answer holding an error and no claim calls onError with a null ErrorAction,
        // unlike the PUT request above, which passes the message.
        assertEquals("error" to null, answer(Api.Claims.BY_ID, """{"error": {"message": "Сообщение не найдено"}}"""))
    }
}
