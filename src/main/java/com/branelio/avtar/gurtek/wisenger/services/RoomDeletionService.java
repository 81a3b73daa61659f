package com.branelio.avtar.gurtek.wisenger.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.NotificationType;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.NotificationSendUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Deletes a room for its admin: Room/roomId (with its members), roomChats/roomId, the GeoFire entry
 * nearby/Room/roomId and every member's userJoinedRooms/uid/roomId, in one multi-path update. The
 * other members then get a Room_deleted notification. The receiver always gets a result
 * (Activity.RESULT_OK or RESULT_CANCELED), since the caller's progress dialog waits for it.
 */
public class RoomDeletionService extends IntentService {

    private static final String TAG = RoomDeletionService.class.getSimpleName();
    private static final String RECEIVER = "receiver";
    private static final String ROOM = "room";

    public RoomDeletionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final ResultReceiver receiver = intent != null ? intent.getParcelableExtra(RECEIVER) : null;
        final RoomJoinModel room = intent != null ? intent.getParcelableExtra(ROOM) : null;
        if (room == null || room.getRoomId() == null) {
            sendResult(receiver, Activity.RESULT_CANCELED, startId);
            return START_NOT_STICKY;
        }
        final String roomId = room.getRoomId();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child(FireBaseChilds.ROOM).child(roomId).child(FireBaseChilds.ROOM_MEMBERS)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            deleteRoom(room, dataSnapshot, receiver, startId);
                        } catch (Exception e) {
                            L.e(TAG, "room deletion failed: " + e);
                            sendResult(receiver, Activity.RESULT_CANCELED, startId);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        sendResult(receiver, Activity.RESULT_CANCELED, startId);
                    }
                });
        return START_NOT_STICKY;
    }

    /**
     * Members are keyed by uid under Room/roomId/RoomMates; the admin is included even without a
     * member row.
     */
    private void deleteRoom(final RoomJoinModel room, DataSnapshot members, final ResultReceiver receiver, final int startId) {
        final String roomId = room.getRoomId();
        final ArrayList<String> memberIds = new ArrayList<>();
        for (DataSnapshot member : members.getChildren()) {
            memberIds.add(member.getKey());
        }
        if (room.getAdminId() != null && !memberIds.contains(room.getAdminId())) {
            memberIds.add(room.getAdminId());
        }
        Map<String, Object> updates = new HashMap<>();
        updates.put("/" + FireBaseChilds.ROOM + "/" + roomId, null);
        updates.put("/" + FireBaseChilds.ROOM_CHAT + "/" + roomId, null);
        updates.put("/" + FireBaseChilds.NEARBYPLACE + "/" + FireBaseChilds.ROOM + "/" + roomId, null);
        for (String uid : memberIds) {
            updates.put("/" + FireBaseChilds.USER_JOINED_ROOMS + "/" + uid + "/" + roomId, null);
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(updates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    String me = FireBaseAuthUtils.getInstance().getCurrentuser() != null
                            ? FireBaseAuthUtils.getInstance().getCurrentuser().getUid() : null;
                    for (String uid : memberIds) {
                        if (!uid.equals(me)) {
                            NotificationSendUtils.getInstance().sendNotificationMessagetoSender(uid, NotificationType.ROOM_DELETED, room);
                        }
                    }
                }
                sendResult(receiver, databaseError == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, startId);
            }
        });
    }

    private void sendResult(ResultReceiver receiver, int code, int startId) {
        if (receiver != null) {
            receiver.send(code, new Bundle());
        }
        stopSelf(startId);
    }

    public static void startService(Context context, ResultReceiver receiver, RoomJoinModel room) {
        Intent intent = new Intent(context, RoomDeletionService.class);
        intent.putExtra(RECEIVER, receiver);
        intent.putExtra(ROOM, room);
        context.startService(intent);
    }
}
