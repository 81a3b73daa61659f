/*
 * Shows page search results in a list and lets the signed-in user follow a page or open a chat
 * with it. Each bound row gets a live listener on that page's follow record, and the listener
 * switches the Follow and Chat buttons between their followed and unfollowed states. Follow is
 * passed to an outside listener. Chat reads the follow record once and opens the conversation if
 * the record exists. Otherwise it runs a chain of writes (follow record, page member, friend-list
 * entry, reverse friend-list entry), each started from the previous one's completion callback, and
 * the last one opens the chat. The popup menu copies the buttons' state and, after a confirm
 * dialog, clicks the matching button.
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
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.FriendsMessagesActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters.FriendsListAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.NotificationType;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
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

import org.json.JSONArray;

/**
 * Rows are built from the shared searchData list, and every handler looks up its page by index
 * into it, so the list must not change under a bound row without a matching notify call.
 */
public class SearchResultPageAdapter extends RecyclerView.Adapter<SearchResultPageAdapter.PageViewHolder> {
    private final Activity activity;
    private final ArrayList<UserDetail> searchData;
    private FireBaseDataRefrenceUtils mFDataRef;
    private final ImageLoader imageLoader;

    /**
     * The activity is kept for strings, toasts, dialogs, the popup and starting the chat screen;
     * the data helper is taken once from its singleton.
     */
    public SearchResultPageAdapter(FragmentActivity activity, ArrayList<UserDetail> searchData, ImageLoader imageLoader) {
        this.activity = activity;
        this.searchData = searchData;
        mFDataRef = FireBaseDataRefrenceUtils.getInstance();
        this.imageLoader = imageLoader;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.infalter_friend_req, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PageViewHolder holder, final int position) {
        // The first name is shown as the title, and the last name fills the location field.
        holder.mSUserName.setText(Utils.makenameCaps(searchData.get(position).getFirstname()));
        holder.mSUserLocation.setText(searchData.get(position).getLastname());
        // The position is stored as a tag when the row is bound, and the click reads it back, so a
        // recycled holder acts on the position of its latest bind.
        holder.mOptionMenu.setTag(position);
        holder.mOptionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) holder.mOptionMenu.getTag();
                createPopMenu(holder.mOptionMenu, pos, holder.mAddRoom, holder.mStartChat);
            }
        });
        // The live follow listener is attached on every bind and replaces any listener left from
        // an earlier bind of this holder.
        checkIsRoomJoined(position, holder);
        // The image is loaded only when a non-empty picture URL is present.
        if (searchData.get(position).getProfilePic() != null && searchData.get(position).getProfilePic().length() > 0) {
            imageLoader.loadImage(holder.mImageView, searchData.get(position).getProfilePic(), false);
        }


        holder.mStartChat.setText(R.string.chat);
        holder.mAddRoom.setTag(position);
        holder.mStartChat.setTag(position);
        // The label is compared with the "following" string, so a second tap does nothing.
        // onPageRequestListener is called without a null check, so it must be set before the first
        // tap.
        holder.mAddRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) holder.mAddRoom.getTag();
                if (!holder.mAddRoom.getText().equals(activity.getString(R.string.following))) {
                    onPageRequestListener.followPage(searchData.get(position));
                    // The button is marked as followed straight away; the follow listener later
                    // sets it again from the stored record.
                    holder.mAddRoom.setText(R.string.following);
                    holder.mAddRoom.setEnabled(false);
                }

            }
        });


        // Chat goes through checkIfHavePreviewChat, which either opens an existing conversation or
        // first creates the records it needs.
        holder.mStartChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) holder.mStartChat.getTag();
                checkIfHavePreviewChat(pos);
            }
        });


    }

    private void sendNotificationToPage(final int pos, TextView mAddRoom) {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                UserModel userModel = Utils.detailToUserModel(detail);
                NotificaitonReqModel model = new NotificaitonReqModel("", "PageJoinReq", userModel);
                mFDataRef.sendPageJoinReq(searchData.get(pos).getUid(), model, null);
            }
        });
    }

    /**
     * Reads the follow record once. If it exists, the stored PageJoinModel is used to open the
     * chat. If it is missing, the join chain runs with type "UNKNOWN", which checkIsRoomJoined
     * treats as chat-only and so leaves Follow enabled.
     */
    private void checkIfHavePreviewChat(final int pos) {
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.addToUserFollowPages(searchData.get(pos).getUid()), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    PageJoinModel model = snapshot.getValue(PageJoinModel.class);
                    startConversationActivity(model);
                } else {

                    addpagetoJoinList(pos, "UNKNOWN");
                }
            }
        });
    }

    /**
     * Opens the message screen in page open-chat mode for the given join record.
     */
    private void startConversationActivity(PageJoinModel pageModel) {
        FriendsMessagesActivity.openA(activity, pageModel, FriendsListAdapter.FriendType.PAGE_OPEN_CHAT);
    }

    /**
     * Sets the row's buttons from the follow record. Any type other than "UNKNOWN" counts as
     * followed and disables both Follow and Chat. A chat-only "UNKNOWN" record, a null model or no
     * record at all leave the button showing Follow, and both buttons enabled.
     */
    private void checkIsRoomJoined(final int position, PageViewHolder holder) {
        final TextView mAddRoom = holder.mAddRoom;
        final TextView mStartChat = holder.mStartChat;
        // A rebound row first drops the listener of its earlier bind, which would set this row's
        // buttons from another page's record.
        if (holder.followListener != null)
            FireBaseDataRefrenceUtils.getInstance().removeDataValueEvent(holder.followChilds, holder.followListener);
        // The path and listener are kept on the holder so the next bind can remove exactly this
        // subscription.
        holder.followChilds = ChildsListRef.addToUserFollowPages(searchData.get(position).getUid());
        holder.followListener = FireBaseDataRefrenceUtils.getInstance().getDataValueEvent(holder.followChilds, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // Both buttons are enabled again first, so a record that turns back to "UNKNOWN"
                // or is deleted brings back Follow and Chat.
                mAddRoom.setEnabled(true);
                mStartChat.setEnabled(true);
                if (snapshot.getValue() != null) {
                    PageJoinModel model = snapshot.getValue(PageJoinModel.class);
                    if (model != null) {
                        if (!model.getType().equals("UNKNOWN")) {
                            mAddRoom.setText(R.string.following);
                            mAddRoom.setEnabled(false);
                            mStartChat.setEnabled(false);
                        } else {
                            mAddRoom.setText(R.string.follow);

                        }
                    } else {
                        mAddRoom.setText(R.string.follow);
                    }

                } else
                    mAddRoom.setText(R.string.follow);
            }
        });
    }

    /**
     * First step of the join chain. It creates one new key under the page private chat path, and
     * that same key is carried through all later steps as the chat key.
     */
    private void addpagetoJoinList(final int pos, final String jointype) {
        final String key = FireBaseDataRefrenceUtils.getInstance().createNewKey(ChildsListRef.getPagePrivateChatchilds());
        // The join record holds the page uid, the page's first name, the key, the current time as
        // a string, and jointype, which the follow listener reads.
        final PageJoinModel model = new PageJoinModel(searchData.get(pos).getUid(), searchData.get(pos).getFirstname(), key, String.valueOf(Utils.getTime()), jointype);
        // The completion callback does not check e, so the next step runs even when this write
        // failed.
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.addToUserFollowPages(searchData.get(pos).getUid()), model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                addMemberToPageMembers(searchData.get(pos), jointype, key, model, pos);
            }
        });
    }

    /**
     * Second step: adds the current user, with time, join type and chat key, to the page's member
     * list, then moves on to the friend-list step.
     */
    private void addMemberToPageMembers(UserDetail page, final String jointype, final String key, final PageJoinModel pagemodel, final int pos) {
        RoommatesModel model = new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), Utils.getTime(), jointype, key);
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getPageRoomMembersChilds(page.getUid()), model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                // The join toast shows only for "PageJoined"; the chat path passes "UNKNOWN", so
                // it shows no toast.
                if (jointype.equals("PageJoined"))
                    L.sT(activity, activity.getString(R.string.msg_page_join));
                addPagetoTempFriendList(pos, key, pagemodel, jointype);
            }
        });


    }

    private void sendExternalNotification(String pageJoinReq, String token, UserModel userModel) {
        if (token.length() > 0) {
            JSONArray regArray = new JSONArray();
            regArray.put(token);
        }
    }


    /**
     * Third step: writes the page into the friend-list path built from getFriendListChilds plus
     * the page uid. It is stored as a FriendAddingModel tagged INFOPAGE with the shared key.
     */
    private void addPagetoTempFriendList(final int pos, final String key, final PageJoinModel pagemodel, final String jointype) {
        ArrayList<String> childs = ChildsListRef.getFriendListChilds();
        childs.add(searchData.get(pos).getUid());
        NotificationType type = new NotificationType();
        type.setNotificationType(jointype);
        UserModel userModel = Utils.detailToUserModel(searchData.get(pos));

        // The timestamp is epoch milliseconds as a string.
        userModel.setTimestamp(String.valueOf(Calendar.getInstance().getTime().getTime()));
        FriendAddingModel model = new FriendAddingModel(userModel, type.getNotificationType(), key, SignUpActivity.INFOPAGE, 1);
        mFDataRef.pushData(childs, model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                addToPageOpenChat(pos, key, pagemodel, jointype, searchData.get(pos).getFcmToken());
            }
        });
    }


    /**
     * Last step: loads the current user's own details and writes them under FRIEND_LIST_REFRENCE /
     * page uid / current uid, the reverse of the previous entry.
     */
    private void addToPageOpenChat(final int pos, final String key, final PageJoinModel pagemodel, final String jointype, final String fcmToken) {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                ArrayList<String> childs = new ArrayList<>();
                childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                childs.add(searchData.get(pos).getUid());
                childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                NotificationType type = new NotificationType();
                type.setNotificationType(jointype);
                UserModel userModel = Utils.detailToUserModel(detail);
                FriendAddingModel model;
                // The entry is tagged INFOUSER when the current account is a user, and INFOPAGE
                // otherwise.
                if (detail.getInfoType().equals(SignUpActivity.INFOUSER))
                    model = new FriendAddingModel(userModel, type.getNotificationType(), key, SignUpActivity.INFOUSER, 1);
                else
                    model = new FriendAddingModel(userModel, type.getNotificationType(), key, SignUpActivity.INFOPAGE, 1);
                mFDataRef.pushData(childs, model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        // Only the chat flow, whose join type is "UNKNOWN", opens the
                        // conversation, and only after this final write completes.
                        if (jointype == "UNKNOWN") {
                            startConversationActivity(pagemodel);
                        }
                    }
                });
                sendExternalNotification("PageJoinReq", fcmToken, userModel);
            }
        });

    }

    @Override
    public int getItemCount() {
        return searchData.size();
    }

    /**
     * Besides the row views, the holder keeps the follow path and listener of its current bind, so
     * checkIsRoomJoined can remove them on the next bind.
     */
    public class PageViewHolder extends RecyclerView.ViewHolder {
        TextView mSUserName;
        TextView mSUserLocation;
        ImageView mImageView;
        ImageView mOptionMenu;
        TextView mAddRoom;
        TextView mStartChat;
        ArrayList<String> followChilds;
        ValueEventListener followListener;


        PageViewHolder(View itemView) {
            super(itemView);
            mSUserName = (TextView) itemView.findViewById(R.id.name);
            mSUserLocation = (TextView) itemView.findViewById(R.id.location);
            mImageView = (ImageView) itemView.findViewById(R.id.imageview);
            mOptionMenu = (ImageView) itemView.findViewById(R.id.optionmenu);
            mAddRoom = (TextView) itemView.findViewById(R.id.add_user);
            mStartChat = (TextView) itemView.findViewById(R.id.chat_user);


        }
    }

    /**
     * Builds the row's popup from the buttons' current state. Item 0 takes the Follow label and is
     * disabled when Follow is; item 1 takes the Chat label and is hidden when Chat is disabled.
     * This relies on popupsearch listing add_user then chat_user, in that order.
     */
    private void createPopMenu(ImageView mOptionMenu, final int pos, final TextView mAddasFriend, final TextView mStartChat) {

        final PopupMenu popup = new PopupMenu(activity, mOptionMenu);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());
        popup.getMenu().getItem(0).setTitle(mAddasFriend.getText());
        if (mStartChat.isEnabled())
            popup.getMenu().getItem(1).setTitle(mStartChat.getText());
        else
            popup.getMenu().getItem(1).setVisible(false);

        if (!mAddasFriend.isEnabled())
            popup.getMenu().getItem(0).setEnabled(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_user:
                        String msg = activity.getString(R.string.msg_page_follow);
                        Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clicking the button runs its own handler, so the menu and the
                                // button follow the same path.
                                mAddasFriend.performClick();
                            }
                        }, activity);
                        popup.dismiss();
                        break;
                    case R.id.chat_user:
                        msg = activity.getString(R.string.msg_page_chat);
                        Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mStartChat.performClick();
                            }
                        }, activity);
                        popup.dismiss();
                        break;
                }
                // Returning true marks every menu click as handled.
                return true;
            }
        });
        popup.show();

    }

    /**
     * Must be called before any Follow tap, since the click handler uses the listener directly.
     */
    public void setOnPageRequestListener(OnPageJoinRequestListener onPageRequestListener) {
        this.onPageRequestListener = onPageRequestListener;
    }

    private OnPageJoinRequestListener onPageRequestListener;

    /**
     * Receives the tapped page's details when Follow is pressed; the follow write itself happens
     * outside this adapter.
     */
    public interface OnPageJoinRequestListener {
        void followPage(UserDetail model);
    }
}
