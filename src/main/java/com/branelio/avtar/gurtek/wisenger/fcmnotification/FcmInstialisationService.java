/*
 * Saves each refreshed FCM token to FcmPref, then registerTokenOnServer writes it to the database
 * under the signed-in user's detail children, with FireBaseChilds.FCMTOKEN appended as the last
 * child name. registerTokenOnServer is static, so it can be called without a service instance.
 * When no user is signed in it writes nothing, and the token is kept only in FcmPref.
 */
package com.branelio.avtar.gurtek.wisenger.fcmnotification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;

import java.util.ArrayList;

public class FcmInstialisationService extends FirebaseInstanceIdService {

    /**
     * Holds the token read by the latest onTokenRefresh call on this instance.
     */
    private String fcmToken;
    private static String SENDER_ID = "YOUR_FCM_SENDER_ID";


    @Override
    public void onTokenRefresh() {
        //storing Fcm prfernces
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        // The token is saved locally before the server write, so it is stored even when no user is
        // signed in.
        FcmPref.getInstance(this).saveFcmID(fcmToken);
        registerTokenOnServer(fcmToken);
    }


    public static void registerTokenOnServer(String fcmToken) {
        if (FireBaseAuthUtils.getInstance().getCurrentuser() != null) {
         ArrayList<String> childs=ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
            // Appends the token child after the user-detail children, so the value is set on that
            // child.
            childs.add(FireBaseChilds.FCMTOKEN);
            FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs,fcmToken,null);

        }
    }

}
