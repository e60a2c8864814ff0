/*
 * Stand-in for Google Maps' CameraUpdate (not served here): the stand-in map draws nothing, so a
 * camera move carries nothing.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
}
