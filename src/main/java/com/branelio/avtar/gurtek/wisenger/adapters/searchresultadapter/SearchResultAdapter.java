/*
 * Binds user search results into list rows and runs each row's friend-request and chat actions
 * against a Firebase database. onBindViewHolder fills in the name, location and picture. It then
 * looks up the signed-in user's friend-list entry for the row's user to choose the button labels,
 * or drops the row when that entry holds a block. The add button either queues a "FriendReq"
 * notification for the other user, raises their count and records a pending request, or, when its
 * label already reads as sent, resets the relation and removes the queued notification. The chat
 * button opens an existing conversation, or first writes matching friend-list entries on both
 * sides that share a new private-chat key.
 */
package com.branelio.avtar.gurtek.wisenger.adapters.searchresultadapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.FriendsMessagesActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters.FriendsListAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.NotificationType;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<UserDetail> searchData;
    private final ImageLoader imageLoader;
    /**
     * Shared database helper, taken from the singleton in the constructor and used for most reads
     * and writes in this adapter.
     */
    private FireBaseDataRefrenceUtils mFDataRef;


    public SearchResultAdapter(FragmentActivity activity, ArrayList<UserDetail> searchData, ImageLoader imageLoader) {
        this.activity = activity;
        // A copy: the activity refills its list in the background and several adapters may bind it in turn.
        this.searchData = new ArrayList<>(searchData);
        mFDataRef = FireBaseDataRefrenceUtils.getInstance();
        this.imageLoader = imageLoader;
    }

    @Override
    public SearchResultAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.infalter_friend_req, parent, false);
        return new SearchResultAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mSUserName.setText(Utils.makenameCaps(searchData.get(position).getFirstname()) + " " + Utils.makenameCaps(searchData.get(position).getLastname()));
        holder.mSUserLocation.setText(searchData.get(position).getCity()
                + ", " + searchData.get(position).getState());
        // Both branches load an image, so a recycled holder never keeps the previous user's
        // picture. The bundled people icon is used when the picture path is null or has length
        // zero.
        if (searchData.get(position).getProfilePic() != null && searchData.get(position).getProfilePic().length() > 0)
            imageLoader.loadImage(holder.mImageView, searchData.get(position).getProfilePic(), false);
        else
            imageLoader.loadImage(holder.mImageView, R.drawable.people_ico, false);
        // The click handler reads the position from the tag at click time instead of capturing it.
        // Each rebind, including the one caused by notifyDataSetChanged after a removal, can
        // therefore update it.
        holder.mOptionMenu.setTag(position);
        holder.mOptionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = ((int) holder.mOptionMenu.getTag());
                createPopMenu(holder.mOptionMenu, pos, holder.mAddasFriend, holder.mStartChat);
            }
        });
        // The lookup path is the friend-list child followed by the signed-in user's uid; the row
        // user's uid is passed as the key to search for under it.
        ArrayList<String> chid = new ArrayList<>();
        chid.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        chid.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        final UserDetail rowUser = searchData.get(position);
        // The row keeps the user it shows, so an answer for an earlier bind of this holder is
        // dropped; that user's own next bind asks again.
        holder.itemView.setTag(rowUser);
        mFDataRef.searchFriendbykey(chid, rowUser.getUid(), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (holder.itemView.getTag() != rowUser)
                    return;
                if (snapshot.getValue() != null) {
                    for (DataSnapshot item : snapshot.getChildren()) {
                        final FriendAddingModel friendAddingModel = item.getValue(FriendAddingModel.class);
                        // Each child of the snapshot is read as a FriendAddingModel; the first
                        // child that carries a block model ends the loop after removing the row.
                        if (friendAddingModel.getBlockusermodel() != null) {
                            // Blocked users are removed from the search results, by user, since
                            // earlier removals shift positions. Rebinding refreshes the positions
                            // held in the rows' tags.
                            searchData.remove(rowUser);
                            notifyDataSetChanged();
                            break;
                        } else {
                            // Re-enabled first because an earlier bind of this holder may have
                            // disabled it for an accepted friend.
                            holder.mAddasFriend.setEnabled(true);
                            // Status maps to labels: "FriendReq" shows request-sent,
                            // "FriendReqAccept" shows already-friend and disables the button, any
                            // other value or null shows add-as-friend. The chat label is the same
                            // in every case.
                            if (friendAddingModel.getmFRstatus() != null) {
                                if (friendAddingModel.getmFRstatus().equalsIgnoreCase("FriendReq")) {
                                    holder.mAddasFriend.setText(R.string.text_req_send);
                                    holder.mStartChat.setText(R.string.chat);
                                } else if (friendAddingModel.getmFRstatus().equalsIgnoreCase("FriendReqAccept")) {
                                    holder.mAddasFriend.setText(R.string.text_already_friend);
                                    holder.mStartChat.setText(R.string.chat);
                                    holder.mAddasFriend.setEnabled(false);
                                } else {
                                    holder.mAddasFriend.setText(R.string.text_addas_friend);
                                    holder.mStartChat.setText(R.string.chat);
                                }
                            } else {
                                holder.mAddasFriend.setText(R.string.text_addas_friend);
                                holder.mStartChat.setText(R.string.chat);
                            }
                        }
                    }
                } else {
                    // When there is no friend-list entry, the default labels and the enabled
                    // button are reset so a recycled holder does not show another user's state.
                    holder.mAddasFriend.setEnabled(true);
                    holder.mAddasFriend.setText(R.string.text_addas_friend);
                    holder.mStartChat.setText(R.string.chat);

                }
            }
        });

        // These tags must be set before the click handlers read them.
        holder.mAddasFriend.setTag(position);
        holder.mStartChat.setTag(position);
        setClickListener(holder.mAddasFriend);
        holder.mStartChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The friend-list entry is looked up again at click time rather than taken from
                // the labels, so the chat action sees the latest stored state.
                final int pos = ((int) holder.mStartChat.getTag());
                ArrayList<String> chid = new ArrayList<>();
                chid.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                chid.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                mFDataRef.searchFriendbykey(chid, searchData.get(pos).getUid(), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        if (snapshot.getValue() != null) {
                            for (DataSnapshot item : snapshot.getChildren()) {
                                final FriendAddingModel friendAddingModel = item.getValue(FriendAddingModel.class);
                                // An entry counts only when it has a status and a user type. Among
                                // those, a non-empty conversation id opens the chat directly, and
                                // any other case creates the friendship first.
                                if (friendAddingModel != null && friendAddingModel.getmFRstatus() != null && friendAddingModel.getUserType() != null) {
                                    if (friendAddingModel.getConversationId().length() > 0)
                                        startConversationActivity(friendAddingModel);
                                    else
                                        addNewFriend(pos);
                                } else {
                                    addNewFriend(pos);
                                }
                            }
                        } else {
                            addNewFriend(pos);
                        }
                    }

                    // Writes the signed-in user's friend-list entry for the row user with a
                    // freshly generated conversation key, "UNKNOWN" as the notification type and
                    // INFOUSER as the user type. Only after that push completes does it mirror the
                    // entry to the other user and open the chat.
                    public void addNewFriend(final int pos) {
                        final ArrayList<String> friendlistrefchild = new ArrayList<>();
                        friendlistrefchild.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                        friendlistrefchild.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                        friendlistrefchild.add(searchData.get(pos).getUid());

                        final NotificationType notificationType = new NotificationType();
                        notificationType.setNotificationType("UNKNOWN");
                        final UserModel userModel = Utils.detailToUserModel(searchData.get(pos));
                        // The timestamp is the current time in milliseconds since the epoch,
                        // stored as a decimal string.
                        userModel.setTimestamp(String.valueOf(Calendar.getInstance().getTime().getTime()));
                        // The key is created before either push so that both sides' entries carry
                        // the same conversation id.
                        final String key = createConversationKey();
                        final FriendAddingModel friendAddingModel = new FriendAddingModel(userModel, notificationType.getNotificationType(), key, SignUpActivity.INFOUSER, 1);
                        FireBaseDataRefrenceUtils.getInstance().pushData(friendlistrefchild, friendAddingModel, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                            @Override
                            public void OnCallComplete(Exception e) {
                                putIdInOtherUser(key, pos);
                                startConversationActivity(friendAddingModel);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Reads the signed-in user's own detail, then writes the reverse entry at friend list / other
     * user's uid / own uid with the same conversation key. The sender's details are stored there,
     * so the other user sees who added them. pos indexes searchData as it stands when the callback
     * runs.
     */
    private void putIdInOtherUser(final String key, final int pos) {

        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                ArrayList<String> frlistRef = new ArrayList<>();
                frlistRef.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                frlistRef.add(searchData.get(pos).getUid());
                frlistRef.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                NotificationType notificationType = new NotificationType();
                notificationType.setNotificationType("UNKNOWN");
                final UserModel userModel = Utils.detailToUserModel(detail);
                FriendAddingModel friendAddingModel = new FriendAddingModel(userModel, notificationType.getNotificationType(), key, SignUpActivity.INFOUSER, 1);
                FireBaseDataRefrenceUtils.getInstance().pushData(frlistRef, friendAddingModel, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        // Runs only once the reverse entry's push has completed.
                        sendExternalNotification(userModel, searchData.get(pos));
                    }
                });

            }
        });
    }

    private void sendExternalNotification(UserModel userModel, UserDetail otheruser) {
        String msg = "You have new friend request from" + userModel.getSenderName();
        if (userModel.getFcmToken() != null) {
            JSONArray regArray = new JSONArray();
            regArray.put(otheruser.getFcmToken());
        }
    }


    /**
     * Both paths of the chat button end here, passing the friend-list entry and the UNFRIENDS type
     * to the messages screen.
     */
    private void startConversationActivity(FriendAddingModel friendAddingModel) {
        FriendsMessagesActivity.openA(activity, friendAddingModel, FriendsListAdapter.FriendType.UNFRIENDS);
    }

    /**
     * Asks the helper for a new key under the private-chat reference; addNewFriend then shares it
     * between both friend-list entries.
     */
    private String createConversationKey() {
        ArrayList<String> pRKey = new ArrayList<>();
        pRKey.add(FireBaseChilds.PRIVATE_CHAT_REF);
        return FireBaseDataRefrenceUtils.getInstance().createNewKey(pRKey);

    }

    /**
     * This finds "FriendReq" entries in the target user's notification queue that were sent by the
     * current user. It deletes the first match and decrements the target's
     * notification count.
     */
    private void UpdateNotification(final String uid) {
        ArrayList<String> notchiList = new ArrayList<>();
        notchiList.add(FireBaseChilds.USER_NOTIFICATION);
        notchiList.add(uid);
        notchiList.add(FireBaseChilds.USER_NOTIFICATION_QUEUE);
        FireBaseDataRefrenceUtils.getInstance().searchDataBy(notchiList, "FriendReq", "type", new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // Only the first queued request whose sender id matches the signed-in uid is
                // deleted and counted down, so each cancel removes at most one notification.
                for (DataSnapshot item : snapshot.getChildren()) {
                    NotificaitonReqModel notificaitonReqModel = item.getValue(NotificaitonReqModel.class);
                    if (notificaitonReqModel.getUserModel().getSenderId().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                        mFDataRef.deleteKey(item.getRef());
                        changenotificationcount(uid, false);
                        break;
                    }
                }
            }
        });
    }

    /**
     * true raises the other user's notification count (after sending a request); false lowers it
     * (after cancelling one).
     */
    private void changenotificationcount(String uid, boolean isInc) {
        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(uid, isInc);
    }

    /**
     * The visible label doubles as the row's state. Text equal to add-as-friend sends a request,
     * text equal to request-sent cancels it, and any other label, such as already-friend, makes
     * the click do nothing. The comparison ignores case.
     */
    private void setClickListener(final TextView mAddasFriend) {
        mAddasFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = ((int) mAddasFriend.getTag());

                if (mAddasFriend.getText().toString().equalsIgnoreCase(activity.getString(R.string.text_addas_friend))) {
                    final ArrayList<String> chid = new ArrayList<String>();
                    // The target queue is the row user's notification queue, so the request lands
                    // under their uid rather than the sender's.
                    chid.add(FireBaseChilds.USER_NOTIFICATION);
                    chid.add(searchData.get(pos).getUid());
                    chid.add(FireBaseChilds.USER_NOTIFICATION_QUEUE);
                    final NotificationType notificationType = new NotificationType();
                    notificationType.setNotificationType("FriendReq");

                    ArrayList<String> pchid = new ArrayList<String>();
                    pchid.add(FireBaseChilds.USER_REFERENCE);
                    pchid.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                    // The sender's own record is fetched first because the notification carries
                    // the sender's details, not the recipient's.
                    mFDataRef.getOWnUserData(pchid, new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                        @Override
                        public void OnDataRecive(UserDetail detail) {
                            UserModel userModel = Utils.detailToUserModel(detail);

                            sendNotidication(chid, userModel, pos, mAddasFriend);
                        }
                    });
                } else if (mAddasFriend.getText().toString().equalsIgnoreCase(activity.getString(R.string.text_req_send))) {
                    ArrayList<String> chilList = new ArrayList<>();
                    chilList.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                    chilList.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                    chilList.add(searchData.get(pos).getUid());
                    chilList.add(FireBaseChilds.FRIENDRELATION);
                    final NotificationType notificationType = new NotificationType();
                    notificationType.setNotificationType("UNKNOWN");
                    // Cancelling sets the FRIENDRELATION child of the signed-in user's entry to
                    // "UNKNOWN". The queued notification is removed only after that write
                    // completes.
                    mFDataRef.setsingleValue(chilList, notificationType.getNotificationType(), new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                        @Override
                        public void OnCallComplete(Exception e) {
                            UpdateNotification(searchData.get(pos).getUid());
                        }
                    });
                    // The toast and the label change happen right away, without waiting for either
                    // database write.
                    L.sT(activity, activity.getString(R.string.msg_friend_req_cancel));
                    mAddasFriend.setText(R.string.text_addas_friend);
                }
            }
        });
    }

    /**
     * Pushes a "FriendReq" notification into the given queue. When the push completes it raises
     * the recipient's count, switches the label to request-sent, and goes on to record the pending
     * request in the friend list.
     */
    public void sendNotidication(ArrayList<String> chid, UserModel userModel, final int pos, final TextView mAddasFriend) {
        NotificaitonReqModel notificaitonReqModel = new NotificaitonReqModel("", "FriendReq", userModel);
        mFDataRef.pushData(chid, notificaitonReqModel, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                changenotificationcount(searchData.get(pos).getUid(), true);
                mAddasFriend.setText(R.string.text_req_send);

                checkIsBeforeAnyConversation(pos, mAddasFriend);
            }
        });
    }


    /**
     * If the signed-in user already has an entry for this user, that entry is reused, keeping its
     * conversation id, and is only re-marked as INFOUSER with status "FriendReq". Otherwise a new
     * entry is built with an empty conversation id and the current timestamp.
     */
    private void checkIsBeforeAnyConversation(final int pos, final TextView mAddasFriend) {
        ArrayList<String> chld = ChildsListRef.getFriendListChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        chld.add(searchData.get(pos).getUid());
        FireBaseDataRefrenceUtils.getInstance().getDataByKey(chld, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    FriendAddingModel friendAddingModel = snapshot.getValue(FriendAddingModel.class);
                    friendAddingModel.setUserType(SignUpActivity.INFOUSER);
                    friendAddingModel.setmFRstatus("FriendReq");
                    addtopendingReq(pos, mAddasFriend, friendAddingModel);
                } else {
                    NotificationType notificationType = new NotificationType();
                    notificationType.setNotificationType("FriendReq");
                    UserModel userModel = Utils.detailToUserModel(searchData.get(pos));
                    userModel.setTimestamp(String.valueOf(Calendar.getInstance().getTime().getTime()));
                    FriendAddingModel friendAddingModel = new FriendAddingModel(userModel, notificationType.getNotificationType(), "", SignUpActivity.INFOUSER, 1);
                    addtopendingReq(pos, mAddasFriend, friendAddingModel);
                }
            }
        });
    }

    /**
     * Pushes the pending-request entry with no completion listener, then shows the request toast
     * and starts watching the same path. The label therefore follows later changes made by the
     * other side.
     */
    private void addtopendingReq(int pos, final TextView mAddasFriend, FriendAddingModel friendAddingModel) {

        final ArrayList<String> chid = ChildsListRef.getFriendListChilds();
        chid.add(searchData.get(pos).getUid());
        mFDataRef.pushData(chid, friendAddingModel, false, null);

        L.sT(activity, activity.getString(R.string.msg_friend_req));
        addValueEventListener(chid, mAddasFriend);

    }

    /**
     * Registers a data listener on the pending-request path. Any delivery whose status equals
     * "FriendReqAccept" exactly (a case-sensitive match, unlike the bind) switches the label to
     * already-friend. Other statuses leave the label unchanged.
     */
    private void addValueEventListener(ArrayList<String> chid, final TextView mAddasFriend) {
        mFDataRef.getDataValueEvent(chid, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {

            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    FriendAddingModel friendAddingModel = snapshot.getValue(FriendAddingModel.class);
                    if (friendAddingModel.getmFRstatus().equals("FriendReqAccept"))
                        mAddasFriend.setText(R.string.text_already_friend);
                }
            }
        });
    }

    /**
     * The popup mirrors the row's two buttons: item 0 copies the add button's title and enabled
     * state, and item 1 copies the chat title and is shown only while the chat button is enabled.
     */
    private void createPopMenu(final ImageView mOptionMenu, final int pos, final TextView mAddasFriend, final TextView mStartChat) {
        final PopupMenu popup = new PopupMenu(activity, mOptionMenu);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());
        popup.getMenu().getItem(0).setTitle(mAddasFriend.getText());
        popup.getMenu().getItem(1).setTitle(mStartChat.getText());
        popup.getMenu().getItem(0).setEnabled(mAddasFriend.isEnabled());
        popup.getMenu().getItem(1).setVisible(mStartChat.isEnabled());
        // Accounts whose display name equals INFOPAGE never see the add item.
        if (FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOPAGE)) {
            popup.getMenu().getItem(0).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_user:

                        String msg = activity.getString(R.string.msg_friend_add);
                        // Adding asks for confirmation first, then calls performClick on the row's
                        // button, so the same label-driven logic in setClickListener runs. Chat
                        // runs at once with no dialog.
                        Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAddasFriend.performClick();
                            }
                        }, activity);
                        popup.dismiss();
                        break;
                    case R.id.chat_user:
                        mStartChat.performClick();

                        popup.dismiss();
                        break;
                }
                // Returns true for every item, so each menu click counts as handled.
                return true;
            }
        });
        popup.show();
    }


    @Override
    public int getItemCount() {
        return searchData.size();
    }


    /**
     * Caches the row's views once per inflated layout. The add and chat buttons are public so the
     * popup and click handlers can read their labels and enabled state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mSUserName;
        TextView mSUserLocation;
        ImageView mImageView;
        ImageView mOptionMenu;
        public TextView mAddasFriend;
        public TextView mStartChat;

        public ViewHolder(View itemView) {
            super(itemView);
            mSUserName = (TextView) itemView.findViewById(R.id.name);
            mSUserLocation = (TextView) itemView.findViewById(R.id.location);
            mImageView = (ImageView) itemView.findViewById(R.id.imageview);
            mOptionMenu = (ImageView) itemView.findViewById(R.id.optionmenu);
            mAddasFriend = (TextView) itemView.findViewById(R.id.add_user);
            mStartChat = (TextView) itemView.findViewById(R.id.chat_user);
        }
    }
}
