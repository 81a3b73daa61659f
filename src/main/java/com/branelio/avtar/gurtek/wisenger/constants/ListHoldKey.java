/*
 * Defines key strings that all but one share a single prefix, which keeps them apart from other
 * keys that reuse the same short names.
 */
package com.branelio.avtar.gurtek.wisenger.constants;

public class ListHoldKey {

    /**
     * The prefix has no trailing separator, so HOMELIST is the prefix directly followed by
     * "HOMELIST"; the field is package-private.
     */
    static   final String packageN = "com.branelio.gurtek.avtar.wisenger.constants";
    public static String HOMELIST = packageN + "HOMELIST";
    public static String ORGANIZATIONLIST = packageN + "ORGANIZATIONLIST";
    public static String FRIENDLIST=packageN+"FRIENDLIST";
    public static String FAVOURITELIST=packageN+"FAVOURITELIST";
    public static String UNFRIENDBUTCHAT=packageN+"UNFRIENDBUTCHAT";
    public static String ACTIVATEMESSAGETEXT=packageN+"ACTIVATEMESSAGETEXT";
    public static String USERINFOTYPE=packageN+"USERINFOTYPE";
    public static String INFOEDIT=packageN+"INFOEDIT";
    public static String TOFRG=packageN+"TOFRG";
    public static String SEARCH_QUERY=packageN+"SEARCH_QUERY";
    public static String HOME_TAG_OPEN=packageN+"HOME_TAG_OPEN";
    public static String ROOM_MODEL_INTENT=packageN+"ROOM_MODEL_INTENT";
    public static String ROOM_MODEL_LIST=packageN+"ROOM_MODEL_LISTt";
    public static String ROOMMATES_INVITE_TYPE=packageN+"ROOMMATES_INVITE_TYPE";
    public static String ROOM_MODEL_LIST_HOLD=packageN+"ROOM_MODEL_LIST_HOLD";
    public static String HOME_POST_LIST_HOLD=packageN+"HOME_POST_LIST_HOLD";
    public static String INVITE_INTENT_TYPE=packageN+"INVITE_INTENT_TYPE";
    public static String DATE_SEARCH_LIST=packageN+"DATE_SEARCH_LIST";
    public static String PROFESSTIONAL_LIST=packageN+"PROFESSTIONAL_LIST";
    /**
     * The only key without the prefix, so its value is exactly the string shown.
     */
    public static String ACTION_CLEAR_NOTIFICATION_QUEUE="action_clear_notification_queue";
    /**
     * The final keys are fixed; the rest are non-final, so a writer and a reader agree only if
     * both read the key after any reassignment.
     */
    public static final String SHARE_FRIEND_LIST = packageN+"SHARE_FRIEND_LIST";
    public static final String ROOM_SHARE_LIST = packageN+"ROOM_SHARE_LIST";
    public static final String ROOM_FRIENDS_DATA_GET = packageN+"ROOM_FRIENDS_DATA_GET";
    public static String TERMS_PRIVACY_TXT=packageN+"terms_privacy_txt";
    public static String TOOLBAR_TITLE=packageN+"toolbar_title";

}
