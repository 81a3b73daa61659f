package com.branelio.avtar.gurtek.wisenger.interfacess;

import android.support.annotation.DrawableRes;

/*Interactiom listener for floating button*/
public interface FloatingButtonChanging {
    /**
     * icon is a drawable resource id; change is boxed, so null compiles.
     */
    void changeView(@DrawableRes int icon, Boolean change);
}
