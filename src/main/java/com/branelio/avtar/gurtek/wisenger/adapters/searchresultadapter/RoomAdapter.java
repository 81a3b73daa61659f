/*
 * Shows a list of rooms from the Firebase database as search-result rows and runs the join, knock
 * and enter actions offered from each row's popup menu. onBindViewHolder fills the fixed fields,
 * then starts two asynchronous reads: one sets the action label from the current user's roommate
 * entry, the other counts the room's members and looks up each one's online state to show
 * "online/total". Both callbacks compare a per-bind token, kept in a keyed tag of the online view,
 * and return early once the row has been bound again. The popup takes its items from that action
 * label. Each action writes the user's roommate status, may push a notification to the room
 * admin's queue, and can open RoomActivity.
 */
package com.branelio.avtar.gurtek.wisenger.adapters.searchresultadapter;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.CreateRoomActivity;
import com.branelio.avtar.gurtek.wisenger.activities.RoomActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.NotificationType;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.OnLineOfflineModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.BaseInteractionListener;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;

/**
 * Each row's label text and enabled state, and the popup built from them, decide whether a click
 * joins directly or sends a knock request.
 */
public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomViewHolder> {
    /**
     * Used for the location helper, colours, string lookups, the popup anchor context and
     * launching RoomActivity.
     */
    private final Activity activity;
    private final ArrayList<RoomCreationModel> mRoomsList;
    /**
     * Taken once from the listener in the constructor and reused for every row's avatar.
     */
    ImageLoader mImageLoader;
    private final BaseInteractionListener mListener;
    /**
     * Scratch value only: each checkIsOnline callback reloads it from the row's tag and writes it
     * back, so the real per-row count lives in the view and this field carries nothing between
     * callbacks.
     */
    private int onlineCount;


    /**
     * The list reference is stored as given, and bind and getItemCount read it directly, so the
     * caller's later changes to that list are what get rendered. mListener must be non-null
     * because getImageLoader is called on it here.
     */
    public RoomAdapter(Activity activity, ArrayList<RoomCreationModel> mRoomsList, BaseInteractionListener mListener) {
        this.activity = activity;
        this.mRoomsList = mRoomsList;
        this.mListener = mListener;
        mImageLoader = mListener.getImageLoader();

    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new RoomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.infl_onlinesearch, parent, false));
    }

    @Override
    public void onBindViewHolder(final RoomViewHolder holder, final int position) {
        RoomCreationModel model = mRoomsList.get(position);

        // This resets the online counter kept in the tag. Each bind restarts the count that the
        // checkIsOnline callbacks increment one member at a time. The keyed tag is a fresh mark of
        // this bind, so lookups answered for an earlier room of this holder are dropped.
        holder.mRoomOnlineuser.setTag(0);
        holder.mRoomOnlineuser.setTag(R.id.room_user_online, new Object());

        holder.mRoomName.setText(model.getName());
        // The Location exists only so distanceTo can be used, which returns metres.
        Location roomlocation = new Location("");
        roomlocation.setLatitude(model.getLat());
        roomlocation.setLongitude(model.getLng());
        // The lock label is shown only for the LOCKED restriction. Its text, size, padding and
        // colour are set on each bind, so a recycled holder gets the same look every time.
        if (model.getRestriction().equals(CreateRoomActivity.LOCKED)) {
            holder.mRoomLockedType.setText(model.getRestriction());
            holder.mRoomLockedType.setTextSize(12f);
            holder.mRoomLockedType.setPadding(8, 0, 0, 0);
            holder.mRoomLockedType.setTextColor(Color.RED);
            holder.mRoomLockedType.setVisibility(View.VISIBLE);
        } else
            holder.mRoomLockedType.setVisibility(View.GONE);

        // With no current location from the helper, the distance text is left as it was.
        if (LocationHelper.getInstance(activity).getlatLng() != null) {
            double distancee = roomlocation.distanceTo(LocationHelper.getInstance(activity).getlatLng());
            // Under 1000 the value is shown as metres. For example, 2500 takes the else branch and
            // is divided to 2.5 before Utils.round(…, 2) and the " Kilometers away " suffix.
            if (distancee < 1000) {
                holder.mRoomDistance.setText(Utils.round(distancee, 2) + " Meters away ");
            } else {

                holder.mRoomDistance.setText(Utils.round((distancee / 1000), 2) + " Kilometers away ");
            }
        }

        // The popup handler reads the row index from this tag when clicked, not from the bind-time
        // parameter.
        holder.mOptionMenu.setTag(position);

        // This first label compares against the literal "Open", while the lock label above
        // compares against CreateRoomActivity.LOCKED. checkIsInvitedBefore may replace the label
        // when its lookup answers.
        if (mRoomsList.get(position).getRestriction().equals("Open"))
            holder.mAddRoomH.setText(R.string.add);
        else {
            holder.mAddRoomH.setText(R.string.knock);
        }
        holder.mOptionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopMenu(holder, holder.mAddRoomH);
            }
        });
        mImageLoader.loadImage(holder.mUserImage, mRoomsList.get(position).getRoomAvatar(), R.drawable.camera);
        // Requires a signed-in user, because getUid is called on the current user directly. It
        // must run after the keyed tag is set above, since the lookup captures that token.
        checkIsInvitedBefore(model, FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), holder);
        // Starts the count that fills mRoomOnlineuser asynchronously; until it answers, the view
        // keeps its previous text.
        getTotalUserandOnlineuser(mRoomsList.get(position).getRoomId(), holder.mRoomOnlineuser);

    }

    /**
     * Captures this bind's token before querying, then asks for the room's roommate entries,
     * passing the status child name and the value RoomJoined. Every child of the answer starts one
     * online lookup, and all of them share getChildrenCount as the total. For example, three
     * children start three lookups, each writing "n/3". An empty answer shows "0/0".
     */
    private void getTotalUserandOnlineuser(String roomId, final TextView roomMembers) {

        final Object bind = roomMembers.getTag(R.id.room_user_online);
        final ArrayList<String> childs = ChildsListRef.getRoomMatesChilds(roomId);
        FireBaseDataRefrenceUtils.getInstance().searchDataBy(childs, "RoomJoined", FireBaseChilds.STATUS, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (roomMembers.getTag(R.id.room_user_online) != bind)
                    return;
                if (snapshot.getValue() != null) {
                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                        RoommatesModel model = snapshot1.getValue(RoommatesModel.class);
                        // The same TextView goes in as both roomMembers and members. Passing the
                        // token lets each later callback check it again.
                        checkIsOnline(snapshot.getChildrenCount(), roomMembers, model.getUserId(), roomMembers, bind);
                    }
                } else {
                    roomMembers.setText("0/0");
                }
            }
        });
    }

    /**
     * Runs once per member. It reads the running count from the view's unkeyed tag, adds one if
     * this member is online, stores it back, and redraws "online/total".
     */
    private void checkIsOnline(final long childrenCount, final TextView roomMembers, String userId, final TextView members, final Object bind) {
        FireBaseDataRefrenceUtils.getInstance().getDataByKey(ChildsListRef.getOnLineOfllineChilds(userId), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // A lookup started before the row was bound again counts for no room shown.
                if (members.getTag(R.id.room_user_online) != bind)
                    return;
                // the online count of this row is kept in the view's tag
                onlineCount = (int) members.getTag();
                // A missing snapshot or model leaves the count unchanged but still redraws the
                // text, so every answer refreshes the display.
                if (snapshot.getValue() != null) {
                    final OnLineOfflineModel model = snapshot.getValue(OnLineOfflineModel.class);
                    if (model != null) {
                        if (model.getOnline()) {

                            // Example with three members where A is online, B offline and C
                            // online, answering in that order: the texts go 1/3, 1/3, then 2/3.
                            onlineCount++;


                        }
                        // Writing back to the tag lets the next answer for the same bind continue
                        // from this value instead of from the shared field.
                        roomMembers.setTag(onlineCount);

                    }
                }


                Spannable wordtoSpan = new SpannableString(onlineCount + "/" + childrenCount);
                // The span runs from index 0 to 1, colouring the first character, for example the
                // "2" of "2/3".
                wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.green)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                roomMembers.setText(wordtoSpan);
            }
        });

    }


    /**
     * Builds the row's popup from the current state of the action label, so that label must
     * already reflect the lookup in checkIsInvitedBefore.
     */
    private void createPopMenu(final RoomAdapter.RoomViewHolder holder, final TextView mAddRoomH) {
        final PopupMenu popup = new PopupMenu(activity, holder.mOptionMenu);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());
        // This is the index stored at the last bind of this holder.
        final int pos = (int) holder.mOptionMenu.getTag();

        // Item 0 copies the label's enabled state, so a disabled "request sent" or "joined" label
        // gives a disabled item.
        popup.getMenu().getItem(0).setEnabled(mAddRoomH.isEnabled());


        popup.getMenu().getItem(0).setTitle(mAddRoomH.getText());
        // "Add" keeps both items and titles item 1 as enter. The joined label hides item 0 and
        // titles item 1 as enter. Any other label, such as knock or request sent, hides item 1.
        // This check uses the literal "Add", while the next one uses the string resource.
        if (holder.mAddRoomH.getText().equals("Add"))
            popup.getMenu().getItem(1).setTitle(R.string.enter);
        else {
            if (holder.mAddRoomH.getText().equals(activity.getString(R.string.joined))) {
                popup.getMenu().getItem(0).setVisible(false);
                popup.getMenu().getItem(1).setTitle(R.string.enter);
            } else {
                popup.getMenu().getItem(1).setVisible(false);
            }

        }
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Item 0's title is read at click time, so it follows the label copied in when the
                // popup was built.
                String text = popup.getMenu().getItem(0).getTitle().toString();

                switch (item.getItemId()) {
                    case R.id.chat_user:
                        letUserChatInRoom(pos, false);
                        break;

                    case R.id.add_user:
                        // A title equal to the add string joins directly; any other title sends a
                        // knock request. Both paths disable the label at once, so reopening the
                        // popup shows item 0 disabled.
                        if (text.equals(activity.getString(R.string.add))) {
                            addRoomToJoinedRoomList(pos, popup);
                            mAddRoomH.setEnabled(false);

                        } else {
                            sendRoomJoinReqToAdmin(mRoomsList.get(pos).getAdminId(), mRoomsList.get(pos), popup);
                            mAddRoomH.setEnabled(false);
                            mAddRoomH.setText(R.string.text_req_send_room);
                        }
                        popup.dismiss();
                        break;
                }
                // Returning true marks every click as handled, including ids not matched above.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Reads the current user's roommate entry once before opening the room. isjoining is
     * forwarded as the joining flag.
     */
    private void letUserChatInRoom(final int pos, final boolean isjoining) {
        // The room's roommate path with the current uid added points at this user's own entry.
        final ArrayList<String> childs = ChildsListRef.getRoomMatesChilds(mRoomsList.get(pos).getRoomId());
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        final RoomJoinModel roomJoinModel = new RoomJoinModel(mRoomsList.get(pos).getRoomId(),
                mRoomsList.get(pos).getName(),
                mRoomsList.get(pos).getRoomAvatar(),
                mRoomsList.get(pos).getType(),
                mRoomsList.get(pos).getAdminId(),
                String.valueOf(Utils.getTime()));
        final RoommatesModel roommatesModel = new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(),
                Utils.getTime(),
                "RoomJoined");
        // One read decides the write. No entry writes RoomJoined and sets writeData. An entry with
        // another status, such as RoomJoinReq, is overwritten and sets modifyData. An existing
        // RoomJoined entry writes nothing and leaves both flags false. The flags reach
        // RoomActivity as deleteonback and modifyData.
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                boolean writeData = false;
                boolean modifyData = false;
                if (snapshot.getValue() != null) {
                    RoommatesModel roommatesModel1 = snapshot.getValue(RoommatesModel.class);
                    if (!roommatesModel1.getStatus().equalsIgnoreCase("RoomJoined")) {
                        // The write is given no listener, and the room is opened right after
                        // without waiting for it to finish.
                        FireBaseDataRefrenceUtils.getInstance().pushData(childs, roommatesModel, false, null);
                        writeData = false;
                        modifyData = true;
                    }
                } else {
                    FireBaseDataRefrenceUtils.getInstance().pushData(childs, roommatesModel, false, null);
                    writeData = true;
                }

                toRoomActivity(roomJoinModel, isjoining, writeData, modifyData);
            }
        });


    }

    /**
     * senderId is the current user's uid from onBindViewHolder. The token is read from the online
     * view, so onBindViewHolder must set the keyed tag before calling this.
     */
    private void checkIsInvitedBefore(final RoomCreationModel model, final String senderId, final RoomViewHolder holder) {
        final ArrayList<String> childs = ChildsListRef.getRoomMatesChilds(model.getRoomId());
        final TextView invite = holder.mAddRoomH;
        final Object bind = holder.mRoomOnlineuser.getTag(R.id.room_user_online);

        FireBaseDataRefrenceUtils.getInstance().searchFriendbykey(childs, senderId, true, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // An answer for an earlier bind of this holder would label another room.
                if (holder.mRoomOnlineuser.getTag(R.id.room_user_online) != bind)
                    return;
                // Each child with a known status overwrites the label, so with several children
                // the last matching one decides the label.
                if (snapshot.getValue() != null) {
                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {

                        RoommatesModel model1 = snapshot1.getValue(RoommatesModel.class);
                        if (model1 != null) {
                            // RoomJoinReq is the status addToPageRoomMates writes after a knock,
                            // so a knocked room shows as request sent and disabled.
                            if (model1.getStatus().equalsIgnoreCase("RoomJoinReq")) {
                                invite.setText(R.string.text_req_send_room);
                                invite.setEnabled(false);
                                continue;
                            } else if (model1.getStatus().equalsIgnoreCase("RoomJoined")) {
                                invite.setText(R.string.joined);
                                invite.setEnabled(false);
                                holder.mRoomLockedType.setVisibility(View.GONE);

                                continue;
                            } else if (model1.getStatus().equalsIgnoreCase("RoomReqAccept")) {
                                invite.setText(R.string.add);
                                invite.setEnabled(true);
                                holder.mRoomLockedType.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // onBindViewHolder sets the label text but not its enabled state, so for a
                    // room with no entry this branch is where a label disabled on a recycled row
                    // becomes enabled again.
                    if (model.getRestriction().equals("Open")) {
                        invite.setText(R.string.add);

                        invite.setEnabled(true);
                    } else {
                        invite.setText(R.string.knock);
                        invite.setEnabled(true);
                    }
                }
            }
        });


    }

    /**
     * The caller passes the room's admin id as adminId. The notification goes to that user's
     * queue.
     */
    private void sendRoomJoinReqToAdmin(final String adminId, final RoomCreationModel model, final PopupMenu popup) {
        new NotificationType().setNotificationType("RoomKnockReq");
        // Loads the current user's own details, so the notification carries the sender as a
        // UserModel.
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                UserModel userModel = Utils.detailToUserModel(detail);
                RoomJoinModel roomJoinModel = new RoomJoinModel(model.getRoomId(),
                        model.getName(),
                        model.getRoomAvatar(),
                        model.getType(),
                        model.getAdminId(),
                        String.valueOf(Utils.getTime()));

                roomJoinModel.setJoinTimeStamp(String.valueOf(Utils.getTime()));
                // The type is RoomKnockReq and the message is empty.
                NotificaitonReqModel model1 = new NotificaitonReqModel("", "RoomKnockReq", userModel, roomJoinModel);
                popup.getMenu().getItem(0).setTitle(R.string.text_req_send_room);

                // The room's admin id goes into sendNotification's senderId parameter, so the push
                // targets the admin's notification queue.
                sendNotification(model1, adminId, roomJoinModel.getRoomId());

            }
        });
    }

    /**
     * Pushes the notification to the queue of the id passed in. Once the push completes, it bumps
     * that user's notification count and records the current user's RoomJoinReq roommate entry.
     */
    private void sendNotification(NotificaitonReqModel model, final String senderId, final String roomId) {

        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getNotificationQueueChilds(senderId), model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                increarenotificationCount(senderId);
                addToPageRoomMates(roomId, senderId);
            }
        });
    }

    /**
     * Writes the current user's roommate entry with status RoomJoinReq. checkIsInvitedBefore later
     * turns this status into a disabled request-sent label.
     */
    private void addToPageRoomMates(String roomId, String senderId) {
        ArrayList<String> childs = ChildsListRef.getRoomMatesChilds(roomId);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        RoommatesModel roommatesModel = new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), Utils.getTime(), "RoomJoinReq");
        FireBaseDataRefrenceUtils.getInstance().pushData(childs, roommatesModel, false, null);

    }

    /**
     * Direct join for rooms whose item 0 reads add. It first writes the RoomJoinModel under the
     * room's joined-room path, and only after that write completes does it record membership and
     * open the room.
     */
    private void addRoomToJoinedRoomList(final int pos, final PopupMenu popup) {
        final RoomCreationModel model = mRoomsList.get(pos);
        final RoomJoinModel roomJoinModel = new RoomJoinModel(model.getRoomId(),
                model.getName(), model.getRoomAvatar(),
                model.getType(),
                model.getAdminId(),
                String.valueOf(Utils.getTime()));

        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getJoinedRoomChilds(model.getRoomId()), roomJoinModel, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                popup.getMenu().getItem(0).setTitle(R.string.joined);
                // This call always passes true for isjoining, so the admin is notified.
                addroomMemberToRoom(model.getRoomId(), pos, roomJoinModel, model, true);

            }
        });
    }

    /**
     * Follows the same read-then-write rules as letUserChatInRoom for the user's roommate entry.
     * It also notifies the admin when isjoining is set, then opens the room.
     */
    private void addroomMemberToRoom(String roomId, final int pos, final RoomJoinModel roomJoinModel, final RoomCreationModel model, final boolean isjoining) {
        final ArrayList<String> childs = ChildsListRef.getRoomMatesChilds(roomId);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        final RoommatesModel roommatesModel = new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), Utils.getTime(), "RoomJoined");
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                boolean writeData = false;
                boolean modifyData = false;
                if (snapshot.getValue() != null) {
                    RoommatesModel roommatesModel1 = snapshot.getValue(RoommatesModel.class);
                    if (!roommatesModel1.getStatus().equalsIgnoreCase("RoomJoined")) {
                        FireBaseDataRefrenceUtils.getInstance().pushData(childs, roommatesModel, false, null);
                        writeData = false;
                        modifyData = true;
                    }
                } else {
                    FireBaseDataRefrenceUtils.getInstance().pushData(childs, roommatesModel, false, null);
                    writeData = true;
                }
                // The notification is sent even when the entry was already RoomJoined and nothing
                // was written.
                if (isjoining)
                    sendNotificationMessagetoAdmin(pos, "RoomJoined", roomJoinModel, model);


                toRoomActivity(roomJoinModel, isjoining, writeData, modifyData);
            }
        });

    }

    /**
     * writeData from the callers arrives here as deleteonback. The room is always opened in
     * ROOM_MESSAGE mode.
     */
    public void toRoomActivity(RoomJoinModel model, boolean isjoining, boolean deleteonback, boolean modifyData) {
        RoomActivity.openA(activity, RoomActivity.ROOM_MESSAGE, isjoining, deleteonback, model, modifyData);

    }

    /**
     * Loads the current user's details, builds a notification of the given type with an empty
     * message, and pushes it to the admin's queue, then increments the admin's count.
     */
    private void sendNotificationMessagetoAdmin(final int pos, final String type, final RoomJoinModel roomJoinModel, final RoomCreationModel model) {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {

                UserModel userModel = Utils.detailToUserModel(detail);

                NotificaitonReqModel notificaitonReqModel = new NotificaitonReqModel();

                notificaitonReqModel.setType(type);
                notificaitonReqModel.setMessage("");
                notificaitonReqModel.setUserModel(userModel);
                // The room model is attached only for the RoomJoined type, which is the type
                // passed at the only call site shown.
                if (type.equals("RoomJoined"))
                    notificaitonReqModel.setRoomJoinModel(roomJoinModel);

                FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getNotificationQueueChilds(model.getAdminId()), notificaitonReqModel, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        increarenotificationCount(model.getAdminId());

                    }
                });


            }
        });
    }

    private void increarenotificationCount(String uid) {
        // Delegates to the shared helper, passing true along with the uid.
        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(uid, true);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the stored list reference.
        return mRoomsList.size();
    }

    /**
     * Caches the row's views once. mRoomOnlineuser also carries the unkeyed online-count tag and
     * the keyed per-bind token.
     */
    public class RoomViewHolder extends RecyclerView.ViewHolder {
        ImageView mUserImage, mOptionMenu;
        TextView mRoomName, mRoomDistance, mAddRoomH, mRoomLockedType, mRoomOnlineuser;

        public RoomViewHolder(View itemView) {
            super(itemView);
            mUserImage = (ImageView) itemView.findViewById(R.id.imageview);
            mOptionMenu = itemView.findViewById(R.id.optionmenu);
            mRoomName = (TextView) itemView.findViewById(R.id.name);
            mRoomDistance = (TextView) itemView.findViewById(R.id.distance);
            mAddRoomH = (TextView) itemView.findViewById(R.id.helping_text);
            mRoomLockedType = (TextView) itemView.findViewById(R.id.user_age);
            // The online counter and the per-bind token are both stored as tags on this view.
            mRoomOnlineuser = itemView.findViewById(R.id.room_user_online);

        }
    }
}
