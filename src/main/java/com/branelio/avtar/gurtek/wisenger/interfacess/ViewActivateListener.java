package com.branelio.avtar.gurtek.wisenger.interfacess;

/**************************
 Interface for activate shared items
 ***********************************/

public interface ViewActivateListener {

    /**
     * pos is the list position of the item to activate.
     */
    void viewActivated(int pos);
}
