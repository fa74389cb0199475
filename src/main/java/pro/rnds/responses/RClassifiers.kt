/*
 * Holds Classifier entities as a BasicResponse, filled by the companion parser from a JSON array
 * string, where each element is handed to Classifier.parser. Apart from indexed reads, size and
 * emptiness, every response hook does nothing.
 */
package pro.rnds.responses

import java.io.Serializable

import org.json.JSONArray

import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter
import pro.rnds.core.BasicResponse
import pro.rnds.entities.Classifier
import pro.rnds.network.JParser

class RClassifiers : BasicResponse() {
    var children: ArrayList<Classifier> = ArrayList()

    /**
     * Uses the first child's presenter, so it requires at least one parsed classifier and throws
     * on an empty list.
     */
    override val presenter: BasicPresenter
        get() = children[0].presenter

    override val all: ArrayList<out Serializable>
        get() = children

    override val title: String
        get() = ""

    override val isEmpty: Boolean
        get() = children.isEmpty()

    override fun size(): Int = children.size

    override fun instanceOf(what: Serializable): Boolean = false

    override fun setSelected(pos: Int): Boolean = false

    override fun addAll(response: Serializable) {}

    override fun needSpan(): Boolean = false

    override fun init() {}

    override fun clean() {}

    override fun Search(q: String) {}

    override fun getItem(pos: Int): BasicData
            = children[pos]

    companion object {
        // Parses a JSON array of classifier objects into an RClassifiers response
        @JvmStatic
        var parser: JParser = object : JParser {
            // Elements are added in array order, so "[{..},{..}]" yields two children at positions
            // 0 and 1, and "[]" yields an empty response.
            override fun parse(data: String): BasicData {
                val array = JSONArray(data)

                val classifiers = RClassifiers()
                var i = 0
                while (i < array.length()) {
                    // Each element is re-serialized to a string because Classifier.parser takes
                    // text, and the cast assumes that parser returns a Classifier.
                    classifiers.children.add(Classifier.parser
                            .parse(array.optJSONObject(i).toString()) as Classifier)
                    i++
                }
                return classifiers
            }
        }
    }
}
