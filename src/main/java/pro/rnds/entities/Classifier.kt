/*
 * A tree of classifiers is parsed from JSON and shown one level at a time as list rows. The
 * companion parser fills a node and builds each nested child the same way, so the whole tree is
 * built by recursion. A node's list items are its direct children, and the shared presenter draws
 * each one. A leaf is drawn as a radio button and a branch as an arrow, and each row reports which
 * kind was clicked. The selection is stored as a classifier id and is passed down to the children
 * by init.
 */
package pro.rnds.entities

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import java.io.Serializable

import org.json.JSONObject

import pro.rnds.core.Action
import pro.rnds.core.ActionManager
import pro.rnds.core.BasicData
import pro.rnds.core.BasicPresenter
import pro.rnds.core.BasicResponse
import pro.rnds.network.JParser

open class Classifier : BasicResponse() {
    var name: String = ""
    override fun setSelected(pos: Int): Boolean { return false }
    var children = ArrayList<Classifier>()
    
    var position: Int? = null
    var updated_at: String? = null
    var description: String? = null
    override var id: Int = 0
    
    /**
     * This holds a classifier id, not a list index: the presenter marks a leaf as on only when the
     * leaf's own id equals this value, so -1 marks nothing unless some id is -1.
     */
    private var selected = -1
    fun setSelectedValue(selected: Int) {
        this.selected = selected
    }
    fun getSelected(): Int{
        return selected
    }

    /**
     * This copies the selection to direct children only, so call it after setSelectedValue and
     * before the children are shown; grandchildren keep their old value until init runs on their
     * own parent.
     */
    override fun init() {
        children.forEach { child ->
            child.selected = selected
        }
    }
    override fun size(): Int { return children.size }
    /**
     * The items are the direct children, so a node with size 0 is treated as a leaf by the
     * presenter.
     */
    override fun getItem(pos: Int): BasicData { return children[pos] }
    override val presenter: BasicPresenter get() { return classifierPresenter }
    override fun clean() {
    }
    override fun Search(q: String) {
    }
    override val all: ArrayList<out Serializable> get() {
        return children
    }
    override val isEmpty: Boolean get() {
        return children.isEmpty()
    }
    override fun getDataName(): String {
        return name
    }
    override fun addAll(response: Serializable) {
    }
    override val title: String get() {
        return name
    }
    override fun instanceOf(what: Serializable): Boolean {
        return false
    }
    override fun needSpan(): Boolean { return false }
    companion object {
        @JvmStatic
        var parser: JParser = object : JParser {
            override fun parse(data: String): BasicData {
                val cls = Classifier()
                parse(cls, JSONObject(data))
                return cls
            }
            // This fills the given node in place; each child object is turned back into a string
            // and sent through parse(String), which creates a new node and recurses into that
            // child's children.
            fun parse(cls: Classifier, obj: JSONObject) {
                cls.id = obj.optInt("id")
                cls.name = obj.optString("name")
                cls.description = obj.optString("description")
                cls.updated_at = obj.optString("updated_at")
                cls.position = obj.optInt("position")
                if (obj.has("children")) {
                    val arr = obj.optJSONArray("children")
                    // An empty children array gives the range 0..-1, which runs no iterations and
                    // leaves the node a leaf.
                    for (i in 0..(arr.length() - 1)) {
                        cls.children.add(
                                parse(arr.optJSONObject(i).toString()) as Classifier
                        )
                    }
                }
            }
        }
        @JvmStatic
        var classifierPresenter: BasicPresenter = object : BasicPresenter {
            private fun applyText(vi: View, id: Int, value: String) {
                // A layout without this view is skipped instead of causing a cast failure.
                if (vi.findViewById<View>(id) != null) {
                    (vi.findViewById<View>(id) as TextView).text = value
                }
            }
            override fun applyView(vi: View, model: BasicData, index: Int, action: ActionManager) {
                System.out.print("classifier -> applyView")
                // A model that is not a Classifier leaves the row untouched.
                val r = (model as? Classifier)
                if (r != null) {
                    val img = (vi.findViewById<View>(R.id.imageNext) as ImageView)
                    // A leaf shows a radio icon, on only when its id equals the stored selection.
                    // A branch shows the layout's own arrow, also on a row a leaf had before.
                    if (r.size() == 0){
                        img.visibility = View.VISIBLE
                        if (r.id == r.getSelected()){
                            img.setImageResource(pro.rnds.appres.R.drawable.ic_rb_on)
                        }else{
                            img.setImageResource(pro.rnds.appres.R.drawable.ic_rb_off)
                        }
                    } else{
                        img.visibility = View.VISIBLE
                        img.setImageResource(pro.rnds.appres.R.drawable.ic_chevron_right)
                    }
                    applyText(vi, R.id.classifier_title, r.name)
                    // Leaves and branches send different action codes, each with the clicked view,
                    // row index and node, so the ActionManager can either take the pick or open
                    // the next level.
                    vi.setOnClickListener({
                        if (r.size() == 0) {
                            action.onAction(
                                            Action(it, index, r, Action.classifier.onClassifierPick)
                            , null)
                        }else {
                            action.onAction(
                                            Action(it, index, r, Action.classifier.openClassifierPick)
                            , null)
                        }
                    })
                }
                System.out.print("classifier -> end")
            }
        }
    }
}
