/*
 * Stand-in for Google Maps' Marker (not served here); the app only declares a field of it.
 */
package com.google.android.gms.maps.model;

public final class Marker {
}
