/*
 * Queues a notification request for another user and then increments that user's notification
 * counter. The first call loads the signed-in user's details and caches them as a UserModel in the
 * singleton, and later calls reuse that cache. The request goes through pushData to the target
 * user's notification queue. The counter is incremented in the push's completion callback.
 */
package com.branelio.avtar.gurtek.wisenger.utils;

import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;

public class NotificationSendUtils {
    private static NotificationSendUtils mInstance;
    /**
     * Cached sender model. Once loaded it stays set for the singleton's lifetime, so later profile
     * changes are not picked up.
     */
    private UserModel userModel;

    public static NotificationSendUtils getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationSendUtils();
        }
        return mInstance;
    }

    public void sendNotificationMessagetoSender(final String userId, final String type, final RoomJoinModel room) {
        if (userModel == null) {
            // Needs a signed-in user. The send waits for the asynchronous profile read to finish.
            FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()),
                    new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                        @Override
                        public void OnDataRecive(UserDetail userDetail) {
                            userModel = Utils.detailToUserModel(userDetail);
                            sendNotification(userId, userModel, type, room);
                        }
                    });
        } else {
            sendNotification(userId, userModel, type, room);
        }
    }

    private void sendNotification(final String userId, UserModel userModel, String type, final RoomJoinModel room) {
        // The request carries an empty first field, the fixed kind "Room_deleted" and the room.
        // The type argument is not stored in it.
        NotificaitonReqModel model = new NotificaitonReqModel("", "Room_deleted", userModel, room);

        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getNotificationQueueChilds(userId), model, true,
                new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        increarenotificationCount(userId);
                    }
                });

    }

    private void increarenotificationCount(String uid) {
        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(uid, true);
    }

}
