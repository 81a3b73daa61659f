/*
 * Sends chat messages for one chat node and updates the data that goes with them. sendMessage
 * pushes the ChatModel under the chat's MESSAGES child. Once that push completes,
 * setLastMessageModel writes a summary under LASTMESSAGES_REF. For private chats it also raises
 * the other user's unread counters, fetches their FCM token and asks the notification presenter to
 * notify them. The context, the sender's UserModel and the chat reference are fixed at
 * construction, so one instance serves one chat.
 */
package com.branelio.avtar.gurtek.wisenger.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ChatModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.LastMessageModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.chat.ProfileChatFragment;
import com.branelio.avtar.gurtek.wisenger.presenter.ExternalNotificationSendPresenter;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class MessageSendingUtils {
    /**
     * Shared database helper used for pushes and counter updates.
     */
    FireBaseDataRefrenceUtils mDataRef;
    private final Context context;
    private final UserModel userModel;
    private final DatabaseReference chatRef;
    private static MessageSendingUtils mInstance;
    private final ExternalNotificationSendPresenter presenter;

    public MessageSendingUtils(Context context, UserModel userModel, DatabaseReference mChatRef) {
        this.context = context;
        this.userModel = userModel;
        mDataRef
                = FireBaseDataRefrenceUtils.getInstance();
        this.chatRef = mChatRef;
        presenter = new ExternalNotificationSendPresenter();
    }

    /**
     * chatType decides whether the private-chat steps run. The friend model identifies the other
     * user.
     */
    public void sendMessage(final FriendAddingModel friendAddingModel, final ChatModel model, final int chatType) {

        DatabaseReference cRef = chatRef.child(FireBaseChilds.MESSAGES);


        // The summary step is chained in the push's completion callback, so it is written after
        // the message.
        mDataRef.pushData(cRef, model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {

                setLastMessageModel(model.getMessage(), model.getTimeStampServer(), model, friendAddingModel, chatType);
            }
        });


    }

    /**
     * The summary's type comes from the attachment: a file's own type, else "Youtube" for a video,
     * else "msg". A shared-link model then overrides both text and type. The summary's timestamp
     * is read from the model.
     */
    public void setLastMessageModel(String msg, String time, ChatModel model, final FriendAddingModel friendAddingModel, final int chatType) {
        String type;
        if (model.getFile() != null) {
            type = model.getFile().getType();
        } else if (model.getYouTubeModel() != null) {
            type = "Youtube";
        } else {
            type = "msg";
        }

        LastMessageModel lastMessageModel = new LastMessageModel(userModel.getSenderName(), msg,
                FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), model.getTimeStampSerVer(), type);

        // For a shared link, the title replaces the message text. A link containing "play.google"
        // is typed "googleplay", and any other link "webshare".
        if (model.getOtherTextDataModel() != null) {
            lastMessageModel.setLastMessage(model.getOtherTextDataModel().getTitle());
            if (model.getOtherTextDataModel().getLink().contains("play.google")) {
                lastMessageModel.setType("googleplay");
            } else {
                lastMessageModel.setType("webshare");
            }
        }

        // send last message

        chatRef.child(FireBaseChilds.LASTMESSAGES_REF).setValue(lastMessageModel);

        // Other chat types stop after the summary. Only PRIVATE chats touch the other user's
        // counters and notifications.
        if (chatType == ProfileChatFragment.PRIVATE) {
            setUnreadCountOfOhteruser(friendAddingModel);
            getTokenAndSendNotification(model, friendAddingModel);
            sendExternalNotification(model, friendAddingModel);
        }


    }

    private void sendExternalNotification(ChatModel model, FriendAddingModel friendAddingModel) {
        // The friend model is attached to the chat model so the presenter receives both. The
        // recipient is the friend's sender id.
        model.friendAddingModel = friendAddingModel;

        presenter.sendNotification(friendAddingModel.getModel().getSenderId(), model);
    }

    /**
     * Increments UNREADCOUNT/<friendId>/COUNT under this chat, then the friend's total unread
     * count. The order holds because the second update starts in the first one's completion
     * callback.
     */
    private void setUnreadCountOfOhteruser(final FriendAddingModel friendAddingModel) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.UNREADCOUNT);
        childs.add(friendAddingModel.getModel().getSenderId());
        childs.add(FireBaseChilds.COUNT);
        mDataRef.setUnreadCountOfUser(chatRef, childs, true, new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                setTotalUnReadCountOfOtherUser(friendAddingModel);
            }
        });

    }

    private void getTokenAndSendNotification(final ChatModel model, final FriendAddingModel friendAddingModel) {
        // Builds the path to the friend's user details and appends FCMTOKEN to read that single
        // field. A null value means no token, and processing stops there.
        ArrayList<String> childs = ChildsListRef.getUserDetailChilds(friendAddingModel.getModel().getSenderId());
        childs.add(FireBaseChilds.FCMTOKEN);
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {
                    setLastMessageForNotification(model, String.valueOf(dataSnapshot.getValue()), friendAddingModel);
                }

            }
        });
    }

    private void setTotalUnReadCountOfOtherUser(FriendAddingModel friendAddingModel) {

        FireBaseDataRefrenceUtils.getInstance().increaseTotalUnreadCount(ChildsListRef.getTotalUnReadCountChilds(friendAddingModel.getModel().getSenderId()), false);
    }


    private void setLastMessageForNotification(ChatModel chatmodel, String token, FriendAddingModel friendAddingModel) {



        JSONArray regArray = new JSONArray();
        regArray.put(token);

    }

    /**
     * Returns true only when timeStamp, in epoch milliseconds, falls on the current day in the
     * device's time zone, as DateUtils.isToday decides. Any exception gives false.
     */
    public boolean isSameDayMessage(long timeStamp) {
        boolean passTimeStamp = false;
        Calendar smsTime = Calendar.getInstance();

        try {
            smsTime.setTimeInMillis(timeStamp);
            passTimeStamp = DateUtils.isToday(timeStamp);
            return passTimeStamp;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Pushes a ChatModel built only from the sender's model. The caller's listener runs after the
     * push.
     */
    public void postTimeStampFirst(FireBaseDataRefrenceUtils.OnCallCompleteListener onCallCompleteListener) {
        ChatModel model = new ChatModel(userModel);

        DatabaseReference cRef = chatRef.child(FireBaseChilds.MESSAGES);
        // send timestamp for first time conversation

        mDataRef.pushData(cRef, model, true, onCallCompleteListener);
    }
}
