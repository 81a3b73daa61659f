package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import java.util.ArrayList;

/**
 * A push request queued at externalnotificaiton/uid for a server-side sender: the recipients' FCM
 * tokens and the payload (a ChatModel, RoomCreationModel, ...). uid is also the node's key.
 */
public class ExternalNotification {
    private String uid;
    private ArrayList<String> fcm;
    private Object data;

    public ExternalNotification() {

    }

    public ExternalNotification(String uid, ArrayList<String> fcm, Object data) {
        this.uid = uid;
        this.fcm = fcm;
        this.data = data;
    }

    public String getUid() {
        return uid;
    }

    public ArrayList<String> getFcm() {
        return fcm;
    }

    public Object getData() {
        return data;
    }
}
