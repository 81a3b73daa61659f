/*
 * Shows one of three invite lists, chosen by DATA_SET_TYPE: app friends, phone contacts or email
 * contacts. For a room invite, app-friend rows query Firebase for an existing roommate entry to
 * set their button state. A tap then sends a join request: it loads the current user's details,
 * pushes a notification to the friend's queue, then bumps their notification count and records a
 * "RoomJoinReq" roommate entry. Contact rows instead launch a plain-text share or an email chooser
 * carrying a fixed invitation text. changeData swaps the list and its type together and refreshes
 * every row.
 */
package com.branelio.avtar.gurtek.wisenger.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.InviteFriendsActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.NotificationType;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.InviteFriendFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class InviteFriendAdapter extends RecyclerView.Adapter<InviteFriendAdapter.InviteViewr> {

    /**
     * These are the values of DATA_SET_TYPE. The switch in onBindViewHolder has no default, so any
     * other value leaves rows unbound.
     */
    public static final int APP_FRIENDS = 0;
    public static final int CONTACT_NUMBER = 1;
    public static final int CONTACT_EMAIL = 2;

    public class InviteViewr extends RecyclerView.ViewHolder {
        TextView mTitle, mSubtitle;
        ImageView userImage;
        TextView mRBtn;

        public InviteViewr(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.name);
            mSubtitle = (TextView) itemView.findViewById(R.id.subText);
            userImage = (ImageView) itemView.findViewById(R.id.user_image);
            mRBtn = (TextView) itemView.findViewById(R.id.friendradiobtn);
        }
    }

    private final InviteFriendFragment.InviteIntractionListener mInviteListener;
    private ArrayList<FriendAddingModel> list;
    private ArrayList<FriendAddingModel> friends;
    /**
     * Read on every bind to decide which model fields fill the row and what the button does. It is
     * set only by the constructor and by changeData.
     */
    private int DATA_SET_TYPE;
    Activity mActivity;
    private final ImageLoader imageLoader;

    public InviteFriendAdapter(final InviteFriendFragment.InviteIntractionListener listener,
                               ArrayList<FriendAddingModel> list, int DATA_SET_TYPE, Activity mActivity,
                               ImageLoader imageLoader) {
        this.mInviteListener = listener;
        this.list = list;
        this.friends = new ArrayList<>();
        this.DATA_SET_TYPE = DATA_SET_TYPE;
        this.mActivity = mActivity;
        this.imageLoader=imageLoader;
    }

    public void changeData(ArrayList<FriendAddingModel> list, int DATA_SET_TYPE) {
        this.list = list;
        this.DATA_SET_TYPE = DATA_SET_TYPE;
        notifyDataSetChanged();
    }

    @Override
    public InviteViewr onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflt_invite_people, parent, false);
        return new InviteViewr(v);
    }

    int count = 0;

    @Override
    public void onBindViewHolder(final InviteViewr holder, int position) {

        // The same row layout serves all three types, and each case sets its own text and click
        // handler.
        switch (DATA_SET_TYPE) {
            case APP_FRIENDS:
                holder.mTitle.setText(list.get(position).getModel().getSenderName());
                holder.mSubtitle.setText(list.get(position).getModel().getLocation());
                if (list.get(position).getModel().getSenderProfile() != null && list.get(position).getModel().getSenderProfile().length() > 0) {
                    imageLoader.loadImage(holder.userImage, list.get(position).getModel().getSenderProfile(), false);
                }

                // Keeping the position in the tag lets both the click handler and the asynchronous
                // invite check find the row's current binding after recycling.
                holder.mRBtn.setTag(position);
                // The invited/joined lookup runs only for room invites, once per bind.
                if (mInviteListener.getInviteType() == InviteFriendsActivity.ROOMINVITE) {
                    checkIsInvitedBefore(mInviteListener.getModel().getRoomId(), list.get(position).getModel().getSenderId(), holder.mRBtn);
                }

                // The current user's own row hides the button. Both branches set visibility
                // because a recycled row may carry the other state.
                if (list.get(position).getModel().getSenderId().equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                    holder.mRBtn.setVisibility(View.GONE);
                } else {
                    holder.mRBtn.setVisibility(View.VISIBLE);
                }

                holder.mRBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) holder.mRBtn.getTag();
                        // Outside room invites, a tap on an app-friend row does nothing.
                        if (mInviteListener.getInviteType() == InviteFriendsActivity.ROOMINVITE) {
                            sendpageJoinReq(list.get(pos).getModel().getSenderId());
                            // The label changes as soon as the request starts, before any Firebase
                            // write completes.
                            holder.mRBtn.setText(R.string.invited);
                            holder.mRBtn.setEnabled(false);
                        }
                    }
                });
                break;

            case CONTACT_NUMBER:
                // For phone contacts the subtitle is the number, but the tap shares only the
                // invitation text through whichever app handles a plain-text ACTION_SEND.
                holder.mTitle.setText(list.get(position).getModel().getSenderName());
                holder.mSubtitle.setText(list.get(position).getModel().getPhoneNumber());

                holder.mRBtn.setTag(position);
                holder.mRBtn.setText(R.string.invite);
                holder.mRBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) holder.mRBtn.getTag();
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getInvitationLink());
                        sendIntent.setType("text/plain");
                        mActivity.startActivity(sendIntent);
                    }
                });
                break;

            case CONTACT_EMAIL:
                holder.mTitle.setText(list.get(position).getModel().getSenderName());
                // For email contacts the model's sender id holds the address. It is shown here and
                // used as the recipient below.
                holder.mSubtitle.setText(list.get(position).getModel().getSenderId());

                holder.mRBtn.setTag(position);
                holder.mRBtn.setText(R.string.invite);
                holder.mRBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) holder.mRBtn.getTag();
                        UserModel m = list.get(pos).getModel();
                        composeEmail(new String[]{m.getSenderId()}, getInvitationLink());
                    }
                });
                break;
        }
    }

    /**
     * A fixed message with a store link. It is used by both contact cases.
     */
    public String getInvitationLink() {
        return "Try Chatrack Messenger for free: \n https://play.google.com/store/apps/details?id=com.chattrack";
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public ArrayList<FriendAddingModel> getSelectedFriends() {
        return friends;
    }

    /**
     * Checks every roommate entry under roomId keyed by senderId. A "RoomJoinReq" status disables
     * the button as invited and "RoomJoined" as joined, and the last matching entry wins. With no
     * data the label goes back to invite and the button is enabled. A result for a friend whose
     * row has since been rebound to another friend is dropped.
     */
    private void checkIsInvitedBefore(String roomId, final String senderId,
                                      final TextView invite) {
        // Rows are matched by the friend's id as the key among the room's roommate entries.
        ArrayList<String> childs = ChildsListRef.getRoomMatesChilds(roomId);
        FireBaseDataRefrenceUtils.getInstance().searchFriendbykey(childs, senderId, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot data) {
                // The tag is read again when the asynchronous result arrives, to test whether the
                // row still shows this friend.
                int pos = (int) invite.getTag();
                if (pos >= list.size() || !senderId.equals(list.get(pos).getModel().getSenderId())) {
                    return;
                }
                if (data.getValue() != null) {
                    Iterator itr = data.getChildren().iterator();
                    while (itr.hasNext()) {
                        DataSnapshot mData = (DataSnapshot) itr.next();
                        RoommatesModel mModel = mData.getValue(RoommatesModel.class);
                        if (mModel != null) {
                            if (mModel.getStatus().equalsIgnoreCase("RoomJoinReq")) {
                                invite.setText(R.string.invited);
                                invite.setEnabled(false);
                            } else if (mModel.getStatus().equalsIgnoreCase("RoomJoined")) {
                                invite.setText("Joined");
                                invite.setEnabled(false);
                            }
                        }
                    }
                } else {
                    invite.setText(R.string.invite);
                    invite.setEnabled(true);
                }
            }
        });
    }

    /**
     * Fetches the current user's details first, because the notification carries them as the
     * requester.
     */
    private void sendpageJoinReq(final String senderId) {
        NotificationType mType = new NotificationType();
        mType.setNotificationType("RoomJoinReq");
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())
                , new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(UserDetail detail) {
                        UserModel userModel = Utils.detailToUserModel(detail);
                        RoomJoinModel roomJoinModel = mInviteListener.getModel();
                        // Stamps the room model returned by the listener with the current time
                        // before it is sent.
                        roomJoinModel.setJoinTimeStamp(String.valueOf(Utils.getTime()));
                        NotificaitonReqModel model = new NotificaitonReqModel("", "RoomJoinReq", userModel, roomJoinModel);
                        sendNotification(model, senderId, roomJoinModel.getRoomId());
                    }
                });
    }

    /**
     * The count increment and the roommate entry both start only after the notification push
     * reports completion, whatever error it carries.
     */
    private void sendNotification(NotificaitonReqModel model, final String senderId, final String roomId) {
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getNotificationQueueChilds(senderId), model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception error) {
                increaseNotificationCount(senderId);
                addToPageRoomMates(roomId, senderId);
            }
        });
    }

    /**
     * Pushes a roommate entry under the room keyed by the invited friend's id, holding the
     * inviter's uid, the time and the status "RoomJoinReq". checkIsInvitedBefore later finds this
     * entry and shows the row as invited.
     */
    private void addToPageRoomMates(String roomId, String senderId) {
        ArrayList<String> child = ChildsListRef.getRoomMatesChilds(roomId);
        child.add(senderId);
        RoommatesModel model = new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), Utils.getTime(), "RoomJoinReq");
        FireBaseDataRefrenceUtils.getInstance().pushData(child, model, false, null);
    }

    private void increaseNotificationCount(String senderId) {
        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(senderId, true);
    }


    /**
     * Opens an SMS composer addressed through an smsto: URI, with the message as its body. It
     * starts only if some activity resolves the intent; otherwise it does nothing.
     */
    public void composeMmsMessage(String message, String phoneNumber) {
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", message);
        if (it.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(it);
        }
    }

    /**
     * Shows a chooser titled "Send Email" of the mail apps, with the addresses as recipients and
     * the given text in the message body.
     */
    public void composeEmail(String[] addresses, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email-style messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        mActivity.startActivity(Intent.createChooser(intent, "Send Email"));
    }
}
