package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * Stand-in for Play services' GoogleMap, which needs the maps service: a plain panel that shows the
 * camera target and the markers as text, and snapshots that panel.
 */
public class GoogleMap {
    private final TextView panel;
    private String camera = "";
    private final StringBuilder markers = new StringBuilder();

    GoogleMap(TextView panel) {
        this.panel = panel;
    }

    public void moveCamera(CameraUpdateFactory.CameraUpdate update) {
        camera = String.format(Locale.US, "%.5f, %.5f (zoom %.0f)", update.target.latitude, update.target.longitude, update.zoom);
        show();
    }

    /**
     * Returns nothing, where Play services returns a Marker; only the title is shown, not the
     * position.
     */
    public void addMarker(MarkerOptions options) {
        markers.append('\n').append("\u25CF ").append(options.getTitle());
        show();
    }

    /**
     * Calls back at once on the caller's thread; Play services delivers the snapshot later.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, panel.getWidth()), Math.max(1, panel.getHeight()), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    private void show() {
        panel.setText(camera + markers);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
