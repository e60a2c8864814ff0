package com.velvadex.trafficsentinel.map;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map that activity_send_complaint holds.
 */
public class TouchableMapFragment extends SupportMapFragment {
}
