/*
 * Callbacks that report a selected message by its list position and a typing status change for a
 * given user.
 */
package com.branelio.avtar.gurtek.wisenger.interfacess;

import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;

/**************************
 interface for getting message selected
 ***********************************/

public interface MessageSelectedListener {

    void OnMessageSelected(int pos);



    public void onTypingStatusChange(boolean status, UserModel model);

}
