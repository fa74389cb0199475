/*
 * Checks that SharedPreferenceUtils stores a Long list under a key and reads back the same values
 * in order. This holds for negative, zero, maximum, single and empty lists. A key never written
 * reads as empty, and null entries are dropped.
 */
package pro.rnds.appeals

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pro.rnds.core.preference.SharedPreferenceUtils

@RunWith(RobolectricTestRunner::class)
class PreferenceListsTest {
    private val c = RuntimeEnvironment.getApplication()

    private fun roundTrip(list: ArrayList<Long>): ArrayList<Long> {
        SharedPreferenceUtils.setLongArray(c, "ids", list)
        return SharedPreferenceUtils.getLongArray(c, "ids")
    }

    @Test
    fun longListReadsBackAsStored() {
        assertEquals(listOf(-3L, 0L, Long.MAX_VALUE), roundTrip(arrayListOf(-3L, 0L, Long.MAX_VALUE)))
        assertEquals(listOf(7L), roundTrip(arrayListOf(7L)))
        assertEquals(emptyList<Long>(), roundTrip(ArrayList()))
    }

    @Test
    fun missingKeyReadsEmptyAndNullEntriesAreSkipped() {
        assertEquals(emptyList<Long>(), SharedPreferenceUtils.getLongArray(c, "none"))
        // The cast puts a null into a list typed as non-null, so the stored form can be tested
        // with a gap in it.
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf(5L, 7L), roundTrip(arrayListOf(5L, null, 7L) as ArrayList<Long>))
    }
}
