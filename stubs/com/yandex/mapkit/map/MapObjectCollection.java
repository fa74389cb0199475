// Stand-in for Yandex MapKit (not served by the registries here): the placemarks on a map. Each
// placemark is kept as its point; MapView draws it as a dot.
package com.yandex.mapkit.map;

import android.view.View;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapObjectCollection {
    private final View view;
    private final List<Point> placemarks = new ArrayList<>();

    MapObjectCollection(View view) {
        this.view = view;
    }

    public void addPlacemark(Point point, ImageProvider image, IconStyle style) {
        placemarks.add(point);
        view.invalidate();
    }

    public void clear() {
        placemarks.clear();
        view.invalidate();
    }

    /** The placemarks' points, for drawing. */
    public List<Point> getPlacemarks() {
        return Collections.unmodifiableList(placemarks);
    }
}
