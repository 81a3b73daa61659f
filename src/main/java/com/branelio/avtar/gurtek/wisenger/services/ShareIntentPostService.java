/*
 * Posts a shared message, or a list of messages, to each selected friend chat, room, profile and
 * page, one target at a time. onStartCommand loads the target lists and message from the intent,
 * resets the cursors and starts the first non-empty category. For each target the code builds the
 * database path, checks the last stored message, may post a day timestamp, and then sends. After
 * the last message for a target, sendMessageToNextFrind advances the cursors, so the whole share
 * runs as a chain of Firebase callbacks. The cursor fields, chatRef and msgUtils are shared by
 * that chain and describe only the current target.
 */
package com.branelio.avtar.gurtek.wisenger.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.SparseArray;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ChatModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.chat.ProfileChatFragment;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.MessageSendingUtils;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;

public class ShareIntentPostService extends IntentService {

    private static String TAG = ShareIntentPostService.class.getSimpleName();
    /**
     * Intent extra keys: the public ones name the four target lists, and the private ones carry
     * the single message or the message list.
     */
    public static final String FRIEND_LIST = "friendList";
    private static final String CHAT_MODEL = "chatModel";
    private static final String CHAT_MODELLIST = "chatModelList";
    public static final String ROOM_LIST = "roomList";
     public static final String PROFLIE_POSTLIST = "proflie_postlist";
    public static final String PAGES_POST_LIST = "pages_post_list";

    /**
     * Target lists for friends, rooms, profiles and pages; onStartCommand replaces each one with
     * an empty list or with the intent's list.
     */
    ArrayList<FriendAddingModel> models = null;
    ArrayList<RoomJoinModel> roomList;
    ArrayList<FriendAddingModel> profilelist;
    ArrayList<UserDetail> pagesList;
    private MessageSendingUtils msgUtils;
    /**
     * Cursors into the target lists. index starts at 0 because the first friend is used directly;
     * the others start at -1, meaning none posted yet, so checks like roomIndex + 1 < size begin
     * at entry 0.
     */
    private int index = 0;
    private int roomIndex = -1;
    private int profileIndex = -1;
    private int pageIndex = -1;
    private ChatModel chatModel;
    private ArrayList<ChatModel> chatModellist;
    /**
     * Path segments for each target type: key 0 holds the fixed root child, and key 1 is
     * overwritten with the current target's id before each walk.
     */
    private SparseArray<String> friendchatchilds;
    private SparseArray<String> roomchatchilds;
    private SparseArray<String> profilechatchilds;
    /**
     * Reference to the current target's chat, rebuilt for each target and handed to msgUtils.
     */
    private DatabaseReference chatRef;

    public ShareIntentPostService() {
        super(ShareIntentPostService.class.getSimpleName());
    }

