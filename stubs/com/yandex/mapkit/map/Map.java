// Stand-in for Yandex MapKit (not served by the registries here): a map's state (camera,
// placemarks, gesture flags, tap listeners), drawn and tapped through its MapView. Java, so that
// callers can use both the property form and the getter/setter form.
package com.yandex.mapkit.map;

import android.view.View;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class Map {
    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    private final View view;
    private final MapObjectCollection mapObjects;
    private final List<InputListener> inputListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new Point(0.0, 0.0), 0f, 0f, 0f);
    // The stand-in has no scroll, zoom, tilt or rotate gestures; the flags are kept as set.
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;

    public Map(View view) {
        this.view = view;
        this.mapObjects = new MapObjectCollection(view);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The camera jumps at once; the callback, if any, is told the move finished. */
    public void move(CameraPosition position, Animation animation, CameraCallback cameraCallback) {
        cameraPosition = position;
        view.invalidate();
        if (cameraCallback != null) cameraCallback.onMoveFinished(true);
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    public void addInputListener(InputListener inputListener) {
        inputListeners.add(inputListener);
    }

    /** Called by MapView for a tap at the given point. */
    public void tap(Point point) {
        for (InputListener listener : new ArrayList<>(inputListeners)) listener.onMapTap(this, point);
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {}

    public void setRotateGesturesEnabled(boolean enabled) {}
}
