/*
 * Lists notification type codes as string constants and keeps one type value through an instance
 * setter and getter.
 */
package com.branelio.avtar.gurtek.wisenger.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationType {
        /**
         * Static, so it starts as null and any instance's setter overwrites the value that every
         * instance returns.
         */
        private static String typee;
        /**
         * With SOURCE retention the compiler discards this annotation, and it declares no
         * elements.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface NotifitiontypeDef{

        }
        public static final String UNKNOWN="UNKNOWN";
        public static final String FRIEND_REQUEST="FriendReq";
        public static final String FRIEND_REQUEST_ACCEPT="FriendReqAccept";
        public static final String ROOM_JOINED="RoomJoined";
        public static final String ROOM_JOIN_REQUEST="RoomJoinReq";
        public static final String ROOM_KNOCKED_ACCEPT="RoomReqAccept";
        public static final String ROOM_KNOCK_REQUEST="RoomKnockReq";
        public static final String PAGE_JOINED="PageJoined";
        public static final String PAGE_JOIN_REQ="PageJoinReq";
        public static final String BLOCK="Blocked";
        public static final String NewMessage="NewMessage";
        public static final String ROOM_CREATION_TYPE="Room_creation";
        public static final String ROOM_DELETED="Room_deleted";

        public NotificationType() {
        //Empty COnstructor
    }
    /**
     * Replaces the shared value for all instances, not only this one.
     */
    public void setNotificationType(String nType){
            typee=nType;
    }
    public String getNotificationType(){
        return typee;
    }


}
