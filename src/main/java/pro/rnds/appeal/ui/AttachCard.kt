/*
 * Renders one attachment's upload status as a card, switching its child views' visibility,
 * transparency and message text for each AttachCardState. changeState records a state, copies it
 * into the hosting fragment's arguments under fileString and redraws through modeChanged. reinit
 * reads that entry back, so a card rebuilt in the same fragment resumes its stored state.
 * onProgressChanged hands progress updates to progressBarHandler to apply. Set fileString and
 * isVideo before calling reinit or changeState, since they choose the arguments key and whether
 * the video icon shows.
 */
package pro.rnds.appeal.ui

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.plm.circleprogressbar.CircleProgressBar

import pro.rnds.appres.R

class AttachCard : CardView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Key for this card's state in the fragment arguments; cards sharing a key in one fragment
     * overwrite each other's stored state.
     */
    var fileString = "none"
    /**
     * Read only when drawing; the video icon shows in the idle, inUpload and uploaded states only
     * when this is true.
     */
    var isVideo = false
    var state: AttachCardState = AttachCardState.idle
    /**
     * Built with the looper of the thread that constructs the card, so posted progress updates run
     * on that thread.
     */
    var progressBarHandler: Handler = Handler()

    /**
     * The fragment whose view holds this card; a view's context is its activity, never the
     * fragment. Null while the card is in no fragment's view.
     */
    private val hostFragment: Fragment? get() = runCatching { FragmentManager.findFragment<Fragment>(this) }.getOrNull()

    // Restores the state stored in the hosting fragment's arguments under fileString
    fun reinit() {
        // Outside a fragment's view the stored state is skipped and the current field value is
        // applied.
        if (hostFragment?.arguments?.getSerializable(fileString) != null) {
            // The cast holds because only changeState writes this key, and it always stores an
            // AttachCardState.
            state = hostFragment?.arguments?.getSerializable(
                fileString) as AttachCardState
        }
        // Runs even when nothing was stored, so the views are redrawn to match the current field.
        changeState(state)
    }

    fun changeState(state: AttachCardState){
        this.state = state
        // Skipped when there is no host fragment or its arguments are null; the state then lives
        // only in the field.
        hostFragment?.arguments?.putSerializable(fileString, state)
        modeChanged()
    }

    /**
     * Each getter searches the card's view tree on every call, so the inflated layout must contain
     * a child with each of these ids.
     */
    fun removeImage(): ImageView = findViewById(R.id.attach_remove)
    fun getAttachAction(): ImageView = findViewById(R.id.action_attach)
    fun previewImage(): ImageView = findViewById(R.id.attach_preview)
    fun attachSize(): TextView = findViewById(R.id.attach_size)
    fun videoIcon(): ImageView = findViewById(R.id.videoIcon)
    fun getProgress(): CircleProgressBar = findViewById(R.id.progress)
    fun getEclipse(): View = findViewById(R.id.eclipse_card)
    fun getMessage(): TextView = findViewById(R.id.card_state_descr)

    /**
     * Truncation means 99.9 becomes 99, so the server-processing message appears only once the bar
     * reports exactly 100.
     */
    fun onProgressChanged(progress: Double){
        progressBarHandler.post {
            getProgress().setProgress(progress.toInt())
            if (getProgress().progress == 100) {
                getMessage().visibility = View.VISIBLE
                getMessage().text = "\n\n\n\n\nОбработка сервером"
            }
        }
    }

    /**
     * Progress, message and size are hidden first, so each branch shows only what its state needs.
     * Video icon and transparency are set in every branch, but idle leaves the attach action as
     * the previous state left it.
     */
    private fun modeChanged() {
        getProgress().visibility = View.GONE
        getMessage().visibility = View.GONE
        attachSize().visibility = View.GONE
        when (state) {
            AttachCardState.idle -> {
                attachSize().visibility = View.VISIBLE
                videoIcon().visibility = if (isVideo) View.VISIBLE else View.GONE
                getEclipse().alpha = 0.1f
                previewImage().alpha = 1f
            }
            AttachCardState.inUpload -> {
                getProgress().visibility = View.VISIBLE
                // Hiding and then re-showing for video gives the same result as a single
                // conditional.
                videoIcon().visibility = View.GONE
                if (isVideo) videoIcon().visibility = View.VISIBLE
                getAttachAction().visibility = View.GONE
                previewImage().alpha = 1f
                getEclipse().alpha = 0.5f
            }
            AttachCardState.uploaded -> {
                attachSize().visibility = View.VISIBLE
                getAttachAction().visibility = View.GONE
                videoIcon().visibility = View.GONE
                if (isVideo) videoIcon().visibility = View.VISIBLE
                previewImage().alpha = 1f
                getEclipse().alpha = 0.1f
            }
            // Waiting to upload dims the preview to 0.75 and shows the waiting text instead of the
            // size.
            AttachCardState.awaitUpload -> {
                getMessage().visibility = View.VISIBLE
                videoIcon().visibility = View.GONE
                getAttachAction().visibility = View.GONE
                getMessage().text="Ожидание"
                previewImage().alpha = 0.75f
                getEclipse().alpha = 0.35f
            }
            // Shows the attach action again next to the error-and-retry message; the overlay uses
            // the same 0.35 as the waiting state.
            AttachCardState.failed -> {
                getMessage().visibility = View.VISIBLE
                videoIcon().visibility = View.GONE
                getAttachAction().visibility = View.VISIBLE
                getEclipse().alpha = 0.35f
                getMessage().text = "Ошибка загрузки файла\nПовторить"
                previewImage().alpha = 1f
            }
        }
    }

}
