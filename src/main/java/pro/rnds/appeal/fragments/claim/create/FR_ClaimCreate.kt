/*
 * A form screen that gathers a new claim (category, a map point with its address, a title, a
 * description and up to five attached files) and sends it through a network request handed in by
 * the caller. onCreate takes the request and an optional parent claim from the arguments. With a
 * parent claim, the form becomes an appeal: its address, coordinates and category are copied in
 * and locked. The pickers report back through the callback interfaces and store into claimBuilder,
 * classifier and attach, and the redraw methods rebuild the screen from those fields. The send
 * button checks the fields, puts a JSON body and file parts on the request and sends it with this
 * fragment as callback, then loops an animation while progress and the result come back.
 */
package pro.rnds.appeal.fragments.claim.create

import android.Manifest
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.app.AlertDialog

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.children

import com.anilokcun.uwmediapicker.UwMediaPicker
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

import pro.rnds.appeal.R
import pro.rnds.appeal.dialogs.FR_AttachPicker
import pro.rnds.appeal.dialogs.FR_ClassifierPicker
import pro.rnds.appeal.dialogs.FR_UserBan
import pro.rnds.appeal.dialogs.OnClassifierPicked
import pro.rnds.appeal.fragments.map.FR_MapPick
import pro.rnds.appeal.fragments.map.OnAddressPicked
import pro.rnds.appeal.ui.AttachCard
import pro.rnds.appeal.ui.AttachCardState
import pro.rnds.core.Action
import pro.rnds.core.BasicActivity
import pro.rnds.core.BasicData
import pro.rnds.core.BasicFragment
import pro.rnds.core.interfaces.FileReceiver
import pro.rnds.core.interfaces.FileReceiverType
import pro.rnds.core.interfaces.onAttachPicked
import pro.rnds.entities.Claim
import pro.rnds.entities.Classifier
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.ErrorAction
import pro.rnds.network.UploadProgressCallback

/**
 * Implements the callbacks of every picker, the network request and the sending animation, so each
 * of them reports straight back into this fragment's fields.
 */
