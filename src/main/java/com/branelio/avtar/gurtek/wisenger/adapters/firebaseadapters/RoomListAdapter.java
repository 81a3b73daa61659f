/*
 * Binds a list of RoomJoinModel entries to RecyclerView rows and ties each row to live Firebase
 * Realtime Database data. Each bind loads the avatar and shows the room name and type. It then
 * counts online members with one lookup per member, and attaches a child listener on the room's
 * typing-status node that swaps the second line for a typing notice. A row's option menu lets the
 * room's admin either delete the whole room through RoomDeletionService or edit it in
 * CreateRoomActivity; the deletion shows a progress dialog that the service's ResultReceiver
 * closes. Any other user can only remove themself from the room. The add and notify methods change
 * the list and tell the RecyclerView what changed.
 */
package com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.CreateRoomActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.OnLineOfflineModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.services.RoomDeletionService;
import com.branelio.avtar.gurtek.wisenger.utils.ProgressDlg;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every row uses the one layout and the one RoomViewHolder type, so onBindViewHolder can cast any
 * holder it receives.
 */
public class RoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final ImageLoader imageLoader;
    /**
     * Held by reference, so changes made through addNewRoom, notifyChange or notifyRemoved also
     * show in the caller's list, and the reverse.
     */
    private ArrayList<RoomJoinModel> mRoomList;
    /**
     * May stay null, in which case row taps do nothing.
     */
    private OnRoomListItemClick onRoomItemClickListener;


    /**
     * The list is stored as given and not copied, and it must not be null because getItemCount
     * reads its size.
     */
    public RoomListAdapter(Activity activity, ArrayList<RoomJoinModel> mRoomList, ImageLoader imageLoader) {
        this.activity = activity;
        this.mRoomList = mRoomList;
        this.imageLoader = imageLoader;
    }

    /**
     * The item is inflated with attachToRoot false, because the RecyclerView attaches and recycles
     * item views itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.infr_item_room_chat, parent, false);
        return new RoomViewHolder(view);
    }

    /**
     * Null entries leave the recycled row as it was last bound, including its listeners and texts.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RoomViewHolder roomHolder = (RoomViewHolder) holder;

        if (mRoomList.get(position) != null) {
            // Only a non-null, non-empty avatar string is loaded; otherwise the room placeholder
            // drawable is shown.
            if (mRoomList.get(position).getRoomAvtar() != null && mRoomList.get(position).getRoomAvtar().length() > 0) {
                imageLoader.loadImage(roomHolder.roomavtar, mRoomList.get(position).getRoomAvtar(), false);
            } else {
                imageLoader.loadImage(roomHolder.roomavtar, R.drawable.room_page_ico, false);
            }

            roomHolder.roomName.setText(mRoomList.get(position).getRoomName());
            // The second line starts with the room type, which the typing monitor later saves and
            // restores.
            roomHolder.roomLmessage.setText(mRoomList.get(position).getRoomType());
            // The click reads the list at the bound position when the tap happens, not when the
            // row is bound.
            roomHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RoomListAdapter.this.onRoomItemClickListener != null) {
                        RoomListAdapter.this.onRoomItemClickListener.onRoomItemClick(mRoomList.get(position));
                    }
                }
            });

            // The position stored in the tag is read back by createPopMenu and its menu handler to
            // find the room.
            roomHolder.optionMenu.setTag(position);
            roomHolder.optionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPopMenu(roomHolder.optionMenu, roomHolder.removeRoom);
                }
            });

            // the tag holds the number of online members counted so far for this row, and the
            // keyed tag a fresh mark of this bind, so lookups of an earlier bind are dropped
            roomHolder.roomMembers.setTag(0);
            roomHolder.roomMembers.setTag(R.id.senderUnreadBubble, new Object());
            // Each bind starts a fresh online count for this room; the bind mark set just above
            // filters out replies meant for earlier binds.
            getTotalUserandOnlineuser(mRoomList.get(position).getRoomId(), roomHolder.roomMembers);
            // The send-time field is hidden for every room row.
            roomHolder.sendtime.setVisibility(View.GONE);
            // Called on every bind, so a recycled row moves its typing listener from the previous
            // room to this one.
            startTypingStatusMonitor(mRoomList.get(position).getRoomId(), roomHolder);
        }

    }

    /**
     * The removeRoom TextView carries the chosen label, delete or remove, and the menu handler
     * compares its text to pick the action.
     */
    private void createPopMenu(final ImageView mOptionMenu, TextView deletefrd) {
        PopupMenu popup = new PopupMenu(activity, mOptionMenu);
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());

        final int pos = (int) mOptionMenu.getTag();
        // Only the room's admin sees the second item (Edit) and gets the delete label. This
        // assumes a signed-in user, because getCurrentuser() is dereferenced.
        if (mRoomList.get(pos).getAdminId().equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
            deletefrd.setText(R.string.delete);
            popup.getMenu().getItem(1).setVisible(true);
        } else {
            deletefrd.setText(R.string.remove);
            popup.getMenu().getItem(1).setVisible(false);
        }
        popup.getMenu().getItem(1).setTitle("Edit");
        // The first item's title copies whatever label was just put on the row's TextView.
        popup.getMenu().getItem(0).setTitle(deletefrd.getText());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The position is read again from the tag when an item is clicked, so a rebind in
                // between gives that later position.
                int pos = (int) mOptionMenu.getTag();
                String menustrsingle = popup.getMenu().getItem(0).getTitle().toString();
                String menustrmulti = popup.getMenu().getItem(1).getTitle().toString();

                switch (item.getItemId()) {
                    // Delete and remove both act only from the confirmation dialog's listener, so
                    // dismissing the dialog changes nothing.
                    case R.id.add_user:
                        if (deletefrd.getText().equals(activity.getString(R.string.delete))) {
                            String msg = activity.getString(R.string.msg_room_delete);

                            Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteAllDataOfRoom(mRoomList.get(pos));
                                }
                            }, activity);

                        } else if (deletefrd.getText().equals(activity.getString(R.string.remove))) {

                            String msg = activity.getString(R.string.msg_room_remove);
                            Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeUserJoinedRoom(mRoomList.get(pos).getRoomId());
                                }
                            }, activity);

                        }
                        popup.dismiss();
                        break;
                    // The edit action opens CreateRoomActivity with the room's model and asks for
                    // no confirmation.
                    case R.id.chat_user:
                        toRoomCreationActivity(mRoomList.get(pos));
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    private void toRoomCreationActivity(RoomJoinModel roomJoinModel) {
        CreateRoomActivity.openA(activity, roomJoinModel);
    }

    /**
     * Both entries go into one updateChildren call, so the user's joined-room entry and their
     * membership under the room are deleted together. For uid u1 and room r9, the keys are
     * /USER_JOINED_ROOMS/u1/r9 and /ROOM/r9/ROOM_MEMBERS/u1, both set to null.
     */
    private void removeUserJoinedRoom(String roomId) {
        DatabaseReference dataBase = FireBaseDataRefrenceUtils.getInstance().getDatabaseRef();
        String uid = FireBaseAuthUtils.getInstance().getCurrentuser().getUid();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/" + FireBaseChilds.USER_JOINED_ROOMS + "/" + uid + "/" + roomId, null);
        childUpdates.put("/" + FireBaseChilds.ROOM + "/" + roomId + "/" + FireBaseChilds.ROOM_MEMBERS + "/" + uid, null);
        dataBase.updateChildren(childUpdates);
    }

    private void deleteAllDataOfRoom(final RoomJoinModel roomModel) {

        startDeletingRoomAllData(roomModel);
    }

    /**
     * The progress dialog is shown before the service starts, and only mResultReciver closes it.
     */
    private void startDeletingRoomAllData(final RoomJoinModel roomModel) {
        ProgressDlg.showProgressDialog(activity, "Deleting room...");
        RoomDeletionService.startService(activity, mResultReciver, roomModel);
    }

    /**
     * Built when the adapter is constructed, so the Handler uses that thread's Looper and results
     * are delivered there. Any result code, success or failure, just closes the dialog.
     */
    ResultReceiver mResultReciver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            ProgressDlg.dismissProgressDialog();

        }
    };

    /**
     * Listens to root/ROOM_CHAT/roomId/typingStatus, where each child key is the user id of a
     * member who is typing.
     */
    private void startTypingStatusMonitor(String roomId, RoomViewHolder holder) {
        final TextView roomLmessage = holder.roomLmessage;
        // One-element arrays let the anonymous listener update the saved text and the number of
        // other members typing.
        final String[] lastMessage = {roomLmessage.getText().toString()};
        final int[] typing = {0};
        ArrayList<String> childs = new ArrayList<>();

        childs.add(FireBaseChilds.ROOM_CHAT);
        childs.add(roomId);
        DatabaseReference chatRef = FirebaseDatabase.getInstance().getReference();
        if (childs.size() > 0) {

            for (int i = 0; i < childs.size(); i++) {
                chatRef = chatRef.child(childs.get(i));
            }

        }
        // The loop above walks the two names in order, so this reference points at the
        // typing-status node for this room only.
        DatabaseReference typingStatusRef = chatRef.child(FireBaseChilds.typingStatus);

        // A rebound row first drops the listener of its earlier bind, which would write another
        // room's typing status here.
        if (holder.typingListener != null)
            holder.typingStatusRef.removeEventListener(holder.typingListener);
        holder.typingStatusRef = typingStatusRef;
        // The listener and its reference are stored on the holder, so the next bind of this row
        // can detach them.
        holder.typingListener = typingStatusRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The current text is saved before it is replaced, so removal can restore what was
                // shown before typing began. While another member's typing line shows, it is not
                // saved.
                if (typing[0] == 0)
                    lastMessage[0] = roomLmessage.getText().toString();

                // The key is compared with the signed-in user's uid while ignoring case, so the
                // user's own typing never shows. For example, if A then B start typing, the count
                // goes to 1 and then 2. Removing A leaves 1 and keeps B's notice; removing B
                // brings it to 0 and restores the saved text.
                if (!dataSnapshot.getKey().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                    typing[0]++;
                    // The typing child's value is read as a UserModel only for its sender name.
                    UserModel model = dataSnapshot.getValue(UserModel.class);
                    roomLmessage.setText(activity.getString(R.string.typing_string, model.getSenderName()));
                    roomLmessage.setTextColor(ContextCompat.getColor(activity, R.color.green));
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The saved text is restored only when the last other member typing stops.
                if (!dataSnapshot.getKey().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())
                        && --typing[0] == 0) {
                    roomLmessage.setText(lastMessage[0]);
                    roomLmessage.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * The bind mark is read once here and checked again in every reply, so a row rebound to
     * another room drops replies for the old one.
     */
    private void getTotalUserandOnlineuser(String roomId, final TextView roomMembers) {

        final Object bind = roomMembers.getTag(R.id.senderUnreadBubble);
        ArrayList<String> childs = ChildsListRef.getRoomMatesChilds(roomId);
        FireBaseDataRefrenceUtils.getInstance().searchDataBy(childs, "RoomJoined", FireBaseChilds.STATUS, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (roomMembers.getTag(R.id.senderUnreadBubble) != bind)
                    return;
                // An absent result shows 0/0 at once; otherwise one online lookup is started per
                // roommate.
                if (snapshot.getValue() != null) {
                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                        RoommatesModel model = snapshot1.getValue(RoommatesModel.class);
                        // Every lookup gets the full roommate count as the denominator. The same
                        // TextView is passed as both roomMembers and members.
                        checkIsOnline(snapshot.getChildrenCount(), roomMembers, model.getUserId(), roomMembers, bind);
                    }
                } else {
                    roomMembers.setText("0/0");
                }
            }
        });
    }


    /**
     * Only a scratch value shared by all rows; the real per-row count lives in the member view's
     * tag.
     */
    private int onlineCount = 0;

    /**
     * Each reply adds one to the tag count if that user is online, then redraws "online/total".
     * With 3 members of whom 2 are online, the text can pass through partial values but reads 2/3
     * after the last reply.
     */
    private void checkIsOnline(final long childrenCount, final TextView roomMembers, String userId, final TextView members, final Object bind) {

        FireBaseDataRefrenceUtils.getInstance().getDataByKey(ChildsListRef.getOnLineOfllineChilds(userId), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // A lookup started before the row was bound again counts for no room shown.
                if (members.getTag(R.id.senderUnreadBubble) != bind)
                    return;
                if (snapshot.getValue() != null) {
                    OnLineOfflineModel model = snapshot.getValue(OnLineOfflineModel.class);
                    if (model != null) {
                        if (model.getOnline()) {

                            // The tag was set to an Integer 0 on bind, so the cast reads the count
                            // so far for this row.
                            onlineCount = (int) members.getTag();
                            onlineCount = onlineCount + 1;
                            roomMembers.setTag(onlineCount);

                        }
                    }
                }
                // The text is redrawn for every reply, including offline or absent users, so the
                // total shows as soon as any lookup returns.
                Spannable wordtoSpan = new SpannableString(members.getTag() + "/" + childrenCount);

                // The green span covers only the first character of the text.
                wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.green)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                roomMembers.setText(wordtoSpan);
            }
        });

    }

    /**
     * Implemented by the screen that hosts the list; it receives the tapped row's model.
     */
    public interface OnRoomListItemClick {
        void onRoomItemClick(RoomJoinModel roomModel);
    }

    @Override
    public int getItemCount() {
        return mRoomList.size();
    }


    /**
     * Replaces any earlier listener; passing null turns off row taps.
     */
    public void setOnRoomClickListener(OnRoomListItemClick onItemClickListener) {
        this.onRoomItemClickListener = onItemClickListener;
    }

    /**
     * The given list replaces the current one by reference, and every row is bound again.
     */
    public void notifyDataSetChanged(ArrayList<RoomJoinModel> roomList) {
        this.mRoomList = new ArrayList<>();
        this.mRoomList = roomList;
        notifyDataSetChanged();
    }

    /**
     * The model is appended at the end, so the inserted position is the new last index.
     */
    public void addNewRoom(RoomJoinModel model) {
        mRoomList.add(model);
        notifyItemInserted(mRoomList.size() - 1);

    }

    /**
     * The index must already exist in the list, since set does not grow it.
     */
    public void notifyChange(RoomJoinModel roomJoinModel, int i) {
        mRoomList.set(i, roomJoinModel);
        notifyItemChanged(i);
    }

    /**
     * After the removal, the full refresh rebinds every row, so the positions stored in
     * option-menu tags and click listeners match the shorter list.
     */
    public void notifyRemoved(int i) {
        mRoomList.remove(i);
        notifyItemRemoved(i);
        notifyDataSetChanged();
    }

    /**
     * Views are looked up once per holder and reused across binds.
     */
    public class RoomViewHolder extends RecyclerView.ViewHolder {

        ImageView roomavtar;
        TextView roomLmessage;
        TextView roomName;
        TextView sendtime;
        TextView roomMembers;
        FrameLayout root;
        TextView removeRoom;
        ImageView optionMenu;
        /**
         * Hold the typing listener attached at the last bind, so startTypingStatusMonitor can
         * remove it before adding one for the new room.
         */
        DatabaseReference typingStatusRef;
        ChildEventListener typingListener;

        public RoomViewHolder(View itemView) {
            super(itemView);

            roomavtar = (ImageView) itemView.findViewById(R.id.senderAvatar);
            roomLmessage = (TextView) itemView.findViewById(R.id.senderLastMessage);
            roomName = (TextView) itemView.findViewById(R.id.senderName);
            sendtime = (TextView) itemView.findViewById(R.id.sendDate);
            roomMembers = (TextView) itemView.findViewById(R.id.senderUnreadBubble);
            root = (FrameLayout) itemView.findViewById(R.id.messagelistRootLayout);
            removeRoom = (TextView) itemView.findViewById(R.id.delete_frd);
            optionMenu = (ImageView) itemView.findViewById(R.id.optionmenu);
        }
    }
}
