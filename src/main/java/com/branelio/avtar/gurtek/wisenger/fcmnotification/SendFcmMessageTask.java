/*
 * Declares an empty class with no fields or methods.
 */
package com.branelio.avtar.gurtek.wisenger.fcmnotification;

public class SendFcmMessageTask {
}
