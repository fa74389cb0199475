/*
 * Lets the user choose a point on a Yandex map, turn it into a readable address, and hand both
 * back through OnAddressPicked. onCreate reads the starting point and address from the arguments.
 * onViewCreated centres the camera, wires the buttons and may fetch the device location. Every
 * pick, whether a map tap, the "use my location" button or an address passed in, goes through
 * onMapTap, which reverse-geocodes the point, drops a single placemark and fills the editable
 * address panel. pickedPoint and address are shared between the tap handler, the close button and
 * the apply button.
 */
package pro.rnds.appeal.fragments.map

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PointF
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.isVisible

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.layers.ObjectEvent
import com.yandex.mapkit.location.LocationStatus
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.user_location.UserLocationLayer
import com.yandex.mapkit.user_location.UserLocationObjectListener
import com.yandex.mapkit.user_location.UserLocationView
import com.yandex.runtime.image.ImageProvider

import java.io.IOException
import java.util.Locale

import pro.rnds.appeal.R
import pro.rnds.core.BasicActivity
import pro.rnds.core.BasicFragment

class FR_MapPick: BasicFragment(),
    InputListener,
    UserLocationObjectListener,
    com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
    com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,

    com.yandex.mapkit.location.LocationListener {

    /**
     * Together with USE_IN_BACKGROUND, DESIRED_ACCURACY and COMFORTABLE_ZOOM_LEVEL, this value is
     * not read anywhere in this class.
     */
    private var MINIMAL_TIME = 0L
    private val MINIMAL_DISTANCE = 50.0				//Разница в 50 м
    private var USE_IN_BACKGROUND = false 
    private var DESIRED_ACCURACY = 0.0 
    lateinit var userLocationLayer: UserLocationLayer
    lateinit var mapView: MapView
    /**
     * The current selection. onCreate always sets it, onMapTap replaces it, and the close button
     * resets it to null.
     */
    var pickedPoint: Point? = null
    var address: String? = null
    /**
     * Receives the final address text and coordinates when the apply button is pressed. If it is
     * null, applying only closes the screen.
     */
    var callback: OnAddressPicked? = null
    val COMFORTABLE_ZOOM_LEVEL = 18
    private var fusedLocationClient: FusedLocationProviderClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MapKitFactory.initialize(requireContext())
        val latitude = arguments?.getString(EXTRAS_LAT)?.toDouble() ?: 47.222078
        val longitude = arguments?.getString(EXTRAS_LNG)?.toDouble() ?: 39.720349
        pickedPoint = Point(latitude, longitude )
        activity?.run {
            ActivityCompat.shouldShowRequestPermissionRationale(this
                , Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        arguments?.run {
            if (containsKey(EXTRAS_ADDRESS)) {
                address = getString(EXTRAS_ADDRESS)
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without a parent, so the layout's root layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_map_pick, null)
    }
    override fun onStop() {
        super.onStop()
        // MapKit and the map view must be stopped and started in step with the fragment. mapView
        // is lateinit, so this relies on onViewCreated having run first.
        MapKitFactory.getInstance().onStop()
        mapView.onStop()
    }

    override fun onStart() {
        super.onStart()
        MapKitFactory.getInstance().onStart()
        mapView.onStart()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView = view.findViewById<MapView>(R.id.map)
        val animation = Animation(Animation.Type.SMOOTH, 0.2f)

        pickedPoint?.run {
            mapView.map.move(CameraPosition(this, 14.0f, 0.0f, 0.0f), animation, null)

        }

        // The location providers are checked only to decide whether to show the settings dialog.
        // The last-known-location request runs either way, and a non-null fix is sent through
        // onMapTap exactly like a user tap.
        view.findViewById<View>(R.id.use_my_location).setOnClickListener {
            // Without a location right it is asked for first; the next tap then finds the place.
            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(requireActivity(),
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), BasicActivity.REQUEST_GEOLOCATION_PERMISSION)
                return@setOnClickListener
            }
            val lm: LocationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            var gpsEnabled = false
            var networkEnabled = false
            try {
                // If isProviderEnabled throws, the flag stays false, so that provider counts as
                // disabled.
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (ex: Exception) {}

            try {
                networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (ex: Exception) {}

            if (!gpsEnabled && !networkEnabled) {
                AlertDialog.Builder(context)
                    .setMessage("Сервис геолокации отключен, для определения вашего местоположения необходимо его работа, вы можете его включить в настройках")
                    .setPositiveButton("Перейти в настройки") { _, _ ->
                        requireActivity().startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                    .show()
            }

            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                location?.run {
                    onMapTap(mapView.map, Point(latitude, longitude))
                }
            }
        }

        // Пытаюсь получить текущюю локаци
        if (pickedPoint == null && activity != null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }


            // Both settings-check completion and the separate lastLocation request below can move
            // the camera, to zoom 15 and 14 respectively. Whichever success callback runs last
            // decides the final view. The completion listener fires whether the settings check
            // succeeded or failed.
            LocationRequest.create()?.run {
                interval = 10000
                fastestInterval = 5000
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                val builder = LocationSettingsRequest.Builder().addLocationRequest(this)

                val client = LocationServices.getSettingsClient(activity!!)
                val task = client.checkLocationSettings(builder.build())
                task.addOnCompleteListener { task ->
                    fusedLocationClient?.lastLocation?.run {
                        addOnSuccessListener {
                                location: Location? -> location?.run {
                            pickedPoint = Point(location.latitude, location.longitude)
                            mapView.map.move(CameraPosition(pickedPoint!!, 15.0f, 0.0f, 0.0f), animation, null)
                        }
                        }
                    }
                }
            }

            fusedLocationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
                location?.run {
                    pickedPoint = Point(location.latitude, location.longitude)
                    mapView.map.move(CameraPosition(pickedPoint!!, 14.0f, 0.0f, 0.0f), animation, null)
                }
            }
        }

        // Registering this fragment as the input listener is what routes map taps into onMapTap.
        mapView.map.addInputListener(this)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // Shows the device position with a heading arrow. The object-listener callbacks below are
        // empty, so the default user-location icon is used.
        userLocationLayer = MapKitFactory.getInstance().createUserLocationLayer(mapView.mapWindow)
        userLocationLayer.setVisible(true)
        userLocationLayer.setHeadingEnabled(true)
        userLocationLayer.setObjectListener(this)
        // Resets the selection completely: hides the panel, clears both the point and the address,
        // hides the keyboard and removes the placemark.
        view.findViewById<View>(R.id.close).setOnClickListener {
            view.findViewById<View>(R.id.pickedAddressView).isVisible = false
            pickedPoint = null
            address = null
            val imm =  context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            mapView.map.mapObjects.clear()
        }
        view.findViewById<View>(R.id.applyAddress).setOnClickListener {
            view.findViewById<View>(R.id.pickedAddressView).isVisible = false
            activity?.onBackPressed()
            callback?.run {
                // The edited text wins over the geocoded address, and an empty string is the last
                // fallback. The coordinates are sent as strings, matching how EXTRAS_LAT and
                // EXTRAS_LNG are read.
                val text = view.findViewById<EditText>(R.id.pickedAddressEdit)?.text?.toString() ?: address ?: ""
                onPicked(text, pickedPoint!!.latitude.toString(), pickedPoint!!.longitude.toString()) }

        }
        // When an address was passed in, the initial point is run through onMapTap so the
        // placemark and panel appear at once. The geocoded result then replaces the passed address
        // in the edit field.
        address?.run { onMapTap(mapView.map, pickedPoint!!) }
    }

    /**
     * Argument keys. Latitude and longitude must be stored as strings, because onCreate reads them
     * with getString.
     */
    companion object {
        @JvmStatic
        val EXTRAS_LAT = "EXTRAS_LAT"
        @JvmStatic
        val EXTRAS_LNG = "EXTRAS_LNG"
        @JvmStatic
        val EXTRAS_ADDRESS = "EXTRAS_ADDRESS"
    }

    override fun onMapTap(map: Map, point: Point)  {
        pickedPoint = null
        address = null
        // Clearing all map objects first keeps at most one placemark on the map.
        mapView.map.mapObjects.clear()
        pickedPoint = point
        val animation = Animation(Animation.Type.SMOOTH, 0.8f)
        val zoom = mapView.map.cameraPosition.zoom
        // Zoom in only when the camera is too far out
        val targetZoom = if (zoom < 14.0f) 16.0f else zoom
        mapView.map.move(CameraPosition(Point(point.latitude,  point.longitude), targetZoom, 0.0f, 0.0f), animation, null)
        var geocoder = Geocoder(requireContext(), Locale.getDefault())
        // The Geocoder call is synchronous and may go to the network, so it is asked on a worker
        // thread for at most one result, and the answer is drawn on the main thread.
        Thread { val fromLocation = try { geocoder.getFromLocation(point.latitude, point.longitude,1) } catch (e: IOException) { null }
        mapView.post {
            // Only the latest tap's answer is drawn, and only while the screen is shown.
            if (pickedPoint !== point || view == null) return@post
            // An empty or null result hides the panel, so no earlier address stands for this
            // point; the camera has already moved.
            if (fromLocation.isNullOrEmpty()) {
                requireView().findViewById<View>(R.id.pickedAddressView).isVisible = false
                return@post
            }
            val region = fromLocation[0].locality
            val thoroughfare = fromLocation[0].thoroughfare
            val num = fromLocation[0].featureName
            // The full first address line is kept only when the locality is null and the
            // thoroughfare is also null. Otherwise one of the branches below rebuilds it.
            address =  fromLocation[0].getAddressLine(0)
            if (region == null) {
                if (thoroughfare != null) { address = thoroughfare + " "+ num }
            }
            else if (region.toLowerCase()=="Ростов-на-Дону".toLowerCase()) {

                if (thoroughfare == null) {
                    address = num.toString()
                } else {
                    address = thoroughfare + " "+ num
                    if (thoroughfare == num) {
                        address = thoroughfare
                    }
                }
            }
            else  {
                // For any other locality, the town is prefixed. A null part is printed as "null"
                // here, so with thoroughfare null and featureName "5" the result is "Town, null
                // 5", which the replace below turns into "Town,  5".
                address = "$region, $thoroughfare $num"
            }
            address = address.toString().replace("null", "")
            val style = IconStyle().apply {
                // The anchor puts the bottom centre of the icon on the point, so the pin's tip
                // marks the location.
                anchor = PointF(0.5f, 1.0f)
            }
            mapView.map.mapObjects.addPlacemark(Point(point.latitude,   point.longitude),
                ImageProvider.fromResource(context, R.drawable.ic_map_pick), style)
            requireView().findViewById<View>(R.id.pickedAddressView).isVisible = true
            // An empty click listener makes the panel clickable, so touches on it are consumed
            // instead of reaching the map underneath.
            requireView().findViewById<View>(R.id.pickedAddressView).setOnClickListener {  }
            requireView().findViewById<EditText>(R.id.pickedAddressEdit).setText(address)
        } }.start()
        mapView.isVisible = true
    }
    /**
     * The remaining overrides exist only to satisfy the listener interfaces and do nothing.
     */
    override fun onMapLongTap(map: Map, point: Point) {

    }
    override fun onLocationUpdated(location: com.yandex.mapkit.location.Location) {

    }

    override fun onLocationStatusUpdated(status: LocationStatus) {

    }
    override fun onConnectionSuspended(p0: Int) {

    }

    override fun onObjectAdded(userLocationView: UserLocationView) {

    }
    override fun onObjectRemoved(p0: UserLocationView) {

    }
    override fun onConnected(p0: Bundle?) {
    }
    override fun onObjectUpdated(p0: UserLocationView, p1: ObjectEvent) {

    }
    override fun onConnectionFailed(p0: com.google.android.gms.common.ConnectionResult) {

    }
}
