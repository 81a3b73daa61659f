/*
 * Names the keys and stored code strings for the Firebase database and storage: top-level node
 * names, field names inside records, and type codes kept in records. ChildsListRef builds its
 * paths from these, so changing a value moves where data is read and written. NotiTypes holds
 * notification kind codes, and Types holds content kind codes.
 */
package com.branelio.avtar.gurtek.wisenger.constants;

public class FireBaseChilds {
    public static String URL_STORAGE_REFERENCE="gs://YOUR_PROJECT_ID.appspot.com";
    /**
     * Most fields here are public static but not final, so any class can reassign them at runtime,
     * and every path built after that uses the new value; only the fields marked final are fixed
     * at compile time.
     */
    public static String  USER_REFERENCE="userdetail";
    public static String USER_PROFILE_PICTURE="userImages";
    public static String ROOM_IMAGES="RoomImages";
    public static String  USER_SEARCH_TABLE="allsengeruser";
    public static String  USER_NOTIFICATION="Notification";
    public static String  USER_NOTIFICATION_QUEUE="Notificationqueue";
    public static String  USER_NOTIFICATION_COUNT="unreadcount";
    public static String  FRIEND_LIST_REFRENCE="Friends";
    public static  String FRIENDRELATION="mFRstatus";
    public static String DISPLAYMESSAGECODEREF="Display_Messages";
    public static String NOTIFICATION_TYPE="type";
    /**
     * USER_PROFILE_REF and PAGE_CHAT hold the same string "ProfileChat", so both names resolve to
     * one database node.
     */
    public static String USER_PROFILE_REF="ProfileChat";
    public static String PRIVATE_CHAT_REF="Private_Chat";
    public static String CONVERSATION_ID_REF="conversationId";
    public static String MESSAGES="messages";
    public static String LASTMESSAGES_REF="lastmessage";
    /**
     * UNREADCOUNT ("counts") and COUNT ("count") differ by one letter; TOTAL_UNREAD_COUNT further
     * down is a separate top-level node keyed by uid in ChildsListRef.
     */
    public static String UNREADCOUNT="counts";
    public static String COUNT="count";
    public static String ROOM="Room";
    public static String ROOMMATES="roommates";
    public static String USER_JOINED_ROOMS="userJoinedRooms";
    public static String ROOM_ID="room_id";
    public static String ROOM_CHAT="roomChats";
    public static String ROOM_MEMBERS="RoomMates";
    public static String STATUS = "status";
    public static String CHAT_IMAGES ="ChatImages";
    /**
     * Used by ChildsListRef.getTypingChilds below a chat reference, not from the database root.
     */
    public static String typingStatus="typingStatus";
    public static String USER_PRESENCE_STATUS="OnlineStatus";
    public static String IS_ONLINE="online";
    public static String NEWS_FEED="NewsFeed";
    public static String LIKES_COUNT="likesCount";
    public static String LAST_LIKE_USER="lastLikeUser";
    public static String COMMENTS_COUNT="commentsCount";
    public static String LAST_COMMENT_USER="lastCommentUser";
    public static String POST_ID="postId";
    public static String NEWS_FEED_LIKES="NewsFeedLikes";
    public static String NEWS_FEED_COMMENTS="NewsFeedComments";
    public static String PROFILE_PIC="profilePic";
    public static String USER_FOLLOW_PAGES="userfollowpages";
    public static String PAGE_CHAT="ProfileChat";
    public static String PAGE_MEMBERS="PageMembers";
    public static String PAGE_OPEN_CHAT="PageOpenChat";
    public static String TOTAL_UNREAD_COUNT="totalUnreadCount";
    public static String USERS_HOME="usersHome";
    /**
     * These store "lat" and "long", while SETTINGS_LATITUDE and SETTINGS_LONGITUDE use the full
     * words, so the two pairs address different fields.
     */
    public static String LATITUTE="lat";
    public static String LONGITITUTE="long";
    public static String NEARBYPLACE="nearby";
    public static final String PUBLICCHAT="publicchat";
    public static final String PUBLICPHOTOS="publicphotos";
    public static final String DATING="Dating";
    public static final String DATINGACTIVATE="datingactivate";
    public static final String PROFESSTIONALACTIVATE="pActivate";
    public static final String Ethnicity="Ethnicity";
    public static final String Skills="Skills";
    public static final String Language="Language";
    public static final String PROFESSIONAL="Professional";
    public static final String Profession="Profession";
    /**
     * ChildsListRef.getExternalNotificationChilds places a message id directly under this node.
     */
    public static String EXTERNAL_NOTIFICATION_QUEUE="externalnotificaiton";
    public static String ACTIVE="active";
    public static String SETTINGS_PROFILE="profile";
    public static String SETTINGS_PEOPLE="people";
    public static String PrivacySettings="PrivacySettings";
    public static String BLOCKUSER="blockusermodel";
    public static String SETTINGS_LATITUDE="latitude";
    public static String SETTINGS_LONGITUDE="longitude";
    public static String FCMTOKEN="fcmToken";
    public static String LATEST_VERSION="latest_version";


    /**
     * NEW_MSG shares the value "msg" with Types.MSG, so a stored "msg" on its own does not show
     * which set it came from.
     */
    public static  class NotiTypes{
        public static String NEW_MSG="msg";
        public static String NEW_APP_NOTIFICATION="notification";
    }


    /**
     * Every code here is a final String literal, so callers compile the value in directly and must
     * be rebuilt if one changes.
     */
    public static class  Types{
        public static final String IMAGE="img";
        public static final String MSG="msg";
        public static final String VIDEO="video";
        public static final String DOCUMENT="doc";
        public static final String AUDIO="audio";
        public static final String CONTACT="contact";
        public static final String LOCATION="loc";

        public static final String WEBSHARE="webshare";
        public static final String YOUTUBE="Youtube";
        public static final String GOOGLEPLAY="googleplay";
    }
}
