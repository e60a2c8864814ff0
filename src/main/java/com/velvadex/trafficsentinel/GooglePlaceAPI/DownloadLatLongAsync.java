package com.velvadex.trafficsentinel.GooglePlaceAPI;

/**
 * Forward geocoding: SendComplaintActivity takes the coordinates of a looked-up address through
 * OnGeocodeComplete.
 */
public class DownloadLatLongAsync {

    public interface OnGeocodeComplete {
        void onGeocodeComplete(Double latitude, Double longitude);
    }
}