@Deprecated(message = "заменено FR_ClaimSend", replaceWith = ReplaceWith("message", "FR_ClaimSend"), level = DeprecationLevel.HIDDEN)
class FR_ClaimCreate : BasicFragment(), BasicNetworkRequestCallback, OnAddressPicked, FileReceiver,
    UploadProgressCallback, pro.rnds.core.interfaces.onAttachPicked, OnClassifierPicked, Animation.AnimationListener {


    /**
     * Assigned partway through onViewCreated, so code earlier in that method works with its view
     * parameter instead.
     */
    lateinit var mainView: View
    /**
     * The host activity, only when it is a BasicActivity; when it is null, pushing picker
     * fragments and opening the home screen do nothing.
     */
    var parent: BasicActivity? = null
    /**
     * Comes from EXTRAS_REQUEST; when it is null, sending and cancelling do nothing.
     */
    var request: BasicNetworkRequest? = null
    /**
     * When set, the form is an appeal: address and category cannot be changed, and its id is sent
     * as parent_id.
     */
    var parentClaim: BasicData? = null
    /**
     * Holds the address and coordinates as strings; filled either from the parent claim in
     * onViewCreated or by the map picker through onPicked.
     */
    val claimBuilder = ClaimDataBuilder()
    lateinit var addressField: EditText
    /**
     * Null until a category is picked; the send check rejects the form while it is null.
     */
    var classifier: BasicData? = null
    lateinit var mapView: MapView
    /**
     * Cap on attachments, enforced in on(), on the add card and as the gallery selection limit.
     */
    val max_photo = 5
    /**
     * Attached files with their type, in the order they were added; that order decides which card
     * shows which file and the order of the file parts in the request.
     */
    var attach = ArrayList<Pair<File, FileReceiverType>>()
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes, held as a Double; updateAttachViews compares the total
     * attachment size against it to pick the warning or the normal size text.
     */
    val max_attach_size = 1024 * 1024 * 50.0

    /**
     * Set by createImageFile; awaitAttach becomes true only after this is assigned and
     * currentVideoPath is cleared, so the reads in onResume never hit an unassigned lateinit.
     */
    lateinit var currentPhotoPath: String
    lateinit var currentVideoPath: String
    /**
     * Raised just before the camera is launched; the next onResume consumes it once.
     */
    var awaitAttach: Boolean = false
    /**
     * The sending animation; onAnimationEnd restarts it, so it loops.
     */
    var anim :Animation? =null

    /**
     * The map toolkit and the map view both need the lifecycle calls forwarded; mapView is
     * assigned in onViewCreated, which runs before onStart.
     */
    override fun onStop() {
        super.onStop()
        MapKitFactory.getInstance().onStop()
        mapView.onStop()
    }

    override fun onStart() {
        super.onStart()
        MapKitFactory.getInstance().onStart()
        mapView.onStart()
    }

    /**
     * Reads the request and the parent claim from the arguments. Removing EXTRAS_REQUEST drops the
     * request from the arguments bundle the fragment keeps, and registering the progress callback
     * routes upload progress to this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.request = arguments?.getSerializable(EXTRAS_REQUEST) as? BasicNetworkRequest
        this.parentClaim = arguments?.getSerializable(EXTRAS_CLAIM) as? BasicData
        arguments?.remove(EXTRAS_REQUEST)
        request?.uploadProgressCallback = this
    }


    /**
     * The result of the camera capture is picked up here rather than in an activity result
     * callback, and the attachment grid and the address field are then rebuilt from the fields.
     */
    override fun onResume() {
        super.onResume()

        // The flag is cleared first, so later resumes do not add the same capture again.
        if (awaitAttach) {
            awaitAttach = false
            if (currentPhotoPath.isNotEmpty()) {
                val file = File(currentPhotoPath)
                // createTempFile leaves an empty file when the capture is cancelled; it passes
                // this check, but on() drops files of zero length.
                if (file.isFile) {
                    on(file, FileReceiverType.TYPE_PHOTO)
                }
            }

            // onPhotoCamera sets currentVideoPath to an empty string, so after a photo capture
            // this branch is skipped.
            if (currentVideoPath.isNotEmpty()) {
                val file = File(currentVideoPath)
                if (file.isFile) {
                    on(file, FileReceiverType.TYPE_VIDEO)
                }
            }
        };

        // updateAttachViews calls requireView, so it needs the view to exist, which holds during
        // onResume.
        updateAttachViews()
        claimBuilder.address?.let {
            addressField.setText(SpannableStringBuilder(it));
        }

    }

    /**
     * Only the first permission and its first result are read; when it was granted, the action
     * that asked for it is run again after 200 ms. Posting to view skips the retry when the view
     * is already gone.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        // onPhotoCamera checks the permission again and this time goes on to launch the camera.
        if (permissions.toList()
                .get(0) == Manifest.permission.CAMERA && grantResults.get(0) == PackageManager.PERMISSION_GRANTED
        ) {
            view?.postDelayed({
                onPhotoCamera()
            }, 200)
        }
        // Accepts either storage permission, matching the SDK-dependent choice in
        // showGallaryPermission.
        if ((permissions.toList().get(0) == Manifest.permission.READ_EXTERNAL_STORAGE
                    || permissions.toList().get(0) == Manifest.permission.READ_MEDIA_IMAGES)
            && grantResults.get(0) == PackageManager.PERMISSION_GRANTED
        ) {
            view?.postDelayed({
                onPhotoGallary()
            }, 200)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Rebuilds the attachment grid: attach_linear holds rows, the rows hold AttachCards, and the
     * cards are filled with the files in attach in layout order. It then updates the total size
     * label.
     */
    private fun updateAttachViews() {
        classifier?.let {
            mainView.findViewById<TextInputEditText>(R.id.classifier_name)
                .setText(it.getDataName())
        }

        // requireView throws when no view exists; this method is called from onResume and from the
        // remove buttons.
        val attachLinear = requireView().findViewById<ViewGroup>(R.id.attach_linear)

        // With no attachments, only the first row stays visible.
        for (x in attachLinear.children) {
            var index = attachLinear.children.indexOf(x);
            if (attach.size == 0) {
                if (index == 0) {
                    x.visibility = View.VISIBLE;
                } else {
                    x.visibility = View.GONE
                }
            }
        }


        // imageIndex runs across all rows, so the files fill the cards one after another through
        // the whole layout.
        var imageIndex = 0;
        val attachCount = attach.size
        for (x in attachLinear.children) {
            var index = attachLinear.children.indexOf(x);
            // A row is shown when its index is at most attachCount / 2 (integer division), and row
            // 0 is always shown; with 3 files, 3 / 2 = 1, so rows 0 and 1 are shown and the rest
            // are gone.
            if (index > attachCount / 2 && index != 0) {
                x.visibility = View.GONE
            } else {
                x.visibility = View.VISIBLE
            }
            var ll = x as? LinearLayout
            ll?.children?.forEach {
                if (it is AttachCard) {
                    // Cards past the last file become INVISIBLE rather than GONE, so they still
                    // take up their space in the row.
                    if (imageIndex != attachCount) {
                        val cur_attach = attach.get(imageIndex)
                        it.visibility = View.VISIBLE
                        // Previews are decoded as ARGB_8888 and scaled to fit within 300×300 px.
                        imageIndex++
                        val requestOptions =
                            RequestOptions().fitCenter().format(DecodeFormat.PREFER_ARGB_8888)
                                .override(300, 300)
                        var requestBuilder: RequestBuilder<Drawable> = Glide.with(requireActivity())
                            .load(Uri.fromFile(cur_attach.first))
                            .apply(requestOptions)
                        requestBuilder.into(it.previewImage())
                        it.attachSize().setText(getFileSize(cur_attach.first.length()))
                        // Pair equality compares both the file and the type, so remove takes out
                        // the first equal entry; then both the grid and the add button are
                        // redrawn.
                        it.removeImage().setOnClickListener {
                            attach.remove(cur_attach);
                            updateAttachViews()
                            updateAttachButtonState()
                        }
                        var cardClicker: View.OnClickListener = object : View.OnClickListener {
                            override fun onClick(v: View?) {

                                // Taps on a card in the failed or uploaded state return at once.
                                if (it.state == AttachCardState.failed) {
                                    return;
                                }

                                if (it.state == AttachCardState.uploaded) {
                                    return;
                                }
                            }

                        };

                        it.previewImage().setOnClickListener(cardClicker);
                    } else {
                        it.visibility = View.INVISIBLE
                    }
                }
            }


            // Sums the file lengths; File.length gives 0 for a missing file, so such a file adds
            // nothing.
            var sizeBytes = 0L
            for (x in attach) {
                sizeBytes += x.first.length()
            }
            // The label starts hidden and stays hidden when the total is zero.
            requireView().findViewById<TextView>(R.id.attach_oversize_text).visibility = View.GONE
            if (sizeBytes != 0L) {
                // Compared with 52,428,800 bytes; above that, the warning background and the limit
                // message are shown.
                if (sizeBytes > max_attach_size) {
                    requireView().findViewById<TextView>(R.id.attach_oversize_text)
                        .setBackgroundResource(pro.rnds.appres.R.drawable.attach_oversize_background);
                    requireView().findViewById<TextView>(R.id.attach_oversize_text).text =
                        "Чтобы отправить сообщение, размер всех вложений должен быть до " + getFileSize(
                            max_attach_size.toLong()
                        ) + ". Сейчас\u00A0" + getFileSize(
                            sizeBytes
                        ) + "."
                    requireView().findViewById<TextView>(R.id.attach_oversize_text).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.attach_oversize_text)
                        .setBackgroundResource(pro.rnds.appres.R.drawable.attach_normal_size_background);
                    requireView().findViewById<TextView>(R.id.attach_oversize_text).text =
                        "Текущий размер добавленных файлов " + getFileSize(sizeBytes)
                    requireView().findViewById<TextView>(R.id.attach_oversize_text).visibility =
                        View.VISIBLE
                }


            }
        }


    }

    /**
     * With a null root, the root element's layout_* attributes in the XML are not applied.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_claim_create_form, null);
    }

    /**
     * Sets up the form. For an appeal it copies and locks the parent claim's address, coordinates
     * and category, shows a static map of the point, wires the text fields and pickers, and
     * installs the send handler that checks the fields and starts the upload.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment's view is already set when onViewCreated runs, so the requireView inside
        // this call succeeds.
        updateAttachButtonState()
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // The parent claim's coordinates become strings here and are turned back into doubles for
        // the map below.
        var claim = parentClaim as? Claim
        if (claim != null) {

            claimBuilder.pos_lat = claim.pos_lat.toString()
            claimBuilder.pos_lng = claim.pos_lon.toString()
            claimBuilder.address = claim.address
            // A Classifier is built from only the parent claim's id and name, which are enough for
            // display and for classifier_id.
            classifier = Classifier().apply {
                this.id = claim.classifier_id;
                this.name = claim.classifier
            }
            // The lock markers show that the address and category are fixed; the pick handlers
            // also refuse with a dialog.
            view.findViewById<View>(R.id.address_lock).visibility = View.VISIBLE;
            view.findViewById<View>(R.id.category_lock).visibility =
                View.VISIBLE
        }


        mapView = view.findViewById<View>(R.id.mapView) as MapView
        // The map is a fixed preview; taps go to map_clicker, which opens the map picker.
        mapView.map.isScrollGesturesEnabled = false
        mapView.map.isZoomGesturesEnabled = false
        // Coordinates exist here either from the parent claim or from an earlier onPicked on this
        // same instance, since claimBuilder outlives the view.
        if (claimBuilder.pos_lat != null && claimBuilder.pos_lng != null) {
            // A smooth 0.2 s move to zoom level 16, with no azimuth and no tilt.
            var cameraMove = com.yandex.mapkit.Animation(com.yandex.mapkit.Animation.Type.SMOOTH, 0.2f)
            mapView.map.move(
                CameraPosition(
                    Point(
                        claimBuilder.pos_lat!!.toDouble(),
                        claimBuilder.pos_lng!!.toDouble()
                    ), 16f, 0.0f, 0.0f
                ), cameraMove, null
            )
            var style = IconStyle()
            // Anchors the icon at its bottom centre, so the tip of the pin sits on the point.
            style.anchor = PointF(0.5f, 1.0f)

            mapView.map.mapObjects.addPlacemark(
                Point(
                    claimBuilder.pos_lat!!.toDouble(),
                    claimBuilder.pos_lng!!.toDouble()
                ),
                ImageProvider.fromResource(context, R.drawable.ic_map_pick),
                style
            )

            // Swaps the empty address pick card for the map card and the address text.
            view.findViewById<View>(R.id.cardMap).visibility = View.VISIBLE
            view.findViewById<View>(R.id.address_hint).visibility = View.VISIBLE
            view.findViewById<View>(R.id.address_title).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.address_title).text = claimBuilder.address
            view.findViewById<View>(R.id.address_pick_card).visibility = View.GONE
        }

        mainView = view
        parent = activity as? BasicActivity
        addressField = view.findViewById<EditText>(R.id.address)
        view.findViewById<View>(R.id.cancel_send).setOnClickListener {
            request?.cancel()
        }
        var titleInput = view.findViewById<TextInputEditText>(R.id.claimTitle)
        var claimTitleLayout = view.findViewById<TextInputLayout>(R.id.claimTitleLayout)

        var descInput = view.findViewById<TextInputEditText>(R.id.claimDesc)
        var claimDescLayout = view.findViewById<TextInputLayout>(R.id.claimDescLayout)

        // Any error on the field is cleared as soon as the user types.
        titleInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                claimTitleLayout.setErrorEnabled(false)
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        descInput!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                claimDescLayout.setErrorEnabled(false)
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })

        setAllClickers()
        var classifierLayout = view.findViewById<TextInputLayout>(R.id.categoryInputLayout)


        var addressHint = view.findViewById<View>(R.id.address_pick_card_hint);






        // Every check runs without returning early, so all the missing fields show their errors at
        // the same time.
        view.findViewById<View>(R.id.createClaim).setOnClickListener {

            var dataOk = true
            if (classifier == null) {
                dataOk = false
                classifierLayout.setError("Выберите категорию")
            }
            // The elvis operator makes a null address count as empty.
            if (TextUtils.isEmpty(claimBuilder.address ?: "")) {
                addressHint.visibility = View.VISIBLE
                dataOk = false
            }

            if (TextUtils.isEmpty(view.findViewById<EditText>(R.id.claimDesc).text.toString())) {
                claimDescLayout.setError("Заполните описание проблемы")
                dataOk = false
            }

            if (TextUtils.isEmpty(view.findViewById<EditText>(R.id.claimTitle).text.toString())) {
                claimTitleLayout.setError("Заполните заголовок")
                dataOk = false
            }

            // The address alone is not enough; coordinates are required too, and the same hint
            // shows when they are missing.
            if (claimBuilder.pos_lat == null || claimBuilder.pos_lng == null) {
                dataOk = false
                addressHint.visibility = View.VISIBLE
            }

            if (!dataOk) {
                return@setOnClickListener
            }

            // The agreement switch is checked only once the fields are valid; the dialog only
            // tells the user what to do and sends nothing.
            if (!view.findViewById<Switch>(R.id.iagree).isChecked) {
                val builder = AlertDialog.Builder(activity).apply {
                    setMessage("Чтобы отправить сообщение подтвердите согласие с условиями работы сервиса, изменив положение переключателя на активное")
                    setPositiveButton("Понятно") { dialog, which ->


                    }
                }

                builder.show()
            } else if (dataOk == true) {

                // mainView is enabled again only in onError.
                mainView.isEnabled = false;
                val json = JSONObject()
                // The address is read from address_title, which onPicked and the appeal prefill
                // set to claimBuilder.address.
                json.put("address", view.findViewById<TextView>(R.id.address_title).text);
                classifier?.let {
                    json.put("classifier_id", it.id);
                }
                // The parent id is sent as a string.
                parentClaim?.let {
                    json.put("parent_id", "" + it.id);
                }

                // The coordinates go out under the keys pos_lat and pos_lon, as the strings they
                // were stored as.
                if (claimBuilder.pos_lat != null) {
                    json.put("pos_lat", claimBuilder.pos_lat)
                }
                if (claimBuilder.pos_lng != null) {
                    json.put("pos_lon", claimBuilder.pos_lng)
                }


                json.put("description", view.findViewById<EditText>(R.id.claimDesc).text.toString())
                json.put("title", view.findViewById<EditText>(R.id.claimTitle).text.toString())

                // The JSON body is added first, then one file part for each attachment in list
                // order.
                request?.let {
                    it.addJSONbody(json)
                }


                for (x in attach) {
                    request?.let {
                        it.addFileBody(x.first);
                    }
                }






                // The result comes back through onSuccess or onError on this fragment.
                request?.send(this);

                // The animation restarts itself through onAnimationEnd, so it keeps running until
                // the view is gone.
                anim = AnimationUtils.loadAnimation(context, R.anim.sending_animation)
                view.findViewById<View>(R.id.imageSending).setAnimation(anim)
                anim?.setAnimationListener(this)

                anim?.start()
                view.findViewById<View>(R.id.sendingProgress).visibility = View.VISIBLE

            }
        };
    }


    /**
     * Uses requireView, so it must run after the view exists; onViewCreated calls it.
     */
    private fun setAllClickers() {
        var classifierLayout = requireView().findViewById<TextInputLayout>(R.id.categoryInputLayout)
        requireView().findViewById<View>(R.id.categoryPick).setOnClickListener {
            // An appeal keeps its parent's category; only a dialog is shown.
            if (parentClaim != null) {
                AlertDialog.Builder(it.context).apply {
                    setMessage("При подачи апелляции нельзя менять категорию")
                    setPositiveButton("Хорошо", null)
                }.create().show()
            } else {
                // The picker starts with the current choice, and its result comes back through
                // onPicked(Classifier) or onAction.
                var picker = FR_ClassifierPicker();
                picker.currentClassifier = classifier as? Classifier
                picker.callback = this
                parent?.AddFragment(picker)
                classifierLayout.setErrorEnabled(false)
            }

        }

        // Clears the choice and hides its layer; the send check will then ask for a category
        // again. An appeal keeps its parent's category.
        requireView().findViewById<View>(R.id.clear_classifier)
            .setOnClickListener {
                if (parentClaim != null) return@setOnClickListener
                classifier = null
                requireView().findViewById<View>(R.id.classifier_layer).visibility = View.GONE
            }

        // Opens the terms of service page with an ACTION_VIEW intent.
        requireView().findViewById<View>(R.id.openAgree).setOnClickListener {
            startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://portal.example/about#terms")
                )
            )
        }

        // An appeal keeps its parent's address; otherwise the hint is hidden and the map picker
        // opens, which reports back through onPicked.
        requireView().findViewById<View>(R.id.address_pick_card).setOnClickListener {

            if (parentClaim != null) {
                AlertDialog.Builder(it.context).apply {
                    setMessage("При подачи апелляции нельзя менять адрес")
                    setPositiveButton("Хорошо", null)
                }.create().show()
            } else {
                requireView().findViewById<View>(R.id.address_pick_card_hint).visibility =
                    View.GONE

                var mapPick = FR_MapPick()
                mapPick.callback = this
                parent?.AddFragment(mapPick)

            }
        }
        // The add card does nothing once max_photo files are attached.
        requireView().findViewById<View>(R.id.add_attach_card).setOnClickListener {
            if (attach.size >= max_photo)
                return@setOnClickListener
            var picker = FR_AttachPicker()
            picker.callback = this
            picker.show(parentFragmentManager, "")
        }
        // This button skips the count check, but on() still caps the list at max_photo.
        requireView().findViewById<View>(R.id.attachButton).setOnClickListener {
            var picker = FR_AttachPicker()
            picker.callback = this
            picker.show(parentFragmentManager, "")
        }
        // This listener replaces the one set earlier in onViewCreated; it also cancels the request
        // and hides the progress overlay.
        requireView().findViewById<View>(R.id.cancel_send).setOnClickListener {
            request?.cancel()
            requireView().findViewById<View>(R.id.sendingProgress).visibility = View.GONE
        }
        // Sits over the fixed map preview and follows the same appeal rule as the address card.
        requireView().findViewById<View>(R.id.map_clicker).setOnClickListener {
            if (parentClaim != null) {
                AlertDialog.Builder(it.context).apply {
                    setMessage("При подачи апелляции нельзя менять адрес")
                    setPositiveButton("Хорошо", null)
                }.create().show()
            } else {
                var mapPick = FR_MapPick()
                mapPick.callback = this
                parent?.AddFragment(mapPick)
            }
        }
    }


    /**
     * Returns true only when the permission is already granted. Otherwise it asks for the
     * permission and returns false, and onRequestPermissionsResult runs the gallery action again
     * once the permission is granted. Both branches make the same request.
     */
    private fun showGallaryPermission(): Boolean {

        // From API 33 on, the image-only permission is used instead of general storage reading.
        val permission = if (Build.VERSION.SDK_INT >= 33) {
            Manifest.permission.READ_MEDIA_IMAGES

        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }


        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    permission
                )
            ) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(permission), BasicActivity.REQUEST_GALLARY_PERMISSION
                )

                return false
            } else {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(permission), BasicActivity.REQUEST_GALLARY_PERMISSION
                )
                return false
            }
        }
        return true
    }

    /**
     * Follows the same pattern as showGallaryPermission for CAMERA; a grant is handled in
     * onRequestPermissionsResult, which calls onPhotoCamera again.
     */
    private fun showCameraPermission(): Boolean {


        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.CAMERA
                )
            ) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.CAMERA), BasicActivity.REQUEST_CAMERA_PERMISSION
                )
                return false
            } else {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.CAMERA), BasicActivity.REQUEST_CAMERA_PERMISSION
                )
                return false
            }
        }
        return true
    }

    /**
     * An error message on the returned Claim is shown in the ban dialog and the progress overlay
     * is hidden; any other result goes to the home screen.
     */
    override fun onSuccess(data: BasicData) {

        var claim = data as? Claim


        if (claim?.error?.message != null) {

            var banDialog = FR_UserBan()
            var text = claim?.error?.message
            if (text != null) {
                banDialog.message = text
                banDialog.show(parentFragmentManager, "")
                requireView().findViewById<View>(R.id.sendingProgress).visibility = View.GONE

            }
        } else {
            parent?.openHomeScreen()
        }

    }

    /**
     * Shows the error when there is one, hides the sending overlay and enables the form again for
     * another try.
     */
    override fun onError(errorMessage: ErrorAction?) {
        // A form already left shows nothing.
        if (errorMessage != null) {
            context?.let { errorMessage.show(it) }
        }
        view?.findViewById<View>(R.id.sendingProgress)?.visibility = View.GONE

        mainView.isEnabled = true;
    }

    /**
     * Handles the classifier pick action by storing the item and showing its name; every other
     * action goes to the base class.
     */
    override fun onAction(a: Action, bundle: Bundle?) {
        if (a.code == Action.classifier.onClassifierPick) {
            this.classifier = a.item as? BasicData?
            mainView.findViewById<TextInputEditText>(R.id.classifier_name)
                .setText(SpannableStringBuilder(classifier!!.getDataName()))
            return
        }
        super.onAction(a, bundle)
    }


    override fun onPicked(addressString: String, latitude: String, longitude: String) {
        claimBuilder.address = addressString;
        claimBuilder.pos_lng = longitude
        claimBuilder.pos_lat = latitude

        var cameraMove = com.yandex.mapkit.Animation(com.yandex.mapkit.Animation.Type.SMOOTH, 0.2f)
        mapView.map.move(
            CameraPosition(
                Point(
                    latitude.toDouble(),
                    longitude.toDouble()
                ), 16f, 0.0f, 0.0f
            ), cameraMove, null
        )
        var style = IconStyle()
        style.anchor = PointF(0.5f, 1.0f)

        // The marker of an earlier pick is removed, so only this one stays.
        mapView.map.mapObjects.clear()
        mapView.map.mapObjects.addPlacemark(
            Point(
                latitude.toDouble(),
                longitude.toDouble()
            ),
            ImageProvider.fromResource(context, R.drawable.ic_map_pick),
            style
        )

        requireView().findViewById<View>(R.id.cardMap).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.address_hint).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.address_title).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.address_title).text = claimBuilder.address
        requireView().findViewById<View>(R.id.address_pick_card).visibility = View.GONE

    }

    /**
     * Adds a file unless the list is full or the file is empty. Only the add button is refreshed
     * here; the card grid is redrawn by the next updateAttachViews call, such as the one in
     * onResume.
     */
    override fun on(file: File, type: FileReceiverType) {
        if (attach.size >= max_photo)
            return

        if (file.length() != 0L)
            attach.add(Pair<File, FileReceiverType>(file, type))
        updateAttachButtonState()
    }


    /**
     * Shows how many slots are left; at zero, the add card switches to the inactive colours and
     * icon.
     */
    private fun updateAttachButtonState() {

        var fileCount = max_photo - attach.size



        val text = requireView().findViewById<TextView>(R.id.add_attach_text);
        val card = requireView().findViewById<CardView>(R.id.add_attach_card);
        val attach_image = requireView().findViewById<ImageView>(R.id.add_attach_image);
        text.text = fileCountTitle(fileCount)
        if (fileCount == 0) {
            card.setCardBackgroundColor(
                ContextCompat.getColor(
                    this.requireContext(),
                    pro.rnds.core.R.color.attach_card_inactive
                )
            )
            text.setTextColor(
                ContextCompat.getColor(
                    this.requireContext(),
                    pro.rnds.core.R.color.attach_card_text_inactive
                )
            )
            attach_image.setImageResource(pro.rnds.appres.R.drawable.ic_add_attach_inactive)
        } else {
            card.setCardBackgroundColor(
                ContextCompat.getColor(
                    this.requireContext(),
                    pro.rnds.core.R.color.attach_card_active
                )
            )
            text.setTextColor(
                ContextCompat.getColor(
                    this.requireContext(),
                    pro.rnds.core.R.color.attach_card_text_active
                )
            )
            attach_image.setImageResource(pro.rnds.appres.R.drawable.ic_add_attach)
        }

    }

    /**
     * Picks the Russian plural form of the word for file: 1 → "Ещё 1 файл", 3 → "Ещё 3 файла", 0
     * or 5 → "… файлов". Values outside 0–5 return the bare "Ещё N".
     */
    private fun fileCountTitle(availableAttachCount: Int): String {
        var ret = "Ещё " + availableAttachCount
        return when (availableAttachCount) {
            0 -> ret + " файлов"
            1 -> ret + " файл"
            2, 3 -> ret + " файла"
            4, 5 -> ret + " файлов"
            else -> {
                return ret
            }
        }

    }

    /**
     * Redraws the attachment grid from attach.
     */
    fun place(file: File, type: FileReceiverType) {
        updateAttachViews()
    }

    /**
     * Kilobytes and megabytes are each cut to two decimals, and megabytes are used once they reach
     * 0.01. For example, 20,480 bytes → 20.0 KB → 0.0195 → 0.01, which gives "0.01 Мб", while 500
     * bytes → 0.48 KB with megabytes at 0.0, which gives "0.48 Кб".
     */
    fun getFileSize(size: Long): String {
        var kb = roundSize(size / 1024.0);
        var mb = roundSize(kb / 1024.0);

        if (mb > 0) {
            return "$mb Мб";
        } else {
            return "$kb Кб";
        }
    }

    /**
     * Turns the byte counts into a percentage shown on the UI thread; for example, 512 of 2048
     * shows "25.0 %". When everything has been uploaded, the cancel button is hidden and a
     * processing text replaces the percentage.
     */
    fun onProgressChanged(bytesUploaded: Long, totalBytes: Long) {
        val percent = requireView().findViewById<TextView>(R.id.percente)
        this.activity?.runOnUiThread {
            var pers = (bytesUploaded.toDouble() / totalBytes.toDouble()) * 100;
            percent.post {
                percent.text = roundSize(pers).toString() + " %"
                if (pers == 100.0) {
                    percent.text = "обработка..."
                    requireView().findViewById<View>(R.id.cancel_send).visibility = View.INVISIBLE
                }
            }

            Log.d("UPLOAD", "" + roundSize(pers) + " %")
        }


        Log.d("UPLOAD", "-----")

        Log.d("UPLOAD", "bytesUploaded - " + bytesUploaded + ", totalBytes - " + totalBytes)
        // The exact equality marks the end of the upload; from then on the request can no longer
        // be cancelled from this screen.
        if (bytesUploaded == totalBytes) {

            this.activity?.runOnUiThread {
                percent.text = "Обработка сервером"
                requireView().findViewById<View>(R.id.cancel_send).visibility = View.INVISIBLE
            }
        }

        Log.d("UPLOAD", "-----")

    }


    /**
     * Cuts toward zero to two decimals through a Long: 1.239 → 1.23, and -1.239 → -1.23.
     */
    fun roundSize(size: Double): Double {
        return ((size * 100).toLong() / 100.0);
    }

    /**
     * Creates an empty temporary .jpg in the app-specific pictures folder, named from a timestamp
     * plus a random part, and records its path for onResume.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            currentPhotoPath = absolutePath
        }
    }


    /**
     * Works like createImageFile, but makes an .mp4 in the movies folder and records its path in
     * currentVideoPath.
     */
    @Throws(IOException::class)
    private fun createVideoFile(): File {
        // Create a video file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File =
            requireContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!
        return File.createTempFile(
            "VID_${timeStamp}_", /* prefix */
            ".mp4", /* suffix */
            storageDir /* directory */
        ).apply {
            currentVideoPath = absolutePath
        }
    }

    /**
     * Launches the camera to write a full-size photo into a new temp file shared through the
     * FileProvider authority. The result is collected in onResume through awaitAttach. Nothing
     * happens when no camera app resolves the intent or the file cannot be created.
     */
    override fun onPhotoCamera() {
        if (!showCameraPermission()) {
            return
        }

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.resolveActivity(requireActivity().packageManager)?.also {
            // Create the File where the photo should go
            val photoFile: File? = try {
                createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                null
            }
            // Continue only if the File was successfully created
            photoFile?.also {
                val photoURI: Uri = FileProvider.getUriForFile(
                    requireContext(), "pro.rnds.appeals.provider",
                    it
                )
                // Clearing the video path and raising the flag just before launch is what makes
                // onResume look only at the photo path.
                currentVideoPath = ""
                awaitAttach = true;
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, BasicActivity.RESULT_CODE_IMAGE_CAMERA)
            }
        }
    }

    override fun onVideoCamera() {
        if (!showCameraPermission()) {
            return
        }
    }

    override fun onPhotoGallary() {
        if (!showGallaryPermission()) {
            return
        }

        // Selection is limited to the slots still free, so with 3 files attached at most 2 more
        // can be chosen.
        UwMediaPicker
            .with(this.activity as AppCompatActivity)
            .setGalleryMode(UwMediaPicker.GalleryMode.ImageGallery)
            .setGridColumnCount(3)
            .setMaxSelectableMediaCount(max_photo - attach.size)
            .setLightStatusBar(true)
            .enableImageCompression(false)
            .setCompressionMaxHeight(720.0f)
            .setCompressionMaxWidth(720.0f)
            .setCompressFormat(Bitmap.CompressFormat.JPEG)
            .setCompressionQuality(85)
            .launch { x ->
                x.let { mediaList ->
                    System.out.print("")
                }
            }
    }

    override fun onVideoGallary() {
        if (!showGallaryPermission()) {
            return
        }
        // Video picking allows a single item shown in a two-column grid.
        UwMediaPicker
            .with(this.activity as AppCompatActivity)
            .setGalleryMode(UwMediaPicker.GalleryMode.VideoGallery)
            .setGridColumnCount(2)
            .setMaxSelectableMediaCount(1)
            .setLightStatusBar(true)
            .launch {
                it.let { mediaList ->
                    System.out.print("")
                }
            }
    }

    /**
     * Called by the classifier picker; it stores the choice and shows its name.
     */
    override fun onPicked(classifier: Classifier) {
        this.classifier = classifier
        mainView.findViewById<TextInputEditText>(R.id.classifier_name)
            .setText(classifier.getDataName())
    }

    /**
     * Hides the image and starts the same animation again; onAnimationStart brings the opacity
     * back to 1, so the image blinks between cycles.
     */
    override fun onAnimationEnd(animation: Animation?) {
        var imageSending =requireView().findViewById<View>(R.id.imageSending);
        imageSending.alpha =0.0f
        imageSending.setAnimation(this.anim)
        anim?.setAnimationListener(this)

        anim?.start()
    }
    override fun onAnimationStart(animation: Animation?) {
        var imageSending =requireView().findViewById<View>(R.id.imageSending);
        imageSending.alpha =1.0f
    }

    override fun onProgressChanged(percent: Double) {
        TODO("Not yet implemented")
    }

    override fun onAnimationRepeat(p0: Animation?) {

    }

    /**
     * Argument keys read in onCreate; callers put the request and the optional parent claim under
     * them.
     */
    companion object {
        @JvmStatic
        var EXTRAS_REQUEST = "EXTRAS_REQUEST"
        @JvmStatic
        var EXTRAS_CLAIM = "EXTRAS_CLAIM"

    }

}
