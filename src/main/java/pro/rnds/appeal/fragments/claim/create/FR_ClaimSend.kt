/*
 * This fragment runs the last step of creating a claim. It gathers the category, the address and
 * map point, the title, the description and the attachments into claimBuilder, then checks them
 * all when the send button is tapped. If they pass, it hands them to claimSender together with the
 * optional request taken from the arguments, passing itself as the callback. Attachments live in
 * the companion-level attach list and fileUploader of FRClaimSendForm, so other fragments see the
 * same files and they are reset only on a fresh creation or on back navigation. Picker callbacks
 * fill the builder, and a looping animation on the sending icon runs while the claim is in flight.
 */
package pro.rnds.appeal.fragments.claim.create

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.media.MediaScannerConnection
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView

import com.anilokcun.uwmediapicker.UwMediaPicker
import com.anilokcun.uwmediapicker.model.UwMediaPickerMediaModel
import com.anilokcun.uwmediapicker.model.UwMediaPickerMediaType
import com.google.android.material.textfield.TextInputEditText
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.IconStyle
import com.yandex.runtime.image.ImageProvider

import java.io.File
import java.io.IOException

import pro.rnds.appeal.R
import pro.rnds.appeal.dialogs.FR_UserBan
import pro.rnds.appeal.fragments.claim.create.FRClaimSendForm.Companion.EXTRAS_CLAIM
import pro.rnds.appeal.fragments.claim.create.FRClaimSendForm.Companion.EXTRAS_REQUEST
import pro.rnds.appeal.fragments.claim.create.FRClaimSendForm.Companion.attach
import pro.rnds.appeal.fragments.claim.create.FRClaimSendForm.Companion.fileUploader
import pro.rnds.core.Action
import pro.rnds.core.BasicActivity
import pro.rnds.core.BasicData
import pro.rnds.core.interfaces.FileReceiverType
import pro.rnds.entities.Claim
import pro.rnds.entities.Classifier
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.ErrorAction
import pro.rnds.network.UploadProgressCallback

/**
 * It implements the request callback, the upload progress callback and the animation listener so
 * that a single object can be passed to claimSender, to the request and to the sending animation.
 */
class FR_ClaimSend : FR_ClaimSendUI(), BasicNetworkRequestCallback, UploadProgressCallback, Animation.AnimationListener {

    var claimSender = ClaimSender()
    var request: BasicNetworkRequest? = null
    /**
     * Holds the animation for the current send; a new one is loaded on every tap of the send
     * button.
     */
    var anim:Animation? = null