    /**
     * Stays empty because onStartCommand is overridden without calling super, so IntentService
     * never queues intents for its worker thread. All posting runs from onStartCommand and the
     * callbacks it starts.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each map gets only its root segment here; key 1 is filled in per target.
        friendchatchilds = new SparseArray<>();
        friendchatchilds.put(0, FireBaseChilds.PRIVATE_CHAT_REF);
        roomchatchilds = new SparseArray<>();
        roomchatchilds.put(0, FireBaseChilds.ROOM_CHAT);
        profilechatchilds = new SparseArray<>();
        profilechatchilds.put(0, FireBaseChilds.USER_PROFILE_REF);

        // Empty defaults keep the size checks in sendMessageToNextFrind working when an extra is
        // absent.
        models = new ArrayList<FriendAddingModel>();
        roomList = new ArrayList<RoomJoinModel>();
        profilelist = new ArrayList<FriendAddingModel>();
        pagesList = new ArrayList<UserDetail>();
        // A share may reach a service still alive from an earlier one: every target starts over.
        index = 0;
        roomIndex = profileIndex = pageIndex = chatListIndex = -1;
        if (intent.hasExtra(FRIEND_LIST))
            models = intent.getParcelableArrayListExtra(FRIEND_LIST);
        if (intent.hasExtra(ROOM_LIST))
            roomList = intent.getParcelableArrayListExtra(ROOM_LIST);
        if (intent.hasExtra(PROFLIE_POSTLIST))
            profilelist = intent.getParcelableArrayListExtra(PROFLIE_POSTLIST);
        if (intent.hasExtra(PAGES_POST_LIST))
            pagesList = intent.getParcelableArrayListExtra(PAGES_POST_LIST);

        // The server time is stamped once here, so every target receives the message with the same
        // timestamp.
        if (intent.hasExtra(CHAT_MODEL)) {
            chatModel = intent.getParcelableExtra(CHAT_MODEL);
            chatModel.setTimeStampSerVer(Utils.getServerTime());
        }
        if (intent.hasExtra(CHAT_MODELLIST)) {
            chatModellist = intent.getParcelableArrayListExtra(CHAT_MODELLIST);
        }

        // Only the first non-empty category is started here; the others are reached through
        // sendMessageToNextFrind. Here pages are checked before profiles, while
        // sendMessageToNextFrind moves to profiles before pages.
        if (models != null && models.size() > 0) {
            startPostingFriendsMessage(models.get(index).getConversationId());
        } else if (roomList != null && roomList.size() > 0) {
            // After the reset the cursor is -1, so this moves it to 0, the first room.
            if (roomIndex < 0)
                roomIndex++;
            startPostingToRoom(roomList.get(roomIndex).getRoomId());
        } else if (pagesList != null && pagesList.size() > 0) {
            if (pageIndex < 0)
                pageIndex++;
            startPostingToProfile(pagesList.get(pageIndex).getUid());
        } else if (profilelist != null && profilelist.size() > 0) {
            if (profileIndex < 0)
                profileIndex++;
            startPostingToProfile(profilelist.get(profileIndex).getModel().getSenderId());
        }
        // If the system kills the process mid-share, it does not restart the service, so targets
        // not yet reached are not posted.
        return START_NOT_STICKY;
    }

    /**
     * Builds root/ROOM_CHAT/roomId by walking the path map by key, 0 then 1, then runs the
     * last-message check as room chat.
     */
    private void startPostingToRoom(String roomId) {
        roomchatchilds.put(1, roomId);
        chatRef = FirebaseDatabase.getInstance().getReference();
        if (roomchatchilds != null && roomchatchilds.size() > 0) {
            for (int i = 0; i < roomchatchilds.size(); i++) {
                chatRef = chatRef.child(roomchatchilds.get(i));
            }
        }
        // The sender is taken from chatModel, the single shared message.
        msgUtils = new MessageSendingUtils(getApplicationContext(), chatModel.getUserModel(), chatRef);
        checkLastMsgTime(chatRef, ProfileChatFragment.ROOMCHAT);
    }

    /**
     * Serves both friend profiles and pages: the id becomes key 1 under USER_PROFILE_REF, and the
     * check runs with PROFILE type.
     */
    public void startPostingToProfile(String uid) {
        profilechatchilds.put(1, uid);
        chatRef = FirebaseDatabase.getInstance().getReference();
        if (profilechatchilds != null && profilechatchilds.size() > 0) {
            for (int i = 0; i < profilechatchilds.size(); i++) {
                chatRef = chatRef.child(profilechatchilds.get(i));
            }
        }
        msgUtils = new MessageSendingUtils(getApplicationContext(), chatModel.getUserModel(), chatRef);
        checkLastMsgTime(chatRef, ProfileChatFragment.PROFILE);
    }

    private void startPostingFriendsMessage(String conversationId) {
        // A friend with no chat yet gets its conversation first, as opening the chat makes it.
        if (conversationId.length() == 0) {
            // The callback re-reads the id from the same friend entry and retries, so it relies on
            // makeNewConversationId leaving the new id on that model. The exception is not
            // checked.
            ProfileChatFragment.makeNewConversationId(models.get(index), new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                @Override
                public void OnCallComplete(Exception e) {
                    startPostingFriendsMessage(models.get(index).getConversationId());
                }
            });
            return;
        }
        friendchatchilds.put(1, conversationId);
        chatRef = FirebaseDatabase.getInstance().getReference();
        if (friendchatchilds != null && friendchatchilds.size() > 0) {
            for (int i = 0; i < friendchatchilds.size(); i++) {
                chatRef = chatRef.child(friendchatchilds.get(i));
            }
        }
        // With a message list and no single message, the sender comes from the list's first entry.
        if (chatModel != null) {
            msgUtils = new MessageSendingUtils(getApplicationContext(), chatModel.getUserModel(), chatRef);
        } else {
            msgUtils = new MessageSendingUtils(getApplicationContext(), chatModellist.get(0).getUserModel(), chatRef);
        }

