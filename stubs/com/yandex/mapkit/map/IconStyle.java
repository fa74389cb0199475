// Stand-in for Yandex MapKit (not served by the registries here): a placemark icon's style, of
// which the callers set only the anchor. Java, so that both `anchor = ...` and setAnchor(...) work.
package com.yandex.mapkit.map;

import android.graphics.PointF;

public class IconStyle {
    private PointF anchor = new PointF(0.5f, 0.5f);

    public PointF getAnchor() {
        return anchor;
    }

    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }
}