    /**
     * Each view getter looks the view up again through requireView, so reading one before
     * onViewCreated or after onDestroyView throws.
     */
    val category_lock: View get() = requireView().findViewById(R.id.category_lock)
    val address_lock: View get() = requireView().findViewById(R.id.address_lock)
    val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
    val cancel_send: TextView get() = requireView().findViewById(R.id.cancel_send)
    val createClaim: TextView get() = requireView().findViewById(R.id.createClaim)
    val fromScroll: NestedScrollView get() = requireView().findViewById(R.id.fromScroll)
    val address_title_layer: LinearLayout get() = requireView().findViewById(R.id.address_title_layer)
    val category_title_layer: LinearLayout get() = requireView().findViewById(R.id.category_title_layer)
    val claim_descr_layer: LinearLayout get() = requireView().findViewById(R.id.claim_descr_layer)
    val imageSending:ImageView get() = requireView().findViewById(R.id.imageSending)
    val cardMap: CardView get() = requireView().findViewById(R.id.cardMap)
    val address_hint: TextView get() = requireView().findViewById(R.id.address_hint)
    val address_title: TextView get() = requireView().findViewById(R.id.address_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request is read and then its key is removed from the arguments, so a recreated
        // fragment reads null here.
        this.request = arguments?.getSerializable(EXTRAS_REQUEST) as? BasicNetworkRequest
        this.claimBuilder.parentClaim = arguments?.getSerializable(EXTRAS_CLAIM) as? BasicData
        arguments?.remove(EXTRAS_REQUEST)
        // Progress reports from the request come back to onProgressChanged, which ignores them.
        this.request?.uploadProgressCallback = this
        // Only a first creation resets the shared uploader and attachment list; after a
        // configuration change the files the user already picked are kept.
        if(savedInstanceState == null){
            fileUploader = FileUploader()
            fileUploader.clean()
            attach.clear()
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The sending icon's loop would otherwise go on looking for the form's view once it is gone.
        anim?.setAnimationListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateAttachButtonState()
        // When the parent is a Claim, this is an appeal: location, address and category are copied
        // from it and the lock overlays cover those fields.
        val claim = claimBuilder.parentClaim as? Claim
        if(claim != null){
            claimBuilder.pos_lat = claim.pos_lat.toString()
            claimBuilder.pos_lng = claim.pos_lon.toString()
            claimBuilder.address = claim.address

            val classifier = Classifier()
            classifier.id = claim.classifier_id
            classifier.name = claim.classifier
            claimBuilder.classifier = classifier

            category_lock.visibility = View.VISIBLE
            address_lock.visibility = View.VISIBLE
            toolbar.title = "Aпелляция к сообщению №${claim.id}"
        }


        // Going back clears the shared uploader and attachments so the next form starts empty.
        toolbar.setNavigationOnClickListener {
            fileUploader.clean()
            attach.clear()
            activity?.onBackPressed()
        }
        cancel_send.setOnClickListener {
            request?.cancel()
            sendingProgress.visibility= View.GONE
        }
        // Every check below sets success to false, and only the first failing field scrolls the
        // form because later checks scroll only while success is still true. For example, with no
        // category and an empty description, only the category position is scrolled to.
        createClaim.setOnClickListener {
            var success = true
            if(claimBuilder.classifier == null){
                categoryInputLayout.error = "Выберите категорию"
                fromScroll.smoothScrollTo(0, findDistanceToScroll(category_title_layer))
                success = false
            }
            if(TextUtils.isEmpty(claimBuilder.address ?: "")){
                address_pick_card_hint.visibility = View.VISIBLE
                if(success) fromScroll.smoothScrollTo(0, 0)
                success = false
            }
            if(TextUtils.isEmpty(view.findViewById<EditText>(R.id.claimDesc).text.toString())){
                claimDescLayout.error = "Заполните описание проблемы"
                if(success) fromScroll.smoothScrollTo(0, findDistanceToScroll(claim_descr_layer))
                success = false
            }
            // The description and title are stored in the builder even when they fail validation.
            claimBuilder.desc = view.findViewById<EditText>(R.id.claimDesc).text.toString()

            if(TextUtils.isEmpty(view.findViewById<EditText>(R.id.claimTitle).text.toString())){
                claimTitleLayout.error = "Заполните заголовок"
                if(success) fromScroll.smoothScrollTo(0, findDistanceToScroll(claim_descr_layer))
                success = false
            }
            claimBuilder.title = view.findViewById<EditText>(R.id.claimTitle).text.toString()

            // Missing coordinates show the same address hint as a missing address but do not
            // scroll.
            if(claimBuilder.pos_lat == null || claimBuilder.pos_lng == null){
                address_pick_card_hint.visibility = View.VISIBLE
                success = false
            }

            // The attachment size is the sum of the file lengths. Files of 3 MB and 4 MB give 7
            // MB, which is then compared with max_attach_size.
            var maxSize:Long = 0L
            attach.forEach {
                maxSize += it.first.length()
            }
            filesOverweight = false
            if(maxSize != 0L && maxSize > max_attach_size)
                filesOverweight = true
            if(filesOverweight){
                success = false
                val dialogClickListener = DialogInterface.OnClickListener { _, which -> }
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                builder.setMessage(attach_oversize_text.text)
                    .setPositiveButton("Ок", dialogClickListener)
                    .show()
            }
            else if(fileUploader.inLoad()){
                success = false
                val dialogClickListener = DialogInterface.OnClickListener { dialog, which -> }
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                builder.setMessage("Пожалуйста, подождите когда закончится загрузка файла")
                    .setPositiveButton("Ок", dialogClickListener)
                    .show()
            }

            // The agreement switch is checked only after every field has passed.
            if(!success)
                return@setOnClickListener

            if(!view.findViewById<Switch>(R.id.iagree).isChecked){
                AlertDialog.Builder(activity)
                    .setTitle("Проблема")
                    .setMessage("Чтобы отправить сообщение подтвердите согласие с условиями работы сервиса, изменив положение переключателя на активное")
                    .setPositiveButton("Понятно") { dialog, which ->  }
                    .show()
                return@setOnClickListener
            }

            claimBuilder.address = claimBuilder.address ?: ""
            // The form stays disabled while sending; onError enables it again.
            mainView.isEnabled = false
            // Setting this fragment as listener lets onAnimationEnd restart the animation, which
            // keeps it looping until onDestroyView removes the listener.
            anim = AnimationUtils.loadAnimation(context, R.anim.sending_animation)
            imageSending.animation = anim
            anim?.setAnimationListener(this)
            anim?.start()
            sendingProgress.visibility= View.VISIBLE
            claimSender.send(this, this.request, claimBuilder)
        }
    }

    /**
     * Upload progress is not shown.
     */
    override fun onProgressChanged(percent: Double) {
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

    /**
     * The icon is hidden between runs, and onAnimationStart makes it visible again when the
     * restarted animation begins.
     */
    override fun onAnimationEnd(animation: Animation?) {
        imageSending.alpha =0.0f
        imageSending.animation = anim
        anim?.setAnimationListener(this)
        anim?.start()
    }

    override fun onAnimationStart(animation: Animation?) {
        imageSending.alpha = 1.0f
    }

    override fun onPicked(classifier: Classifier) {
        claimBuilder.classifier = classifier
        mainView.findViewById<TextInputEditText>(R.id.classifier_name).setText(classifier.getDataName())
    }

    override fun onPicked(address : String, latitude : String, longitude : String) {
        claimBuilder.address = address
        claimBuilder.pos_lng = longitude
        claimBuilder.pos_lat = latitude

        this.mapView?.getMap()?.getMapObjects()?.clear()
        val cameraPosition: CameraPosition = CameraPosition(Point(latitude.toDouble(), longitude.toDouble()), 16f, 0f, 0f)
        val cameraAnimation = com.yandex.mapkit.Animation(com.yandex.mapkit.Animation.Type.SMOOTH, 0.2f)
        this.mapView?.getMap()?.move(cameraPosition, cameraAnimation, null)
        val iconStyle = IconStyle()
        iconStyle.anchor = PointF(0.5f, 1f)
        this.mapView?.getMap()?.getMapObjects()?.addPlacemark(
            Point(latitude.toDouble(), longitude.toDouble()),
            ImageProvider.fromResource(context, R.drawable.ic_map_pick),
            iconStyle
        )

        cardMap.visibility = View.VISIBLE
        address_hint.visibility = View.VISIBLE
        address_title.visibility = View.VISIBLE
        address_title.text = claimBuilder.address
        address_pick_card.visibility = View.GONE
    }

    /**
     * This adds a picked file unless max_photo files are already attached. An empty file is not
     * added, but the awaiting state and the attach button are still updated. Duplicates are found
     * by comparing absolute paths with case ignored, so /sdcard/A.jpg and /sdcard/a.jpg count as
     * the same file.
     */
    override fun on(file: File, type: FileReceiverType) {
        if(attach.size >= max_photo)
            return
        if(file.length() != 0L) {
            var dublicate = false
            attach.forEach {
                if(it.first.absolutePath.toLowerCase() == file.absolutePath.toLowerCase()) {
                    dublicate = true
                }
            }
            if(dublicate){
                val dialogClickListener = DialogInterface.OnClickListener { dialog, which -> }
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                builder.setMessage("Файл уже добавлен")
                    .setPositiveButton("Ок", dialogClickListener)
                    .show()
                return
            }
            attach.add(Pair(file,type))
        }
        handleAwaitingAttach()
        updateAttachButtonState()
    }

    /**
     * When the permission is missing, the flag is recorded and nothing is launched. An IOException
     * from createImageFile is swallowed, and then the camera does not open. The video path is
     * cleared so that only the photo path is current for the result.
     */
    override fun onPhotoCamera() {
        if(!showCameraPermission(BasicActivity.REQUEST_CAMERA_PERMISSION)){
            awaitCameraPerms = true
            return
        }

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        var photoFile: File? = null
        try {
            photoFile = createImageFile()
        } catch (ex: IOException) {

        }
        if (photoFile != null) {
            val photoURI = FileProvider.getUriForFile(requireContext(), "pro.rnds.appeals.provider", photoFile)
            currentVideoPath = ""
            awaitAttach = true
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePictureIntent, BasicActivity.RESULT_CODE_IMAGE_CAMERA)
        }
    }

    /**
     * This mirrors onPhotoCamera for video, clearing the photo path instead and using its own
     * permission flag and result code.
     */
    override fun onVideoCamera() {
        if(!showCameraPermission(BasicActivity.REQUEST_CAMERA_FOR_VIDEO_PERMISSION)){
            awaitCameraVideoPerms = true
            return
        }

        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        var videoFile: File? = null
        try {
            videoFile = createVideoFile()
        } catch (ex: IOException) {

        }
        if (videoFile != null) {
            val photoURI = FileProvider.getUriForFile(requireContext(), "pro.rnds.appeals.provider", videoFile)
            currentPhotoPath = ""
            awaitAttach = true
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takeVideoIntent, BasicActivity.RESULT_CODE_VIDEO_CAMERA)
        }
    }

