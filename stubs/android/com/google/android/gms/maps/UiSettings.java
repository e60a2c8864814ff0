/*
 * Stand-in for Google Maps' UiSettings (not served here): the stand-in map takes no gestures, so
 * these settings have no effect.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
