/*
 * Lists a room's members in a RecyclerView and lets the current user befriend or chat with each
 * other member, and, as room admin, remove them. Binding a row starts two asynchronous Firebase
 * reads: one fills in name, place and avatar and caches the member's user model, the other sets
 * the add and chat labels from the current user's friend-list entry for that member. Each row
 * stores its position as a tag on its buttons, and the click handlers read that tag back at click
 * time to pick the member. The add label's text doubles as state: the add handler sends or cancels
 * a friend request depending on it, and the popup menu copies it. A new chat writes entries under
 * both users' friend lists that share one conversation key.
 */
package com.branelio.avtar.gurtek.wisenger.adapters;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every handler finds its member by index into roommates, so the list order and the position tags
 * must stay in step.
 */
public class RoomatesAdapter extends RecyclerView.Adapter<RoomatesAdapter.RoomMateViewHolder> {

    /**
     * The constructor keeps the caller's list itself, so a removal made here after a block is also
     * seen by whoever passed it in.
     */
    private final ArrayList<RoommatesModel> roommates;
    private final ImageLoader imageLoader;
    private final Activity activity;
    /**
     * Used to build the room's database paths; when it is empty the admin check in the popup menu
     * is skipped.
     */
    private final String roomId;
    /**
     * Compared with the signed-in user's uid to decide whether the remove item appears in the
     * popup menu.
     */
    private final String adminId;

    public RoomatesAdapter(ArrayList<RoommatesModel> roommatesModels, ImageLoader imageLoader, Activity activity,String roomId,String adminId) {
        this.roommates = roommatesModels;
        this.imageLoader = imageLoader;
        this.activity = activity;
        this.roomId = roomId;
        this.adminId = adminId;
    }