    /**
     * The picker limit is the remaining room, so one pick cannot go past max_photo. For example,
     * with max_photo 5 and 2 files attached, at most 3 can be chosen.
     */
    override fun onPhotoGallary() {
        if(!showGalleryPhotoPermission()) {
            awaitStorage = true
            return
        }
        UwMediaPicker.with(activity as AppCompatActivity)
            .setGalleryMode(UwMediaPicker.GalleryMode.ImageGallery)
            .setGridColumnCount(3)
            .setMaxSelectableMediaCount(max_photo - attach.size)
            .setLightStatusBar(true)
            .enableImageCompression(false)
            .setCompressionMaxWidth(720f)
            .setCompressionMaxHeight(720f)
            .setCompressFormat(Bitmap.CompressFormat.JPEG)
            .setCompressionQuality(85)
            .launch(::onMediaSelected)
    }



    /**
     * A null list, which is what the picker passes when nothing is chosen, is ignored; otherwise
     * each model is reduced to a (type, path) pair.
     */
    internal fun onMediaSelected(selectedMediaList: List<UwMediaPickerMediaModel>?) {
        if (selectedMediaList != null) {
            this.uploadSelectedMedia(selectedMediaList.map { mediaPickerMediaModel -> mediaPickerMediaModel.mediaType to mediaPickerMediaModel.mediaPath })
        }
    }


