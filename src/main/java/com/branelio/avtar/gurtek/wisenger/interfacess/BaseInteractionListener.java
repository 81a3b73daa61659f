package com.branelio.avtar.gurtek.wisenger.interfacess;

/******************************
 Base Interaction listener
 This is activity specific
 used to comunicate with activity
 **************************************/

public interface BaseInteractionListener {

   void toSignInFragment();
    ImageLoader getImageLoader();
}
