/*
 * Declares the image-loading calls that BaseInteractionListener.getImageLoader returns. The
 * overloads take an ImageView plus an optional source (a URL or a drawable id), a placeholder, an
 * Activity or Fragment, a full-size flag, or a width and height.
 */
package com.branelio.avtar.gurtek.wisenger.interfacess;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

public interface ImageLoader {

   void loadImage(ImageView imageView);
   void loadImage(ImageView imageView, String url, @DrawableRes int placeHolder);
   void loadImage(ImageView imageView, String url, Activity activity);
   void loadImage(ImageView imageView, String url, Fragment fragment);
   /**
    * Boxed Boolean, unlike the String overload, so a null fullsize compiles here.
    */
   void loadImage(ImageView imageView, int drawable, Boolean fullsize);
    void loadImage(ImageView imageView, String url, boolean fullsize);
    void loadImage(ImageView imageView, int drawable, int width, int height);


}
