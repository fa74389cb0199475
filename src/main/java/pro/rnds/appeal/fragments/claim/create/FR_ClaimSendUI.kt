/*
 * The view side of the claim send form. It inflates the form, wires the category, address, map,
 * attach, clear and consent views to the pickers (which report back to this fragment as
 * OnClassifierPicked, OnAddressPicked and onAttachPicked), draws the attachment grid with each file
 * registered on the shared fileUploader, asks for permissions, picks up camera captures in
 * onResume and forwards the map preview's lifecycle. The pickers replace this fragment's view, so
 * the classifier name, address and grid are redrawn from claimBuilder and attach in onResume.
 * FR_ClaimSend adds the sending and the picker actions themselves.
 */
package pro.rnds.appeal.fragments.claim.create

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.core.widget.doOnTextChanged

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.mapview.MapView

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import pro.rnds.appeal.R
import pro.rnds.appeal.dialogs.FR_AttachPicker
import pro.rnds.appeal.dialogs.FR_ClassifierPicker
import pro.rnds.appeal.fragments.claim.create.FRClaimSendForm.Companion.attach
import pro.rnds.appeal.fragments.claim.create.FRClaimSendForm.Companion.fileUploader
import pro.rnds.appeal.fragments.map.FR_MapPick
import pro.rnds.appeal.ui.AttachCard
import pro.rnds.appeal.ui.AttachCardState
import pro.rnds.core.BasicActivity
import pro.rnds.core.interfaces.FileReceiverType
import pro.rnds.entities.Classifier

abstract class FR_ClaimSendUI : FRClaimSendForm() {

    /**
     * Outlives the view, so the picks made while a picker covers the form are kept here.
     */
    val claimBuilder = ClaimDataBuilder()
    /**
     * The last view created; it stays set while a picker has replaced the form.
     */
    lateinit var mainView: View
    val parent: BasicActivity? get() = activity as? BasicActivity
    /**
     * The map preview; null while the form has no view.
     */
    var mapView: MapView? = null
    val max_photo = 5
    /**
     * 50 MB; the total attachment size is compared against it.
     */
    val max_attach_size = 1024 * 1024 * 50.0
    /**
     * Set by each grid redraw when the attachments together exceed max_attach_size.
     */
    var filesOverweight = false

    /**
     * Paths of the pending camera captures; the one not in use is cleared before the camera starts.
     */
    var currentPhotoPath = ""
    var currentVideoPath = ""
    /**
     * Raised before the camera starts; the next onResume consumes it once.
     */
    var awaitAttach = false
    /**
     * Raised when an action had to ask for a permission; a grant re-runs that action.
     */
    var awaitCameraPerms = false
    var awaitCameraVideoPerms = false
    var awaitStorage = false
    var awaitStorageVideo = false

    val sendingProgress: View get() = mainView.findViewById(R.id.sendingProgress)
    val categoryInputLayout: TextInputLayout get() = mainView.findViewById(R.id.categoryInputLayout)
    val claimTitleLayout: TextInputLayout get() = mainView.findViewById(R.id.claimTitleLayout)
    val claimDescLayout: TextInputLayout get() = mainView.findViewById(R.id.claimDescLayout)
    val address_pick_card: View get() = mainView.findViewById(R.id.address_pick_card)
    val address_pick_card_hint: View get() = mainView.findViewById(R.id.address_pick_card_hint)
    val attach_oversize_text: TextView get() = mainView.findViewById(R.id.attach_oversize_text)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_claim_create_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainView = view
        // The map is a fixed preview; taps go to map_clicker, which opens the map picker.
        mapView = view.findViewById<MapView>(R.id.mapView).also {
            it.map.isScrollGesturesEnabled = false
            it.map.isZoomGesturesEnabled = false
        }
        view.findViewById<TextInputEditText>(R.id.claimTitle).doOnTextChanged { _, _, _, _ -> claimTitleLayout.isErrorEnabled = false }
        view.findViewById<TextInputEditText>(R.id.claimDesc).doOnTextChanged { _, _, _, _ -> claimDescLayout.isErrorEnabled = false }

        // An appeal keeps its parent's category and address; the pick views only explain that.
        view.findViewById<View>(R.id.categoryPick).setOnClickListener {
            if (lockedForAppeal("При подачи апелляции нельзя менять категорию")) return@setOnClickListener
            categoryInputLayout.isErrorEnabled = false
            val picker = FR_ClassifierPicker()
            picker.currentClassifier = claimBuilder.classifier as? Classifier
            picker.callback = this
            parent?.AddFragment(picker)
        }
        view.findViewById<View>(R.id.clear_classifier).setOnClickListener {
            if (lockedForAppeal("При подачи апелляции нельзя менять категорию")) return@setOnClickListener
            claimBuilder.classifier = null
            view.findViewById<TextInputEditText>(R.id.classifier_name).setText("")
        }
        val openMap = View.OnClickListener {
            if (lockedForAppeal("При подачи апелляции нельзя менять адрес")) return@OnClickListener
            address_pick_card_hint.visibility = View.GONE
            val picker = FR_MapPick()
            picker.callback = this
            parent?.AddFragment(picker)
        }
        view.findViewById<View>(R.id.address_pick_card).setOnClickListener(openMap)
        view.findViewById<View>(R.id.map_clicker).setOnClickListener(openMap)

