package com.branelio.avtar.gurtek.wisenger.firebasemodels;

/**
 * The presence record read from OnlineStatus/uid/online. online stays null when not stored.
 */
public class OnLineOfflineModel {
    private Boolean online;

    public OnLineOfflineModel() {

    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }
}
