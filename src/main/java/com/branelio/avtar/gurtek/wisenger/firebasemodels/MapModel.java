package com.branelio.avtar.gurtek.wisenger.firebasemodels;

/**
 * A location shared in a chat message, as decimal degree strings.
 */
public class MapModel {
    private String latitude;
    private String longitude;

    public MapModel() {

    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
