/*
 * A bean holding a single image string with a getter and a setter.
 */
package com.branelio.avtar.gurtek.wisenger.models;

public class Thumbnail{

    String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
