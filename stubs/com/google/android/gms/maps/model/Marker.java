/* Stand-in for the Google Maps Android SDK (play-services-maps), which the local driving track
 * screen draws its path and markers on. It keeps what is drawn and renders no map tiles. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final List<Marker> owner;
    private Object tag;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.position;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.remove(this);
    }
}