        checkLastMsgTime(chatRef, ProfileChatFragment.PRIVATE);

    }

    // Posts a timestamp entry first when the last message is missing one or is from another day.
    private void checkLastMsgTime(DatabaseReference chatRef, int listtype) {
        // Reads the latest entries under the chat's MESSAGES child once; listtype is carried
        // through so the send uses friend or room handling.
        FireBaseDataRefrenceUtils.getInstance().getMaxDataSingleEvent(chatRef.child(FireBaseChilds.MESSAGES), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // An empty chat needs no day marker, so sending starts directly.
                if (snapshot.getChildrenCount() > 0) {
                    // Each returned child starts its own send sequence, and the branch taken
                    // depends on that child's server timestamp.
                    for (DataSnapshot lastMessage : snapshot.getChildren()) {
                        ChatModel chatModel = lastMessage.getValue(ChatModel.class);
                        if (chatModel.getTimeStampServer() == null) {
                            sendMessageWithTimestamp(listtype);
                        } else {
                            // The stored timestamp is a string parsed as a long; a message from an
                            // earlier day causes the day marker to be posted before sending.
                            if (!msgUtils.isSameDayMessage(Long.parseLong(chatModel.getTimeStampServer()))) {
                                sendMessageWithTimestamp(listtype);
                            } else {
                                checkandsendMessage(listtype);
                            }
                        }
                    }

                } else {
                    checkandsendMessage(listtype);
                }
            }
        });
    }

    /**
     * Position in chatModellist of the message last sent to the current target; -1 before the
     * first.
     */
    int chatListIndex = -1;

    private void sendMessage(ChatModel chatModel, int listtype, boolean repeat) {
        L.e("ChatIndex while sending message", chatListIndex + "");
        // Only friends get their model and the PRIVATE type; rooms, profiles and pages all send
        // with no friend and the ROOMCHAT type.
        if (listtype == ProfileChatFragment.PRIVATE)
            msgUtils.sendMessage(models.get(index), chatModel, ProfileChatFragment.PRIVATE);
        else
            msgUtils.sendMessage(null, chatModel, ProfileChatFragment.ROOMCHAT);
        // repeat is true only while walking chatModellist, so the next list entry goes to the same
        // target; a single message moves straight to the next target.
        if (repeat)
            checkandsendMessage(listtype);
        else
            sendMessageToNextFrind();
    }

    /**
     * Sends only in the marker's completion callback, so the marker is posted first. The exception
     * is not checked, so sending goes ahead even after a failed marker.
     */
    private void sendMessageWithTimestamp(final int listtype) {
        msgUtils.postTimeStampFirst(new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                checkandsendMessage(listtype);
            }
        });
    }

    /**
     * Example with a three-message list: chatListIndex goes 0, 1, 2 through recursive sendMessage
     * calls, then 3 < 3 fails and the next target starts.
     */
    private void checkandsendMessage(int listtype) {
        if (chatModel != null) {
            sendMessage(chatModel, listtype, false);
        } else {
            if (chatListIndex + 1 < chatModellist.size()) {
                chatListIndex++;
                sendMessage(chatModellist.get(chatListIndex), listtype, true);
            } else {
                // The next target gets the whole list again.
                chatListIndex = -1;
                sendMessageToNextFrind();
            }
        }
    }

    /**
     * Advances the first category that has entries left, in the order friends, rooms, profiles,
     * pages; when none is left the chain stops. Example: with two friends and one room, index goes
     * 0 to 1, then roomIndex -1 to 0, then every check fails.
     */
    private void sendMessageToNextFrind() {
        if (index + 1 < models.size()) {
            index++;
            startPostingFriendsMessage(models.get(index).getConversationId());
        } else if (roomIndex + 1 < roomList.size()) {
            roomIndex++;
            startPostingToRoom(roomList.get(roomIndex).getRoomId());
        } else if (profileIndex + 1 < profilelist.size()) {
            profileIndex++;
            startPostingToProfile(profilelist.get(profileIndex).getModel().getSenderId());
        } else if (pageIndex + 1 < pagesList.size()) {
            pageIndex++;
            startPostingToProfile(pagesList.get(pageIndex).getUid());
        }
    }

    public static void startPostService(Activity activity, ArrayList<FriendAddingModel> mSelectedFriendLis,
                                        ArrayList<RoomJoinModel> mSelectedRoomList,
                                        ArrayList<FriendAddingModel> mSelectedFriendProfileList,
                                        ArrayList<UserDetail> mSelectedPageList,
                                        ChatModel model) {

        // Packs all four target lists and the single message into one intent; the message-list
        // extra is not set here.
        Intent msgIntent = new Intent(activity, ShareIntentPostService.class);
        msgIntent.putParcelableArrayListExtra(ROOM_LIST, mSelectedRoomList);
        msgIntent.putParcelableArrayListExtra(FRIEND_LIST, mSelectedFriendLis);
        msgIntent.putParcelableArrayListExtra(PROFLIE_POSTLIST, mSelectedFriendProfileList);
        msgIntent.putParcelableArrayListExtra(PAGES_POST_LIST, mSelectedPageList);
        msgIntent.putExtra(CHAT_MODEL, model);
        activity.startService(msgIntent);
    }

}
