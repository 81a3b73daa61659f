/*
 * Builds Firebase Realtime Database references for the app's data paths, starting from one root
 * reference taken from the default FirebaseDatabase instance when the object is constructed. Each
 * getter chains child() calls from that root, using path-segment constants and the ids it is
 * given, and returns a location to read, write or listen on. Nothing is fetched here. A lazily
 * created static instance is shared, though the public constructor also allows separate instances.
 */
package com.branelio.avtar.gurtek.wisenger.utils.newutils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;

public class DatabaseRefContainer {

    private final DatabaseReference mDataBaseRef;

    private static DatabaseRefContainer mInstance = null;

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static DatabaseRefContainer getInstance() {
        if (mInstance == null) {
            mInstance = new DatabaseRefContainer();
        }
        return mInstance;
    }

    public DatabaseRefContainer() {
        mDataBaseRef = FirebaseDatabase.getInstance().getReference();
    }

    public DatabaseReference getUserFollowPages(String userId) {
        return mDataBaseRef.child(FireBaseChilds.USER_FOLLOW_PAGES).child(userId);
    }

    /**
     * Goes one level below the user's follow-pages node, using pageName as the key.
     */
    public DatabaseReference getUserFollowPage(String userId, String pageName) {
        return getUserFollowPages(userId).child(pageName);
    }

    public DatabaseReference getPageMembers(String pagename) {
        return mDataBaseRef.child(FireBaseChilds.PAGE_MEMBERS).child(pagename);
    }

    public DatabaseReference getPagePrivateChatRef() {
        return mDataBaseRef.child(FireBaseChilds.PRIVATE_CHAT_REF);
    }

    public DatabaseReference getUserDetailRef() {
        // The key is the uid of the user signed in at call time, not a parameter, so the path
        // changes with whoever is logged in.
        return mDataBaseRef.child(FireBaseChilds.USER_REFERENCE).child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
    }

    /**
     * The queue and the unread count are sibling children under the same per-user notification
     * node.
     */
    public DatabaseReference getNotificationQueue(String userId) {
        return mDataBaseRef.child(FireBaseChilds.USER_NOTIFICATION).child(userId).child(FireBaseChilds.USER_NOTIFICATION_QUEUE);
    }

    public DatabaseReference getUnreadCountRef(String userId) {
        return mDataBaseRef.child(FireBaseChilds.USER_NOTIFICATION).child(userId).child(FireBaseChilds.USER_NOTIFICATION_COUNT);
    }

    /**
     * Gives the root itself, for paths that have no dedicated getter.
     */
    public DatabaseReference getDataBase() {
        return mDataBaseRef;
    }

    public DatabaseReference getPostNewsFeedRef() {
        return mDataBaseRef.child(FireBaseChilds.NEWS_FEED);
    }

    /**
     * Points at one post entry in a user's home node, two levels below USERS_HOME.
     */
    public DatabaseReference getUserHomes(String userId, String postId) {
        return mDataBaseRef.child(FireBaseChilds.USERS_HOME).child(userId).child(postId);
    }

    public DatabaseReference getJoinedRoomRef(String userId) {
        return mDataBaseRef.child(FireBaseChilds.USER_JOINED_ROOMS).child(userId);
    }

    public DatabaseReference getRoomInfo(String roomId) {
        return mDataBaseRef.child(FireBaseChilds.ROOM).child(roomId);
    }
}
