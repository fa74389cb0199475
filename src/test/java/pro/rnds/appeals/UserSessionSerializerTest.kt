/*
 * Parses UserSession JSON with JsonParser and checks the citizen's blocked field in each shape it
 * accepts. A false value leaves _blocked false and blocked null, and a true value sets _blocked.
 * An object fills blocked with reason and date_end, and null leaves blocked null. A session
 * without a citizen also parses.
 */
package pro.rnds.appeals

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pro.rnds.core.api.UserSession
import pro.rnds.network.parser.JsonParser

@RunWith(RobolectricTestRunner::class)
class UserSessionSerializerTest {

    /**
     * Builds a session whose citizen carries the given raw JSON as blocked, with every other field
     * fixed.
     */
    private fun parse(blocked: String) = JsonParser(UserSession::class.java).parse(
        """{"baseURI":"b","expirationDate":5,"citizen":{"name":"Иван","phone":"+79161234567","blocked":$blocked,
           "settings":{"push_notifications":true,"sms_notifications":false,"email_notifications":true}}}"""
    ) as UserSession

    @Test
    fun blockedAsBooleanOrObject() {
        val free = parse("false").citizen!!
        assertFalse(free._blocked)
        assertNull(free.blocked)
        assertEquals("Иван", free.name)
        assertTrue(free.getSettings().push_notifications)

        assertTrue(parse("true").citizen!!._blocked)

        val banned = parse("""{"reason":"Спам","date_end":"2027-01-01"}""").citizen!!
        assertEquals("Спам", banned.blocked!!.reason)
        assertEquals("2027-01-01", banned.blocked!!.date_end)
        assertEquals("+79161234567", banned.getPhone())

        // A citizen without the field, or a session without a citizen, still parses
        assertNull(parse("null").citizen!!.blocked)
        // Without a citizen object, citizen is null while baseURI is still read.
        val bare = JsonParser(UserSession::class.java).parse("""{"baseURI":"b","expirationDate":5}""") as UserSession
        assertNull(bare.citizen)
        assertEquals("b", bare.baseURI)
    }
}
