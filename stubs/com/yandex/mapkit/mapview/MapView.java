// Stand-in for Yandex MapKit (not served by the registries here): a plain map view. It draws a
// plain background with a dot per placemark, placed by its offset from the camera target at a fixed
// degrees-per-pixel scale derived from the zoom, and turns a tap into onMapTap for the map's input
// listeners, at the point under the tap (same scale). Java, so that callers can use both `map` and
// getMap().
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapWindow;

public class MapView extends View {
    private final Map map = new Map(this);
    private final MapWindow mapWindow = new MapWindow();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Where the last touch ended; NaN until then, and a click without a touch is at the centre. */
    private float tapX = Float.NaN;
    private float tapY = Float.NaN;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
        dotPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
    }

    public Map getMap() {
        return map;
    }

    public MapWindow getMapWindow() {
        return mapWindow;
    }

    public void onStart() {}

    public void onStop() {}

    /** Web-map scale: 256 pixels span the whole 360 degrees at zoom 0, halving per zoom step. */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2.0, map.getCameraPosition().getZoom()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Point target = map.getCameraPosition().getTarget();
        double scale = degreesPerPixel();
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Point p : map.getMapObjects().getPlacemarks()) {
            float x = (float) (getWidth() / 2.0 + (p.getLongitude() - target.getLongitude()) / scale);
            float y = (float) (getHeight() / 2.0 - (p.getLatitude() - target.getLatitude()) / scale);
            canvas.drawCircle(x, y, radius, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tapX = event.getX();
            tapY = event.getY();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        float x = Float.isNaN(tapX) ? getWidth() / 2f : tapX;
        float y = Float.isNaN(tapY) ? getHeight() / 2f : tapY;
        tapX = Float.NaN;
        tapY = Float.NaN;
        Point target = map.getCameraPosition().getTarget();
        double scale = degreesPerPixel();
        map.tap(new Point(target.getLatitude() - (y - getHeight() / 2.0) * scale,
                target.getLongitude() + (x - getWidth() / 2.0) * scale));
        return true;
    }
}
