/*
 * Reads and writes typed values in one private preferences file, appSharedPreferences, through
 * static companion helpers. The scalar getters return the caller's default when the Context is
 * null, and every setter returns without writing in that case. Setters are synchronized and commit
 * through apply, so the disk write happens asynchronously. Lists of longs are stored as their
 * toString text, such as "[1, 2]", and the private parsers strip the brackets and split on
 * comma-space to rebuild them.
 */
package pro.rnds.core.preference

import android.content.Context

class SharedPreferenceUtils {

    companion object{
        private const val sharedPreferences = "appSharedPreferences"

        fun getBoolean(context: Context?, what: String, defaults: Boolean): Boolean {
            if (context == null)
                return defaults
            return context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).getBoolean(what, defaults)
        }

        @Synchronized
        fun setBoolean(context: Context?, what: String, value: Boolean) {
            if (context == null)
                return
            context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).edit().putBoolean(what, value).apply()
        }

        fun getString(context: Context?, what: String, defaults: String): String {
            if (context == null)
                return defaults
            // The elvis turns a null from the platform call into the default, so callers always
            // get a non-null String.
            return context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).getString(what, defaults) ?: defaults
        }

        @Synchronized
        fun setString(context: Context?, what: String, value: String?) {
            if (context == null)
                return
            val s = context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE)
            // A null value deletes the key instead of storing anything, so a later getString
            // returns the caller's default.
            if (value == null) {
                s.edit().remove(what).apply()
                return
            }
            s.edit().putString(what, value).apply()
        }

        @Synchronized
        fun remove(context: Context?, what: String) {
            if (context == null)
                return
            context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).edit().remove(what).apply()
        }

        fun getLong(context: Context?, what: String, defaults: Long): Long {
            if (context == null)
                return defaults
            return context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).getLong(what, defaults)
        }

        @Synchronized
        fun setLong(context: Context?, what: String, value: Long?) {
            if (context == null)
                return
            // A null value throws NullPointerException before any edit starts, whereas setString
            // treats null as a removal.
            context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).edit().putLong(what, value!!).apply()
        }

        fun getInt(context: Context?, what: String, defaults: Int?): Int? {
            return if (context == null)
                defaults
            else
                context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).getInt(what, defaults!!)
        }

        @Synchronized
        fun setInt(context: Context?, what: String, value: Int?) {
            if (context == null)
                return
            context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).edit().putInt(what, value!!).apply()
        }

        @Synchronized
        fun setLongArray(context: Context?, what: String, value: ArrayList<Long>?) {
            // A null list leaves whatever is already stored under the key unchanged.
            if (value == null)
                return
            if (context == null)
                return
            // The list's toString is what gets stored, for example [5, 7] becomes the text "[5,
            // 7]".
            context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE)
                    .edit()
                    .putString(what, value.toString())
                    .apply()
        }


        fun getLongArray(context: Context, what: String): ArrayList<Long> {
            // A missing key reads as the empty string and yields an empty list without parsing.
            val serialized = context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).getString(what, "")!!
            return if (serialized.isEmpty())
                ArrayList()
            else
                getLongArray(serialized)
        }

        private fun getBooleanArray(s: String?): ArrayList<Boolean> {
            val r = ArrayList<Boolean>()
            if (s != null) {
                // The substring drops the first and last characters, the brackets, so "[true,
                // false]" becomes "true, false".
                val lastVal = s.substring(1, s.length - 1)
                // Dropping trailing empty pieces makes "[]" produce no elements: the inner text ""
                // splits to one empty piece, which is then removed.
                val asList1 = lastVal.split(Regex(", ")).dropLastWhile { it.isEmpty() }.toTypedArray()
                val asList = listOf(*asList1)
                for (i in asList.indices)
                    // parseBoolean yields true only for "true" in any letter case, and false for
                    // anything else.
                    r.add(java.lang.Boolean.parseBoolean(asList[i]))
            }
            return r
        }

        private fun getIntArray(s: String?): ArrayList<Int> {
            val r = ArrayList<Int>()
            if (s != null) {
                val lastVal = s.substring(1, s.length - 1)
                val asList1 = lastVal.split(Regex(", ")).dropLastWhile { it.isEmpty() }.toTypedArray()
                val asList = listOf(*asList1)
                for (i in asList.indices) {
                    // Skips "null" entries, which toString writes for null elements.
                    if (asList[i].compareTo("null") != 0) {
                        try {
                            // Integer.decode also accepts hex with 0x or #, and reads a leading 0
                            // as octal, so "010" becomes 8. Entries it cannot parse are printed
                            // and left out.
                            r.add(Integer.decode(asList[i]))
                        } catch (ignored: Exception)
                        {
                            ignored.printStackTrace()
                        }
                    }
                }
            }
            return r
        }

        private fun getLongArray(s: String?): ArrayList<Long> {
            val r = ArrayList<Long>()
            if (s != null) {
                val lastVal = s.substring(1, s.length - 1)
                val asList1 = lastVal.split(Regex(", ")).dropLastWhile { it.isEmpty() }.toTypedArray()
                val asList = listOf(*asList1)
                for (i in asList.indices) {
                    if (asList[i].compareTo("null") != 0) {
                        try {
                            // For example, "[1, null, x, 3]" gives [1, 3]: null is skipped and "x"
                            // fails to decode.
                            r.add(java.lang.Long.decode(asList[i]))
                        } catch (ignored: Exception) {
                            ignored.printStackTrace()
                        }

                    }
                }
            }
            return r
        }

        private fun getStringArray(s: String?): ArrayList<String> {
            var r = ArrayList<String>()
            // Null or empty input returns an empty list before substring runs.
            if (s == null || s.isEmpty())
                return r
            val lastVal = s.substring(1, s.length - 1)
            val asList1 = lastVal.split(Regex(", ")).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Elements stay as raw text. Because splitting is on comma-space, an element that
            // itself contains ", " comes back as two.
            r = ArrayList(listOf(*asList1))
            return r
        }
    }
}
