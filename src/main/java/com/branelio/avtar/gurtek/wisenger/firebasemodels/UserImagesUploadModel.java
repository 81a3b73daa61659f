package com.branelio.avtar.gurtek.wisenger.firebasemodels;

/**
 * A picture a user uploaded, shown by its URL.
 */
public class UserImagesUploadModel {
    private String photoUrl;

    public UserImagesUploadModel() {

    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
