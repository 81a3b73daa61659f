/*
 * Handles two kinds of sends for a newly created room. sendNotificationtoNearBy gets a location
 * and runs a geo query around it to collect other users' ids. Once the query is ready, two chains
 * walk that id list from index 0. One reads each user's token in turn and then queues a single
 * external request for all of them. The other pushes the in-app entry to each user and raises
 * their count. sendNotification(userId, model) handles a single chat recipient the same external
 * way.
 */
package com.branelio.avtar.gurtek.wisenger.presenter;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ChatModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ExternalNotification;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.GeoFireUtils;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;

import java.util.ArrayList;

/**
 * Writes push-notification requests to the external notification queue and in-app notifications
 * for users near the current one. The userIds and fcmTokens lists and the in-app request are
 * replaced at the start of each nearby send.
 */
public class ExternalNotificationSendPresenter  {

    private ArrayList<String> userIds;
    private ArrayList<String> fcmTokens;
    private NotificaitonReqModel notificaitonReqModel;
    /**
     * push() only makes the new queue key. That key becomes the request's uid, and the private
     * overload stores the request under it, so the node name and the record's id match.
     */
    public void sendNotification(ArrayList<String> fcm, Object data)
    {
        DatabaseReference ref= FirebaseDatabase.getInstance().getReference(FireBaseChilds.EXTERNAL_NOTIFICATION_QUEUE).push();
        ExternalNotification externalNotification=new ExternalNotification(ref.getKey(),fcm,data);
        sendNotification(externalNotification);
    }
    private void sendNotification(ExternalNotification notification)
    {
        FirebaseDatabase.getInstance().getReference(FireBaseChilds.EXTERNAL_NOTIFICATION_QUEUE).child(notification.getUid()).setValue(notification);
    }
    public void sendNotificationtoNearBy(final Activity activity, final RoomCreationModel roommodel) {
        final DatabaseReference ref= FirebaseDatabase.getInstance().getReference(FireBaseChilds.NEARBYPLACE+"/"+ SignUpActivity.INFOUSER);
        // A location LocationHelper already holds is used at once. Otherwise the send waits for
        // the next location update and then removes the listener.
        Location location= LocationHelper.getInstance(activity).getlatLng();
        if(location!=null)
        {
            sendNotificationn(ref,location,roommodel);
        }
        else {
            LocationHelper.getInstance(activity).observeLocation(new LocationHelper.LocationReciveListener() {
                @Override
                public void onLocationRecive(Location location) {
                    sendNotificationn(ref, location, roommodel);
                    LocationHelper.getInstance(activity).removeListner();
                }
            });
        }
    }

    private void sendNotificationn(DatabaseReference ref, Location location,final RoomCreationModel roommodel) {
        userIds = new ArrayList<>();
        fcmTokens = new ArrayList<>();
        notificaitonReqModel = null;
        Log.e(getClass().getSimpleName(), "sending notificaiton");
        // Searches the nearby-place entries under ref within a radius argument of 0.1 around the
        // location.
        GeoFireUtils.getInstance().getDataWithLocation(ref, location, 0.1, new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation geoLocation) {
                // The current user is left out of the list, so a room creator who is alone in the
                // area triggers no sends.
                if (!key.equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                    userIds.add(key);
                }
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation geoLocation) {

            }

            @Override
            public void onGeoQueryReady() {
                // Both chains start from index 0 and run side by side over the same id list.
                // Nothing is sent when no other user was found.
                if (userIds.size() > 0) {
                    getFcmTokenAndSendNotification(0, roommodel);
                    sendInAppNotification(0,roommodel);
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError databaseError) {

            }
        });
    }

    private void sendInAppNotification(final int index, final RoomCreationModel roommodel) {
        // Each call starts the push for one user and then recurses without waiting for it, so the
        // pushes start one after another. With ids [a, b], index 0 pushes for a, index 1 for b,
        // and index 2 stops. The request model built on the first call is sent to every user.
        if(index<userIds.size()) {
            if(notificaitonReqModel==null)
                notificaitonReqModel=new NotificaitonReqModel("", "Room_creation", roommodel);
            FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getNotificationQueueChilds(userIds.get(index)), notificaitonReqModel, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                @Override
                public void OnCallComplete(Exception error) {
                    // The unread count goes up only for users whose push succeeded.
                    if (error == null) {
                        increaseNotificationCount(userIds.get(index));

                    }

                }
            });

            sendInAppNotification(index + 1, roommodel);

        }
    }



    private void increaseNotificationCount(String userId) {
        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(userId,true);
    }

    private void getFcmTokenAndSendNotification(final int position,final RoomCreationModel roommodel) {
        // Tokens are read one at a time, each read's callback starting the next, so fcmTokens
        // keeps the order of userIds. A cancelled read stops the chain and nothing is queued.
        if (position<userIds.size()) {
            final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("/" + FireBaseChilds.USER_REFERENCE + "/" + userIds.get(position) + "/" + FireBaseChilds.FCMTOKEN);
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    fcmTokens.add(dataSnapshot.getValue(String.class));
                    getFcmTokenAndSendNotification(position + 1,roommodel);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        else
        {
            // Reached only once every position has been read, so one queued request carries all
            // the collected tokens.
            Log.e(getClass().getSimpleName(),"tokenAdded"+fcmTokens.size());
            // The room model is stored as the notification's data payload.
            sendNotification(fcmTokens,roommodel);
        }
    }

    public void sendNotification(String userId,final ChatModel model) {
        // Reads the recipient's stored token once, then queues a request holding just that token
        // with the chat model as its payload.
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("/" + FireBaseChilds.USER_REFERENCE + "/" + userId + "/" + FireBaseChilds.FCMTOKEN);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<String> list=new ArrayList<>();
                list.add(dataSnapshot.getValue(String.class));
                sendNotification(list,model);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