    /**
     * Each path is scanned with MediaScannerConnection. Its completion callback is not run on the
     * main thread, so adding the file is posted through the view to run 100 ms later on the main
     * thread, where on() can show dialogs and update the button. A path that is missing or not a
     * regular file is skipped.
     */
    private fun uploadSelectedMedia(selectedMediaList : List<Pair<UwMediaPickerMediaType, String?>>) {
        for (selectedMedia in selectedMediaList) {
            MediaScannerConnection.scanFile(requireContext(), arrayOf(selectedMedia.second), null
            ) { path, uri ->
                val file = File(path)
                if(file.exists() && file.isFile) {
                    // Anything the picker does not mark as VIDEO is treated as a photo.
                    var type = FileReceiverType.TYPE_PHOTO
                    if (selectedMedia.first == UwMediaPickerMediaType.VIDEO)
                        type = FileReceiverType.TYPE_VIDEO
                    requireView().postDelayed({
                        this@FR_ClaimSend.on(file, type)
                    }, 100)
                }
                Log.i("onScanCompleted",  uri.path ?: "")
            }
        }
    }

    /**
     * The video gallery allows only one video per pick, in a two-column grid.
     */
    override fun onVideoGallary() {
        if(!showGalleryVideoPermission()) {
            awaitStorageVideo = true
            return
        }
        UwMediaPicker.with(activity as AppCompatActivity)
            .setGalleryMode(UwMediaPicker.GalleryMode.VideoGallery)
            .setGridColumnCount(2)
            .setMaxSelectableMediaCount(1)
            .setLightStatusBar(true)
            .launch(::onMediaSelected)
    }

    /**
     * A Claim that carries an error message means the send was refused: the message is shown in a
     * FR_UserBan dialog and the progress is hidden. Any other result returns to the home screen.
     */
    override fun onSuccess(data: BasicData) {
        if((data as? Claim)?.error?.message != null){
            (data as? Claim)?.error?.message?.let {
                val fragment = FR_UserBan()
                fragment.message = it
                fragment.show(requireActivity().supportFragmentManager, "")
                sendingProgress.visibility = View.GONE
            }
        }
        else
            parent?.openHomeScreen()
    }

    /**
     * This hides the progress, shows the error if there is one, and unlocks the form so it can be
     * sent again.
     */
    override fun onError(errorMessage: ErrorAction?) {
        sendingProgress.visibility = View.GONE
        errorMessage?.show(requireContext())
        mainView.isEnabled = true
    }

    /**
     * A classifier pick that arrives as an action is stored and shown in the same way as onPicked.
     * The cast result is dereferenced with !!, so an item that is not BasicData throws. Every
     * other action goes to the base class.
     */
    override fun onAction(a: Action, bundle: Bundle?) {
        if(a.code == Action.classifier.onClassifierPick){
            claimBuilder.classifier = a.item as? BasicData
            mainView.findViewById<TextInputEditText>(R.id.classifier_name).setText(
                SpannableStringBuilder(claimBuilder.classifier!!.getDataName())
            )
            return
        }
        super.onAction(a, bundle)
    }

}
