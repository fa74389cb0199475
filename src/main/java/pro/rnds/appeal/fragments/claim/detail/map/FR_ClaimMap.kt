/*
 * Shows a fixed, non-interactive Yandex map centred on a claim's coordinates, with a pin
 * placemark. The claim arrives as a serializable CoordinateProvider in the fragment arguments and
 * is read in onCreate. It is drawn once the map view exists in onViewCreated, and onStart and
 * onStop forward lifecycle events to MapKit and the view.
 */
package pro.rnds.appeal.fragments.claim.detail.map

import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider
import pro.rnds.appeal.R
import pro.rnds.core.BasicFragment
import pro.rnds.core.CoordinateProvider

class FR_ClaimMap : BasicFragment() {
    companion object {
        @JvmStatic
        val EXTRAS_CLAIM = "EXTRAS_CLAIM_BUNDLE"
    }

    var claim: CoordinateProvider? = null
    /**
     * Assigned in onViewCreated, which the fragment lifecycle runs before onStart and onStop use
     * it.
     */
    lateinit var mapView:MapView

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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the argument is missing, in which case updateMap draws nothing.
        claim = arguments?.getSerializable(EXTRAS_CLAIM) as CoordinateProvider?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frame_map, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        super.onViewCreated(view, savedInstanceState)
        // The root of frame_map must itself be a MapView; any other root throws here.
        mapView = (view as? MapView)!!
        // All gestures are off, so the map stays on the claim's location.
        mapView.map.setTiltGesturesEnabled(false)
        mapView.map.setRotateGesturesEnabled(false)
        mapView.map.setScrollGesturesEnabled(false)
        mapView.map.setZoomGesturesEnabled(false)
        updateMap()
    }
    fun updateMap(){
        // Zero duration makes the camera jump straight to the point.
        val cameraAnimation= Animation(Animation.Type.SMOOTH,0f)
        // Zoom 15, with azimuth and tilt both 0, gives a north-up, flat view.
        claim?.let { claim->
            mapView.map?.move(CameraPosition(Point(claim.lat, claim.lng), 15f, 0.0f, 0.0f),
                    cameraAnimation,
                    null)
            val iconStyle= IconStyle()
            // Anchor (0.5, 1.0) is the icon's bottom centre, so the tip of the pin sits on the
            // coordinates.
            iconStyle.setAnchor(PointF(0.5f,1.0f))
            mapView.map?.getMapObjects()?.addPlacemark(Point(claim.lat,claim.lng),
                    ImageProvider.fromResource(context, R.drawable.ic_map_pick),iconStyle);
        }

    }
}