    @Override
    public RoomMateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_roomate, parent, false);
        return new RoomMateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RoomMateViewHolder holder, final int position) {
        // Only starts the detail fetch; the name, place and avatar appear when the callback runs.
        onBind(holder.mSenderName, holder.mSenderPlace, holder.senderImage, position);
        // The click handlers read these tags, not the bound position, so a rebind with a new
        // position redirects an existing listener.
        holder.optionMenu.setTag(position);
        holder.optionMenu.setTag(position);
        holder.addfriend.setTag(position);
        holder.chatfriend.setTag(position);
        // The signed-in user's own row has no options menu; the else branch restores it on a
        // recycled row that previously showed the user.
        if(roommates.get(position).getUserId().equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())){
            holder.optionMenu.setVisibility(View.GONE);
        } else {
            holder.optionMenu.setVisibility(View.VISIBLE);
        }
        // A recycled row may have been disabled for a member who is already a friend.
        holder.addfriend.setEnabled(true);
        // Runs after the enable reset above, so a friend result arriving later can disable the
        // button again.
        checkIsFriendAlready(position, holder.addfriend, holder.chatfriend);
        // The listener captures this holder's views, so the menu mirrors this row's current
        // labels.
        holder.optionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopMenu(holder.optionMenu, position, holder.addfriend, holder.chatfriend);
            }
        });
        // Listeners are reassigned on every bind; each one reads the member index from its view's
        // tag when clicked.
        setClickListener(holder.addfriend);
        setChatClickListener(holder.chatfriend);
    }

    /**
     * Asynchronous. When the result arrives it sets the labels, and the last child read decides
     * the final text. A child carrying a block model removes the row instead. The member's current
     * position is looked up then; a result for a member who has left the list is dropped, and one
     * whose row has since been bound to another member sets no labels.
     */
    private void checkIsFriendAlready(final int position, final TextView addfriend, final TextView chatfriend) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        // Kept as an object so the callback can locate the member again after removals have
        // shifted indices.
        final RoommatesModel member = roommates.get(position);
        FireBaseDataRefrenceUtils.getInstance().searchFriendbykey(childs,roommates.get(position).getUserId(), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                int pos = roommates.indexOf(member);
                if (pos < 0) {
                    return;
                }
                // A block removes the member wherever it now is; labels go only to a row that
                // still shows this member.
                boolean shown = pos == (int) addfriend.getTag();
                if (snapshot.getValue() != null ) {
                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                        FriendAddingModel model = snapshot1.getValue(FriendAddingModel.class);
                        // A block on any child ends the loop after the removal, so later children
                        // set no labels.
                        if(model.getBlockusermodel()!=null){
                            roommates.remove(pos);
                            notifyItemRemoved(pos);
                            // Rows after the removed one have moved up by one, and rebinding them
                            // refreshes their position tags.
                            notifyItemRangeChanged(pos,getItemCount()-1);
                            return;
                        }
                       else if (!shown) {
                            continue;
                        } else if (model.getmFRstatus().equalsIgnoreCase("FriendReq")) {
                            addfriend.setText(R.string.text_req_send);
                            chatfriend.setText(R.string.chat);
                        } else if (model.getmFRstatus().equalsIgnoreCase("FriendReqAccept")) {
                            addfriend.setText(R.string.text_already_friend);
                            chatfriend.setText(R.string.chat);
                            addfriend.setEnabled(false);
                        } else {
                            addfriend.setText(R.string.text_addas_friend);
                            chatfriend.setText(R.string.chat);
                        }
                    }
                } else if (shown) {
                    addfriend.setText(R.string.text_addas_friend);
                    chatfriend.setText(R.string.chat);
                }
            }
        });
    }

    /**
     * Menu items are addressed by index: 0 mirrors the add label and its enabled state, 1 mirrors
     * the chat label, and 2 is shown only to the room's admin.
     */
    private void createPopMenu(ImageView mOptionMenu, final int pos, final TextView mAddasFriend, final TextView mStartChat) {
        final PopupMenu popup = new PopupMenu(activity, mOptionMenu);
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());
        // Titles and enabled state are copied when the menu opens, so an async label change after
        // that is not reflected.
        popup.getMenu().getItem(0).setTitle(mAddasFriend.getText());
        popup.getMenu().getItem(1).setTitle(mStartChat.getText());
        popup.getMenu().getItem(0).setEnabled(mAddasFriend.isEnabled());
        // When the display name equals SignUpActivity.INFOPAGE, the add item is hidden even though
        // the row's add button is not.
        if(FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOPAGE)){
            popup.getMenu().getItem(0).setVisible(false);
        }
        // An empty roomId skips the check entirely, so item 2 is never made visible for it.
        if(roomId.length()>0 ) {
            if(FireBaseAuthUtils.getInstance().getCurrentuser().getUid().equals(adminId)){
              popup.getMenu().getItem(2).setVisible(true);
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_user:
                        String msg = activity.getString(R.string.msg_friend_add);
                        Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the dialog's confirm button triggers the row's add handler,
                                // which then decides by the label text whether to send or cancel.
                                mAddasFriend.performClick();
                            }
                        }, activity);
                        popup.dismiss();
                        break;
                    case R.id.chat_user:
                        // Delegates to the row's chat button, so the menu and the button share one
                        // code path.
                        mStartChat.performClick();
                        popup.dismiss();
                        break;
                    case R.id.block:
                        // The menu is not dismissed explicitly here, and the local list is left as
                        // it is.
                        deleteuserFromRoomMember(pos);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Removes the member under the room's roommates path, then the member's joined-room entry.
     */
    private void deleteuserFromRoomMember(int pos) {
        // The member's uid is appended as the last path segment under the room's roommates node.
        ArrayList<String> childs= ChildsListRef.getRoomMatesChilds(roomId);
        childs.add(roommates.get(pos).getUserId());
        FireBaseDataRefrenceUtils.getInstance().removevalue(childs,false);
        deleteFromuserJoinedRoom(roommates.get(pos).getUserId());
    }

    private void deleteFromuserJoinedRoom(String uid) {
        ArrayList<String> childs = ChildsListRef.getJoinedRoomChilds(roomId);
        // Index 1 of the joined-room path is replaced with the member's uid so the removal targets
        // that member's entry.
        childs.set(1, uid);
        FireBaseDataRefrenceUtils.getInstance().removevalue(childs,false);
    }

    private void setChatClickListener(final TextView mStartChat) {
        mStartChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when clicked, so the member is the one this view was last bound to.
                final int pos = (int) mStartChat.getTag();
                ArrayList<String> childs = new ArrayList<>();
                childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                FireBaseDataRefrenceUtils.getInstance().searchFriendbykey(childs, roommates.get(pos).getUserId(), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        // Each child is handled in turn: a stored conversation id opens that chat,
                        // while a null model or an empty id creates a new friend entry; no entry
                        // at all also creates one.
                        if (snapshot.getValue() != null) {
                            for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                                FriendAddingModel model = snapshot1.getValue(FriendAddingModel.class);
                                if (model != null) {
                                    if(model.getConversationId().length()>0) {
                                        startConversationActivity(model);
                                    }else{
                                        addNewFriend(pos);
                                    }
                                } else {
                                    addNewFriend(pos);
                                }
                            }
                        }else {
                            addNewFriend(pos);
                        }
                    }
                });
            }
            // Writes the member under the current user's friend list with a fresh conversation
            // key, mirrors it under the member's list, then opens the chat.
            public void addNewFriend(final int pos) {
                ArrayList<String> childs = new ArrayList<>();
                childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                childs.add(roommates.get(pos).getUserId());
                NotificationType type = new NotificationType();
                type.setNotificationType("UNKNOWN");
                // This model is cached by onBind's callback; the timestamp is the current time in
                // milliseconds since the epoch.
                UserModel userModel = roommates.get(pos).getUserModel();
                userModel.setTimestamp(String.valueOf(Calendar.getInstance().getTime().getTime()));
                // The same key is passed to putIdInOtherUser so both friend entries point to one
                // conversation.
                final String key = createConversationKey();
                final FriendAddingModel model = new FriendAddingModel(userModel, type.getNotificationType(), key, SignUpActivity.INFOUSER, 1);
                FireBaseDataRefrenceUtils.getInstance().pushData(childs, model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        // Runs only after the own entry's write completes, so the mirror and the
                        // chat launch follow it.
                        putIdInOtherUser(key, pos);
                        startConversationActivity(model);
                    }
                });
            }
        });

    }

    private void startConversationActivity(FriendAddingModel model) {
        FriendsMessagesActivity.openA(activity, model, FriendsListAdapter.FriendType.UNFRIENDS);
    }

    /**
     * Asks for a new key under the private chat node; the key serves as the conversation id.
     */
    private String createConversationKey() {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.PRIVATE_CHAT_REF);
        return FireBaseDataRefrenceUtils.getInstance().createNewKey(childs);
    }

    private void putIdInOtherUser(final String key, final int pos) {
        // Fetches the signed-in user's details because the member's entry must describe the
        // current user, not the member.
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                ArrayList<String> childs = new ArrayList<>();
                childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                // Path is friend list, then the member's uid, then the current uid, the reverse of
                // the entry written in addNewFriend.
                childs.add(roommates.get(pos).getUserId());
                childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                NotificationType type = new NotificationType();
                type.setNotificationType("UNKNOWN");
                UserModel userModel = Utils.detailToUserModel(detail);
                // Built with the same arguments as addNewFriend's model except for the user model,
                // so both sides carry the same key.
                FriendAddingModel model = new FriendAddingModel(userModel, type.getNotificationType(), key, SignUpActivity.INFOUSER, 1);
                FireBaseDataRefrenceUtils.getInstance().pushData(childs, model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                    }
                });
            }
        });


    }

    /**
     * One listener handles both sending and cancelling a request, chosen by the label text at
     * click time.
     */
    private void setClickListener(final TextView mAddasFriend) {

        mAddasFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (int) mAddasFriend.getTag();
                // Labels are compared ignoring case with the localized strings; any other label,
                // such as already friend, makes the click do nothing.
                if (mAddasFriend.getText().toString().equalsIgnoreCase(activity.getString(R.string.text_addas_friend))) {
                    final ArrayList<String> childs = new ArrayList<>();
                    // Target path is the member's notification queue, where the request is pushed.
                    childs.add(FireBaseChilds.USER_NOTIFICATION);
                    childs.add(roommates.get(pos).getUserId());
                    childs.add(FireBaseChilds.USER_NOTIFICATION_QUEUE);
                    NotificationType type = new NotificationType();
                    type.setNotificationType("FriendReq");
                    final ArrayList<String> child = new ArrayList<>();
                    child.add(FireBaseChilds.USER_REFERENCE);
                    child.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());

                    // The sender's own details are fetched first so the notification carries them.
                    FireBaseDataRefrenceUtils.getInstance().getOWnUserData(child, new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                        @Override
                        public void OnDataRecive(UserDetail detail) {
                            UserModel userModel = Utils.detailToUserModel(detail);
                            sendNotidication(childs, userModel, pos, mAddasFriend);
                        }
                    });

                } else if (mAddasFriend.getText().toString().equalsIgnoreCase(activity.getString(R.string.text_req_send))) {
                    // Cancelling resets the relation field of the current user's friend-list entry
                    // for the member to UNKNOWN.
                    ArrayList<String> childs = new ArrayList<>();
                    childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                    childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                    childs.add(roommates.get(pos).getUserId());
                    childs.add(FireBaseChilds.FRIENDRELATION);
                    NotificationType type = new NotificationType();
                    type.setNotificationType("UNKNOWN");
                    // The queued request notification is deleted only after this write completes.
                    FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, type.getNotificationType(), new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                        @Override
                        public void OnCallComplete(Exception e) {
                            UpdateNotification(roommates.get(pos).getUserId());
                        }
                    });
                    // The toast and label reset happen at once, without waiting for the database
                    // write.
                    L.sT(activity, activity.getString(R.string.msg_friend_req_cancel));
                    mAddasFriend.setText(R.string.text_addas_friend);
                }


            }
        });
    }

    /**
     * Called after the sender's details arrive; everything after the push waits for its
     * completion.
     */
    public void sendNotidication(ArrayList<String> childs, UserModel userModel, final int pos, final TextView mAddasFriend) {
        NotificaitonReqModel model = new NotificaitonReqModel("", "FriendReq", userModel);
        FireBaseDataRefrenceUtils.getInstance().pushData(childs, model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                // Raises the member's notification counter; UpdateNotification lowers it again on
                // cancel, so a found request nets to zero.
                changenotificationcount(roommates.get(pos).getUserId(), true);
                mAddasFriend.setText(R.string.text_req_send);
                addtopendingReq(pos, mAddasFriend);
            }
        });
    }

    /**
     * Records the request under the current user's friend list with status FriendReq, using the
     * member's cached user model.
     */
    private void addtopendingReq(int pos, TextView mAddasFriend) {
        ArrayList<String> childs = ChildsListRef.getFriendListChilds();
        childs.add(roommates.get(pos).getUserId());
        NotificationType type = new NotificationType();
        type.setNotificationType("FriendReq");
        UserModel userModel = roommates.get(pos).getUserModel();
        userModel.setTimestamp(String.valueOf(Calendar.getInstance().getTime().getTime()));
        FriendAddingModel model = new FriendAddingModel(userModel, type.getNotificationType(), "", SignUpActivity.INFOUSER, 1);
        // No completion listener is given, so the toast and listener below do not wait for this
        // write.
        FireBaseDataRefrenceUtils.getInstance().pushData(childs, model, false, null);
        L.sT(activity, activity.getString(R.string.msg_friend_req));
        // Watches the same path so the label can switch once the member accepts.
        addValueEventListener(childs, mAddasFriend);
    }

    private void addValueEventListener(ArrayList<String> childs, final TextView mAddasFriend) {
        FireBaseDataRefrenceUtils.getInstance().getDataValueEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    FriendAddingModel model = snapshot.getValue(FriendAddingModel.class);
                    // Compared case-sensitively here, unlike the case-insensitive checks in
                    // checkIsFriendAlready.
                    if (model.getmFRstatus().equals("FriendReqAccept"))
                        mAddasFriend.setText(R.string.text_already_friend);
                }
            }
        });
    }

    /**
     * Also caches the fetched details as the row's user model. addNewFriend and addtopendingReq
     * read that model, so they depend on this callback having arrived. The model goes to the
     * member itself, wherever a removal above it has moved it by then.
     */
    private void onBind(final TextView mSenderName, final TextView senderplace, final ImageView senderImage, final int position) {
        final RoommatesModel member = roommates.get(position);
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(roommates.get(position).getUserId()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                // The place line joins city and state with a comma, so city Pune and state MH give
                // "Pune, MH".
                mSenderName.setText(Utils.makenameCaps(detail.getFirstname()) + " " + Utils.makenameCaps(detail.getLastname()));
                senderplace.setText(detail.getCity() + ", " + detail.getState());
                // With no picture URL the image view is left as it is.
                if (detail.getProfilePic() != null && detail.getProfilePic().length() > 0) {
                    imageLoader.loadImage(senderImage, detail.getProfilePic(), false);
                }
                UserModel userModel = Utils.detailToUserModel(detail);
                member.setUserModel(userModel);
            }
        });
    }

    /**
     * Finds the first "FriendReq" notification in the member's queue sent by the current user,
     * deletes it, and lowers the count once. The break stops at one match even if
     * duplicates exist.
     */
    private void UpdateNotification(final String uid) {
        // Path is the member's notification queue, the same one sendNotidication pushes to.
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.USER_NOTIFICATION);
        childs.add(uid);
        childs.add(FireBaseChilds.USER_NOTIFICATION_QUEUE);

        FireBaseDataRefrenceUtils.getInstance().searchDataBy(childs, "FriendReq", "type", new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {

                for (DataSnapshot item : snapshot.getChildren()) {
                    NotificaitonReqModel model = item.getValue(NotificaitonReqModel.class);
                    // The sender id is matched ignoring case against the signed-in uid.
                    if (model.getUserModel().getSenderId().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                        FireBaseDataRefrenceUtils.getInstance().deleteKey(item.getRef());
                        changenotificationcount(uid, false);
                        break;
                    }
                }
            }
        });
    }


    /**
     * true raises and false lowers the counter kept for uid.
     */
    private void changenotificationcount(String uid, boolean increase) {
        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(uid, increase);
    }


    @Override
    public int getItemCount() {
        // Follows the shared list, which a block result in checkIsFriendAlready can shrink.
        return roommates.size();
    }

    /**
     * Holds one row's views; the add and chat view ids match the popup menu's item ids.
     */
    public class RoomMateViewHolder extends RecyclerView.ViewHolder {
        TextView mSenderName, mSenderPlace;
        ImageView senderImage, optionMenu;
        TextView addfriend, chatfriend;

        public RoomMateViewHolder(View itemView) {
            super(itemView);
            mSenderName = (TextView) itemView.findViewById(R.id.senderName);
            // The place text goes into the view with id senderLastMessage.
            mSenderPlace = (TextView) itemView.findViewById(R.id.senderLastMessage);
            senderImage = (ImageView) itemView.findViewById(R.id.senderAvatar);
            optionMenu = (ImageView) itemView.findViewById(R.id.optionmenu);
            addfriend = (TextView) itemView.findViewById(R.id.add_user);
            chatfriend = (TextView) itemView.findViewById(R.id.chat_user);
        }
    }
}
