// Stand-in for the Google Maps SDK (a renderer that cannot run here): a marker on the map. The map
// that made it is told of every change, so it can place, redraw or drop the marker's view.
package com.google.android.gms.maps.model;

public final class Marker {
    public interface Host {
        void markerChanged(Marker marker);

        void markerRemoved(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private final float zIndex;
    private Object tag;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.markerChanged(this);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        host.markerRemoved(this);
    }
}
