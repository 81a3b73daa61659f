/*
 * Builds Firebase Realtime Database paths as ordered lists of child key segments. The fixed keys
 * come from FireBaseChilds, and the ids come from the caller or from the signed-in user. Each call
 * returns a new list, so a caller can append more segments without affecting any other list;
 * getRecentUploadsChilds(uid, pic) relies on that when it extends the two-segment list. A caller
 * then walks the list with one child(...) per segment to reach the node, except getTypingChilds,
 * which does that walk itself and returns the reference.
 */
package com.branelio.avtar.gurtek.wisenger.constants;

import com.google.firebase.database.DatabaseReference;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;

import java.util.ArrayList;

public class ChildsListRef {
    /**
     * For room id "r1" the result is [Room, r1, RoomMates], the member node nested under that
     * room; getRoomCreationData gives the same path without its last segment.
     */
    public static ArrayList<String> getRoomMatesChilds(String room_id) {
        ArrayList<String>childs=new ArrayList<>();
        childs.add(FireBaseChilds.ROOM);
        childs.add(room_id);
        childs.add(FireBaseChilds.ROOM_MEMBERS);
        return childs;
    }

    /**
     * Same two-segment path as getFriendListChilds(uid), but the uid comes from FireBaseAuthUtils;
     * getCurrentuser() is dereferenced directly, so a current user has to be set when this runs.
     */
    public static  ArrayList<String> getFriendListChilds() {
        ArrayList<String>childs=new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        return childs;
    }
    public static  ArrayList<String> getFriendListChilds(String uid) {
        ArrayList<String>childs=new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(uid);
        return childs;
    }

    /**
     * Yields [Notification, recipient_uid, Notificationqueue], the queue under the recipient's uid
     * rather than the sender's.
     */
    public static  ArrayList<String> getNotificationQueueChilds(String recipient_uid) {
        ArrayList<String>childs=new ArrayList<>();
        childs.add(FireBaseChilds.USER_NOTIFICATION);
        childs.add(recipient_uid);
        childs.add(FireBaseChilds.USER_NOTIFICATION_QUEUE);
        return childs;
    }

    public static  ArrayList<String> getUserDetailChilds(String uid) {
        ArrayList<String>child=new ArrayList<>();
        child.add(FireBaseChilds.USER_REFERENCE);
        child.add(uid);
        return child;
    }

    /**
     * Three segments, [userJoinedRooms, current uid, room_id], so the entry is scoped to the
     * signed-in user.
     */
    public static  ArrayList<String> getJoinedRoomChilds(String room_id) {
        ArrayList<String>child=new ArrayList<>();
        child.add(FireBaseChilds.USER_JOINED_ROOMS);
        child.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        child.add(room_id);
        return child;
    }

    public static  ArrayList<String> getChatImagesChilds(String cuid, String path) {
        ArrayList<String>child=new ArrayList<>();
        child.add(FireBaseChilds.CHAT_IMAGES);
        child.add(cuid);
        child.add(path);
        return child;
    }
    /**
     * The segments are applied here, starting from chatref with one child call per segment, giving
     * chatref/typingStatus/cUid. Reassigning the parameter only changes the local variable, and
     * child returns a new reference, so the caller's chatref still points at the chat node.
     */
    public static DatabaseReference getTypingChilds(DatabaseReference chatref, String cUid) {
        ArrayList<String>child=new ArrayList<>();
        child.add(FireBaseChilds.typingStatus);
        child.add(cUid);
        for (int i=0;i<child.size();i++){
            chatref=chatref.child(child.get(i));
        }
        return chatref;
    }
    /**
     * Points at the flag itself, e.g. [OnlineStatus, u7, online] for uid "u7".
     */
    public static ArrayList<String> getOnLineOfllineChilds(String touid) {
        ArrayList<String>childs=new ArrayList<>();
        childs.add(FireBaseChilds.USER_PRESENCE_STATUS);
        childs.add(touid);
        childs.add(FireBaseChilds.IS_ONLINE);
        return childs;
    }

    public  static ArrayList<String> getRecentUploadsChilds(String uid) {
            ArrayList<String> childs=new ArrayList<>();
            childs.add(FireBaseChilds.USER_PROFILE_PICTURE);
            childs.add(uid);
        return childs;
    }

    /**
     * Extends the new list from the one-argument overload with the picture name, giving
     * [userImages, uid, pic].
     */
    public static ArrayList<String> getRecentUploadsChilds(String uid, String pic) {
        ArrayList<String> childs=getRecentUploadsChilds(uid);
        childs.add(pic);
        return childs;
    }

    /**
     * Same layout as getRecentUploadsChilds(uid, pic), but the uid is read from the signed-in
     * user.
     */
    public static ArrayList<String> uploadUserPicture(String name) {
            ArrayList<String> childs=new ArrayList<>();
            childs.add(FireBaseChilds.USER_PROFILE_PICTURE);
            childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
            childs.add(name);
        return childs;
    }

    /**
     * Targets the profilePic field inside the user's detail node: [userdetail, uid, profilePic].
     */
    public static ArrayList<String> getUserProfileRefChilds(String  uid) {
            ArrayList<String> childs=new ArrayList<>();
            childs.add(FireBaseChilds.USER_REFERENCE);
            childs.add(uid);
            childs.add(FireBaseChilds.PROFILE_PIC);
        return childs;
    }

    /**
     * Writes go under the current user's uid, while getUserFollowpages reads the same branch for
     * any uid.
     */
    public static  ArrayList<String> addToUserFollowPages(String page_id) {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.USER_FOLLOW_PAGES);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(page_id);
        return childs;
    }

    public static  ArrayList<String> getUserFollowpages(String user_id) {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.USER_FOLLOW_PAGES);
        childs.add(user_id);
        return childs;
    }

    public static ArrayList<String> getPageRoomMembersChilds(String org_id) {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.PAGE_MEMBERS);
        childs.add(org_id);
        return childs;
    }

    public static ArrayList<String> getPagePrivateChatchilds() {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.PRIVATE_CHAT_REF);
        return childs;
    }

    public static ArrayList<String> getTotalUnReadCountChilds(String cuuid) {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.TOTAL_UNREAD_COUNT);
        childs.add(cuuid);
        return childs;
    }

    /**
     * The literal "Dating" equals FireBaseChilds.DATING, so this path sits under that same
     * top-level node; "Professional" below matches PROFESSIONAL in the same way.
     */
    public static ArrayList<String> getDatingChild() {
        ArrayList<String> childs=new ArrayList<>();
        childs.add("Dating");
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        return childs;
    }
    public static ArrayList<String> getProfessionalChild() {
        ArrayList<String> childs=new ArrayList<>();
        childs.add("Professional");
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        return childs;
    }
    public static ArrayList<String> getExternalNotificationChilds(String msguid) {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.EXTERNAL_NOTIFICATION_QUEUE);
        childs.add(msguid);
        return childs;
    }

    public static ArrayList<String> getRoomCreationData(String room_id) {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.ROOM);
        childs.add(room_id);
        return childs;
    }

    /**
     * Result is [latest_version, VERSION_CODE]; the second segment is a literal key with no
     * matching constant.
     */
    public static ArrayList<String> getVersionKeys() {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.LATEST_VERSION);
        childs.add("VERSION_CODE");
        return childs;
    }
}
