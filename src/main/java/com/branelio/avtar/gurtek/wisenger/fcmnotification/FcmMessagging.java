/*
 * Turns incoming FCM data messages into system notifications while the app is not in the
 * foreground. In the background, onMessageReceived calls readQueuedData, which reads the queued
 * entry named by the message's "uid" once from the database. Its callback fills either chatModel
 * or roomCreationMode and then calls sendNotification. sendNotification builds a PendingIntent to
 * the chat screen or the room screen and posts the notification. notiId lasts for the life of the
 * service instance and maps each sender or room id to its list position. That position is used as
 * both the request code and the notification id, so later messages from the same sender replace
 * that sender's earlier notification.
 */
package com.branelio.avtar.gurtek.wisenger.fcmnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.FriendsMessagesActivity;
import com.branelio.avtar.gurtek.wisenger.activities.NotificationActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters.FriendsListAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ChatModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;

import java.util.ArrayList;
import java.util.Map;

public class FcmMessagging extends FirebaseMessagingService {


    private static final String TAG = "FCMCallbackService";
    /**
     * chatModel and roomCreationMode are overwritten by each database callback, and
     * sendNotification reads them right after. At most one of the two is non-null at a time.
     */
    private ChatModel chatModel;
    private RoomCreationModel roomCreationMode;
    /**
     * Ids of senders and rooms seen so far. An id's position in this list is its notification id
     * and its PendingIntent request code.
     */
    private ArrayList<String> notiId=new ArrayList<>();



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From:" + remoteMessage.getFrom());
        if (FcmPref.getInstance(this).isForeGround()) {
            // The open screens follow the database themselves, so nothing is shown.

        } else  {
            readQueuedData(remoteMessage.getData());
        }
        // When notiId is empty, one entry is added first so that the first real sender or room id
        // lands at index 1, not 0. The queued data is read later, on the main looper.
        if(notiId.size()==0)
            notiId.add("d");

    }

    /**
     * The message's data names ("uid") the external notification queue entry it was sent for; its
     * "data" is the ChatModel of a message, or the RoomCreationModel of a room made nearby.
     */
    private void readQueuedData(final Map<String, String> data) {
        // Builds the child names of the queued notification entry for this uid and appends "data",
        // so only that sub-node is fetched.
        ArrayList<String> childs = ChildsListRef.getExternalNotificationChilds(data.get("uid"));
        childs.add("data");
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot dataSnapshot) {
                // A snapshot with a "roomId" child is read as a room, and anything else is mapped
                // to ChatModel. A missing snapshot therefore leaves both fields null.
                boolean isRoom = dataSnapshot.hasChild("roomId");
                chatModel = isRoom ? null : dataSnapshot.getValue(ChatModel.class);
                roomCreationMode = isRoom ? dataSnapshot.getValue(RoomCreationModel.class) : null;
                // The raw data map is passed on only so that it can be logged when neither model
                // was read.
                sendNotification(data);
            }
        });
    }

    /**
     * Picks the title, text, icon id and target screen from whichever model the last read filled,
     * then posts one notification keyed by that id's position in notiId.
     */
    private void sendNotification(Map<String, String> data) {
        String message = "", sender = "", senderProfile = "";
        String id = "";
        PendingIntent pendingIntent = null;
        if (chatModel != null) {
            message = getPreviewText(chatModel);
            sender = chatModel.getUserModel().getSenderName();
            id = chatModel.getUserModel().getSenderId();
            senderProfile = chatModel.getUserModel().getSenderProfile();
            // Each sender id is added only once, so every later message from that sender gets the
            // same index. With the first-slot entry in place, the first sender gets index 1.
            if (!notiId.contains(chatModel.getUserModel().getSenderId()))
                notiId.add(chatModel.getUserModel().getSenderId());

            // The message's friend model gets the message's UserModel set on it before it is sent
            // as the "values" extra.
            FriendAddingModel friendAddingModel = chatModel.friendAddingModel;
            friendAddingModel.setModel(chatModel.getUserModel());
            //creating an intent for the notification
            Intent intent = new Intent(this, FriendsMessagesActivity.class);
            intent.putExtra("values", friendAddingModel);
            intent.putExtra("type", FriendsListAdapter.FriendType.UNFRIENDS);
            // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses an
            // existing FriendsMessagesActivity by clearing the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT with a per-sender request code means a newer message from the
            // same sender updates that sender's PendingIntent extras and leaves other senders'
            // intents as they are.
            pendingIntent = PendingIntent.getActivity(this, notiId.indexOf(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        } else if (roomCreationMode != null) {
            sender = roomCreationMode.getName();
            message = "New Room Created Near You";
            // Room ids are appended even if already present. indexOf returns the first position,
            // so a repeated room keeps its first index while the list still grows.
            notiId.add(roomCreationMode.getRoomId());
            id = roomCreationMode.getRoomId();
            senderProfile = roomCreationMode.getRoomAvatar();

            // Opens NotificationActivity with no extras.
            Intent intent = new Intent(this, NotificationActivity.class);
            pendingIntent = PendingIntent.getActivity(this, notiId.indexOf(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Neither model was read, so pendingIntent stays null and the block below posts
            // nothing.
            Log.e(TAG, "data not recived" + data);

        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        //if intent is returend set otherwise do nothing
        if (pendingIntent != null) {
            // setDefaults replaces the earlier value, so the builder keeps lights and sound.
            // Auto-cancel removes the notification once it is tapped.
            builder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(sender)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .setContentText(message);


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifying again with an id that is already showing replaces that notification, so
            // each sender or room keeps one notification.
            notificationManager.notify(notiId.indexOf(id), builder.build());
        }


    }


    /**
     * Takes the first content present, in this order: location, image file, YouTube URL, app link,
     * contact. Only a plain text message is URI-decoded, e.g. "Hi%20there" becomes "Hi there".
     */
    private String getPreviewText(ChatModel chatModel) {
        String message = "";
        if (chatModel.getMapModel() != null)
            message = "Location";
        else if (chatModel.getFile() != null)
            message = "Image";
        else if (chatModel.getYouTubeModel() != null)
            message = chatModel.getYouTubeModel().getVideoUrl();
        else if (chatModel.getOtherTextDataModel() != null)
            message = chatModel.getOtherTextDataModel().getLink();
        else if (chatModel.getContactModel() != null)
            message = "contact";
        else
            message = Uri.decode(chatModel.getMessage());
        return message;
    }


}