        // Nothing opens once max_photo files are attached.
        val openAttach = View.OnClickListener {
            if (attach.size >= max_photo) return@OnClickListener
            val picker = FR_AttachPicker()
            picker.callback = this
            picker.show(parentFragmentManager, "")
        }
        view.findViewById<View>(R.id.add_attach_card).setOnClickListener(openAttach)
        view.findViewById<View>(R.id.attachButton).setOnClickListener(openAttach)

        view.findViewById<View>(R.id.openAgree).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/about#terms")))
        }
    }

    override fun onStart() {
        super.onStart()
        MapKitFactory.getInstance().onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        MapKitFactory.getInstance().onStop()
        mapView?.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView = null
    }

    /**
     * Takes in a finished camera capture, then redraws the form from claimBuilder and attach. It
     * runs after FR_ClaimSend's onViewCreated, so an appeal's prefilled fields are drawn too.
     */
    override fun onResume() {
        super.onResume()
        if (awaitAttach) {
            awaitAttach = false
            // A cancelled capture leaves an empty file, which on() drops.
            if (currentPhotoPath.isNotEmpty()) {
                val file = File(currentPhotoPath)
                if (file.isFile) on(file, FileReceiverType.TYPE_PHOTO)
            }
            if (currentVideoPath.isNotEmpty()) {
                val file = File(currentVideoPath)
                if (file.isFile) on(file, FileReceiverType.TYPE_VIDEO)
            }
        }
        claimBuilder.classifier?.let {
            mainView.findViewById<TextInputEditText>(R.id.classifier_name).setText(it.getDataName())
        }
        // The address picker's own handler draws the map point, the placemark and the address.
        val lat = claimBuilder.pos_lat
        val lng = claimBuilder.pos_lng
        if (lat != null && lng != null) onPicked(claimBuilder.address ?: "", lat, lng)
        handleAwaitingAttach()
        updateAttachButtonState()
    }

    /**
     * Re-runs the action that had to ask for this request's permission, once it is granted. The
     * 200 ms post lets the permission dialog close first and is skipped when the view is gone.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        val retry: (() -> Unit)? = when {
            requestCode == BasicActivity.REQUEST_CAMERA_PERMISSION && awaitCameraPerms -> {
                awaitCameraPerms = false; ::onPhotoCamera
            }
            requestCode == BasicActivity.REQUEST_CAMERA_FOR_VIDEO_PERMISSION && awaitCameraVideoPerms -> {
                awaitCameraVideoPerms = false; ::onVideoCamera
            }
            requestCode == BasicActivity.REQUEST_GALLARY_PERMISSION && awaitStorage -> {
                awaitStorage = false; ::onPhotoGallary
            }
            requestCode == BasicActivity.REQUEST_PERMISSION_STORAGE && awaitStorageVideo -> {
                awaitStorageVideo = false; ::onVideoGallary
            }
            else -> null
        }
        retry?.let { action -> view?.postDelayed({ action() }, 200) }
    }

    /**
     * The distance from the top of the scrolled content down to the view, for smoothScrollTo.
     */
    protected fun findDistanceToScroll(view: View): Int {
        var distance = 0
        var current: View? = view
        while (current != null && current !is NestedScrollView) {
            distance += current.top
            current = current.parent as? View
        }
        return distance
    }

    /**
     * Redraws the grid: attach_linear holds rows of AttachCards, filled with the files of attach in
     * layout order. Each shown card is registered with fileUploader, which uploads the files not yet
     * sent (a failed one is queued again); then the size text is updated.
     */
    protected fun handleAwaitingAttach() {
        val rows = mainView.findViewById<ViewGroup>(R.id.attach_linear).children.toList()
        // Row 0 is always shown, then one more row for every two files.
        rows.forEachIndexed { index, row ->
            row.visibility = if (index == 0 || index <= attach.size / 2) View.VISIBLE else View.GONE
        }
        val cards = rows.flatMap { row -> (row as? ViewGroup)?.children?.filterIsInstance<AttachCard>()?.toList() ?: emptyList() }
        cards.forEachIndexed { index, card ->
            val curAttach = attach.getOrNull(index)
            if (curAttach == null) {
                // INVISIBLE keeps the card's place in its row.
                card.visibility = View.INVISIBLE
                return@forEachIndexed
            }
            card.visibility = View.VISIBLE
            card.isVideo = curAttach.second == FileReceiverType.TYPE_VIDEO
            Glide.with(this)
                .load(Uri.fromFile(curAttach.first))
                .apply(RequestOptions().fitCenter().format(DecodeFormat.PREFER_ARGB_8888).override(300, 300))
                .into(card.previewImage())
            card.attachSize().text = getFileSize(curAttach.first.length())
            card.removeImage().setOnClickListener {
                attach.remove(curAttach)
                fileUploader.cancelLoad(card, curAttach)
                // A card keeping the removed path would be skipped by addView if that file came back.
                card.fileString = "none"
                handleAwaitingAttach()
                updateAttachButtonState()
            }
            // A tap on a failed card queues its file again.
            card.previewImage().setOnClickListener {
                if (card.state == AttachCardState.failed) handleAwaitingAttach()
            }
            fileUploader.addView(card, curAttach)
        }
        fileUploader.startUpload()

        val sizeBytes = attach.sumOf { it.first.length() }
        filesOverweight = sizeBytes > max_attach_size
        attach_oversize_text.visibility = if (sizeBytes == 0L) View.GONE else View.VISIBLE
        if (filesOverweight) {
            attach_oversize_text.setBackgroundResource(pro.rnds.appres.R.drawable.attach_oversize_background)
            attach_oversize_text.text = "Чтобы отправить сообщение, размер всех вложений должен быть до " +
                getFileSize(max_attach_size.toLong()) + ". Сейчас\u00A0" + getFileSize(sizeBytes) + "."
        } else {
            attach_oversize_text.setBackgroundResource(pro.rnds.appres.R.drawable.attach_normal_size_background)
            attach_oversize_text.text = "Текущий размер добавленных файлов " + getFileSize(sizeBytes)
        }
    }

    /**
     * Shows how many slots are left; at zero, the add card switches to the inactive colours and icon.
     */
    protected fun updateAttachButtonState() {
        val fileCount = max_photo - attach.size
        val text = mainView.findViewById<TextView>(R.id.add_attach_text)
        val card = mainView.findViewById<CardView>(R.id.add_attach_card)
        val image = mainView.findViewById<ImageView>(R.id.add_attach_image)
        text.text = fileCountTitle(fileCount)
        val inactive = fileCount == 0
        card.setCardBackgroundColor(ContextCompat.getColor(requireContext(),
            if (inactive) pro.rnds.core.R.color.attach_card_inactive else pro.rnds.core.R.color.attach_card_active))
        text.setTextColor(ContextCompat.getColor(requireContext(),
            if (inactive) pro.rnds.core.R.color.attach_card_text_inactive else pro.rnds.core.R.color.attach_card_text_active))
        image.setImageResource(
            if (inactive) pro.rnds.appres.R.drawable.ic_add_attach_inactive else pro.rnds.appres.R.drawable.ic_add_attach)
    }

    /**
     * True when the camera may be used; otherwise asks for it under requestCode and returns false.
     */
    protected fun showCameraPermission(requestCode: Int): Boolean =
        askPermission(Manifest.permission.CAMERA, requestCode)

    protected fun showGalleryPhotoPermission(): Boolean = askPermission(
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE,
        BasicActivity.REQUEST_GALLARY_PERMISSION)

    protected fun showGalleryVideoPermission(): Boolean = askPermission(
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_EXTERNAL_STORAGE,
        BasicActivity.REQUEST_PERMISSION_STORAGE)

    /**
     * The request goes through the activity, which hands the result to its fragments.
     */
    private fun askPermission(permission: String, requestCode: Int): Boolean {
        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED)
            return true
        ActivityCompat.requestPermissions(requireActivity(), arrayOf(permission), requestCode)
        return false
    }

    /**
     * An empty .jpg in the app's pictures folder for the camera to write into; its path is kept
     * for onResume.
     */
    @Throws(IOException::class)
    protected fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).also { currentPhotoPath = it.absolutePath }
    }

    @Throws(IOException::class)
    protected fun createVideoFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        return File.createTempFile("VID_${timeStamp}_", ".mp4", storageDir).also { currentVideoPath = it.absolutePath }
    }

    private fun lockedForAppeal(message: String): Boolean {
        if (claimBuilder.parentClaim == null) return false
        AlertDialog.Builder(requireContext()).setMessage(message).setPositiveButton("Хорошо", null).show()
        return true
    }

    /**
     * The Russian plural of "file": 1 → "Ещё 1 файл", 3 → "Ещё 3 файла", 0 or 5 → "Ещё 5 файлов".
     */
    private fun fileCountTitle(count: Int): String = "Ещё $count" + when (count) {
        1 -> " файл"
        2, 3, 4 -> " файла"
        else -> " файлов"
    }

    /**
     * Megabytes once they reach 0.01, else kilobytes, each cut to two decimals: 500 → "0.48 Кб".
     */
    private fun getFileSize(size: Long): String {
        val kb = roundSize(size / 1024.0)
        val mb = roundSize(kb / 1024.0)
        return if (mb > 0) "$mb Мб" else "$kb Кб"
    }

    private fun roundSize(size: Double): Double = (size * 100).toLong() / 100.0
}
