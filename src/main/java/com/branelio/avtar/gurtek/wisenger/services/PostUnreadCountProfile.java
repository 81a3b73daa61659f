package com.branelio.avtar.gurtek.wisenger.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;

import java.util.ArrayList;

/**
 * After a post on a profile wall, raises the wall owner's unread count of that wall
 * (chatRef/counts/owner/count) and then his total unread count, as ProfileChatFragment does for
 * private chats. A post on one's own wall counts nothing.
 */
public class PostUnreadCountProfile extends IntentService {

    private static final String SENDER_ID = "senderId";
    private static final String CHAT_REF = "chatRefChilds";

    public PostUnreadCountProfile() {
        super(PostUnreadCountProfile.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String ownerId = intent.getStringExtra(SENDER_ID);
        ArrayList<String> childs = intent.getStringArrayListExtra(CHAT_REF);
        // A post on one's own wall raises no count of one's own.
        if (ownerId.equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Each entry is one child name, applied in order from the database root.
        DatabaseReference chatRef = FirebaseDatabase.getInstance().getReference();
        for (String child : childs) {
            chatRef = chatRef.child(child);
        }
        ArrayList<String> countChilds = new ArrayList<>();
        countChilds.add(FireBaseChilds.UNREADCOUNT);
        countChilds.add(ownerId);
        countChilds.add(FireBaseChilds.COUNT);
        FireBaseDataRefrenceUtils.getInstance().setUnreadCountOfUser(chatRef, countChilds, true, new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                FireBaseDataRefrenceUtils.getInstance().increaseTotalUnreadCount(ChildsListRef.getTotalUnReadCountChilds(ownerId), false);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * senderId is the wall owner; chatRefChilds the wall's path, e.g. [ProfileChat, ownerId].
     */
    public static void startNewService(Context context, String senderId, ArrayList<String> chatRefChilds) {
        Intent intent = new Intent(context, PostUnreadCountProfile.class);
        intent.putExtra(SENDER_ID, senderId);
        intent.putStringArrayListExtra(CHAT_REF, chatRefChilds);
        context.startService(intent);
    }
}
