/*
 * Shows friends or pages in a RecyclerView backed by Firebase Realtime Database, and gives each
 * row delete, add, follow, block and unblock actions. On bind, a row gets its name and avatar from
 * its FriendAddingModel at once, then a one-shot user detail fetch may refine them. The bind also
 * attaches value listeners for online status, last message and unread count, plus a child listener
 * for typing status. The holder records these listeners, so the next bind of the same holder
 * removes them first. Menu actions run chains of asynchronous database writes, where one write's
 * completion callback often starts the next.
 */
package com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.NotificationType;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.BlockUserModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.LastMessageModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.OnLineOfflineModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Has one view type only, so every holder is a FriendsViewHolder, and onBindViewHolder casts
 * without checking.
 */
public class FriendsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    /**
     * Holds the caller's list by reference, as the constructor and notifyDataSetChanged(ArrayList)
     * assign it directly; rows read it by position on bind and again inside later callbacks.
     */
    private ArrayList<FriendAddingModel> mFriendList;
    /**
     * Decides action labels for rows that are not pages: FRIENDS gives delete with block or
     * unblock, and any other value gives add with block.
     */
    private final FriendType newFriendType;
    /**
     * Stays null until setOnFriendClickListener is called, and each row click calls it, so it must
     * be set before rows can be clicked.
     */
    private OnChatIntializeListener mOnClickListener;
    /**
     * Loads avatars once at bind time and again when the friend's user detail arrives with a
     * profile picture.
     */
    private final ImageLoader imageLoader;


    public FriendsListAdapter(final Activity activity, ArrayList<FriendAddingModel> models,
                              FriendType newFriendType, ImageLoader imageLoader) {
        this.activity = activity;
        this.mFriendList = models;
        this.newFriendType = newFriendType;
        this.imageLoader = imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View chatView = LayoutInflater.from(parent.getContext()).inflate(R.layout.infr_item_message_custom_view_holder, parent, false);

        return new FriendsViewHolder(chatView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FriendsViewHolder frdholder = (FriendsViewHolder) holder;
        // The name from the stored model shows at once; bindData may replace it when the fetched
        // user detail arrives.
        frdholder.senderName.setText(Utils.makenameCaps(mFriendList.get(position).getModel().getSenderName()));
        // bindData only starts an asynchronous fetch, so the views it writes are filled later.
        bindData(frdholder.senderName, frdholder.senderavtar, position, frdholder.senderLmessage);
        // A rebound row first drops the value listeners of its earlier bind (online dot, last
        // message, unread count), which would keep writing another friend's data here.
        for (int i = 0; i < frdholder.watchers.size(); i++)
            FireBaseDataRefrenceUtils.getInstance().removeDataValueEvent(frdholder.watchedChilds.get(i), frdholder.watchers.get(i));
        // Both lists are cleared together, because watch keeps them as parallel lists where
        // watchers index i listens at watchedChilds index i.
        frdholder.watchedChilds.clear();
        frdholder.watchers.clear();
        // This must run after the cleanup loop; a watcher registered before it would be removed at
        // once.
        checkUserIsOnlieOrNot(mFriendList.get(position).getModel().getSenderId(), frdholder.onlineview, frdholder);
        // A non-null, non-empty profile value is loaded as an image source; otherwise the
        // placeholder drawable people_ico is shown.
        if (mFriendList.get(position).getModel().getSenderProfile() != null
                && mFriendList.get(position).getModel().getSenderProfile().length() > 0) {
            imageLoader.loadImage(frdholder.senderavtar, mFriendList.get(position).getModel().getSenderProfile(), false);
        } else {
            imageLoader.loadImage(frdholder.senderavtar, R.drawable.people_ico, false);
        }
        // An empty conversation id means no chat yet, so a prompt replaces the last message; last
        // message and unread count are only fetched for INFOUSER rows. Time, unread bubble and
        // type icon start as the layout has them, so a recycled row drops the earlier row's.
        frdholder.sendtime.setText("");
        frdholder.sendtime.setTextColor(ContextCompat.getColor(activity, R.color.timestampSerVer));
        frdholder.unreadmsgbubbles.setVisibility(View.GONE);
        frdholder.type.setVisibility(View.GONE);
        if (mFriendList.get(position).getConversationId().length() == 0)
            frdholder.senderLmessage.setText(R.string.text_start_new_con);
        else
            if (mFriendList.get(position).getUserType().equals(SignUpActivity.INFOUSER)) {
                // Both calls register through watch, so the next bind of this holder removes their
                // listeners.
                getLastMessage(position, frdholder.senderLmessage,
                        frdholder.sendtime, frdholder.type, frdholder);
                getUnReadCount(position, frdholder.sendtime, frdholder.unreadmsgbubbles, frdholder);
            }


        // Page rows always get follow with block disabled, whatever the friend type; the friend
        // type only matters for other rows. Both actions start enabled, as a recycled row may
        // have had them disabled.
        frdholder.deletefrd.setEnabled(true);
        frdholder.blockfrd.setEnabled(true);
        if (mFriendList.get(position).getUserType().equals(SignUpActivity.INFOPAGE)) {
            frdholder.deletefrd.setText(R.string.follow);
            // A disabled block label is the signal createPopMenu uses to hide the block item for
            // this row.
            frdholder.blockfrd.setEnabled(false);
        } else
            if (newFriendType.getFriendType() == FriendType.FRIENDS) {
            frdholder.deletefrd.setText(R.string.delete);
            // A block record exists. If the current user placed it, the row offers unblock. If the
            // friend placed it, block is disabled, so the menu hides it and the current user
            // cannot lift it.
            if (mFriendList.get(position).getBlockusermodel() != null) {
                if (mFriendList.get(position).getBlockusermodel().getByUserId().equals
                        (FireBaseAuthUtils.getInstance().getCurrentuser().getUid()))
                    frdholder.blockfrd.setText(R.string.unblock);
                else
                    frdholder.blockfrd.setEnabled(false);

            } else
                frdholder.blockfrd.setText(R.string.block);

        } else {
            // UNFRIENDS and PAGE_OPEN_CHAT both land here, with the same add and block labels.
            frdholder.deletefrd.setText(R.string.add);
            frdholder.blockfrd.setText(R.string.block);
        }


        // The tag keeps the position of this holder's latest bind; the click handler reads it back
        // instead of the position captured at first bind.
        frdholder.root.setTag(position);

        frdholder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) frdholder.root.getTag();
                // Throws if no listener was set, since mOnClickListener starts as null.
                mOnClickListener.onFriendClick(mFriendList.get(pos));
            }
        });


        // The popup's item handler reads this tag to find which list entry the action applies to.
        frdholder.optionMenu.setTag(position);
        frdholder.optionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hidden delete and block labels are passed in, because the menu takes its
                // item titles and enabled state from them.
                createPopMenu(frdholder.optionMenu, frdholder.deletefrd, frdholder.blockfrd);
            }
        });

        // Runs for every row, whatever its user type. It saves the current last-message text so
        // that text can be restored when a typing entry goes away.
        startMonitorTyping(mFriendList.get(position).getConversationId(), frdholder);

    }

    /**
     * Builds the row's action menu from the current label texts. The action a click runs is chosen
     * by comparing the item title with string resources, so the labels set in onBindViewHolder
     * decide what happens.
     */
    private void createPopMenu(final ImageView mOptionMenu,
                               final TextView deletefrd, final TextView blockfrd) {
        final PopupMenu popup = new PopupMenu(activity, mOptionMenu);
        //Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.popupsearch, popup.getMenu());

        // The two titles come from deletefrd and blockfrd, whose text was set to delete, add or
        // follow and to block or unblock during bind.
        popup.getMenu().getItem(0).setTitle(deletefrd.getText());
        popup.getMenu().getItem(1).setTitle(blockfrd.getText());
        // The block item is hidden when blockfrd is disabled: on page rows, or when the friend
        // placed the block.
        if (!blockfrd.isEnabled())
            popup.getMenu().getItem(1).setVisible(false);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The position comes from the option menu's tag at click time, so it is the one
                // from this holder's latest bind.
                final int pos = (Integer) mOptionMenu.getTag();
                // Both titles are read at click time, for example a first title equal to
                // R.string.delete leads to a confirm dialog and then
                // changeCurrentuserFriendRelation.
                String text = popup.getMenu().getItem(0).getTitle().toString();
                String blockTitle = popup.getMenu().getItem(1).getTitle().toString();
                switch (item.getItemId()) {
                    case R.id.add_user:
                        // deletefrd is disabled after a page join request completes or once the
                        // friend request is accepted; after that the first item does nothing.
                        if (deletefrd.isEnabled()) {
                            if (text.equals(activity.getString(R.string.delete))) {
                                String msg = activity.getString(R.string.msg_friend_delete);
                                Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        changeCurrentuserFriendRelation(pos);
                                    }
                                }, activity);

                            } else if (text.equals(activity.getString(R.string.add))) {
                                String msg = activity.getString(R.string.msg_friend_add);
                                Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startSendingNotification(pos, deletefrd);
                                    }
                                }, activity);
                            } else
                                if (text.equals(activity.getString(R.string.follow))) {
                                    sendNotificationToPage(pos, deletefrd);
                            }
                        }
                        popup.dismiss();
                        break;
                    case R.id.chat_user:
                        // Blocking asks for confirmation first; any other title, which bind only
                        // sets to unblock, removes both block records without asking.
                        if (blockTitle.equals(activity.getString(R.string.block))) {
                            String msg = activity.getString(R.string.msg_friend_block);
                            Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    setblockCurrentUserFromChat(mFriendList.get(pos), blockfrd);
                                }
                            }, activity);

                        } else {
                            unBlockBothUser(mFriendList.get(pos));
                        }

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        popup.show();//showing popup menu
    }

    /**
     * Reads the current user's own detail, turns it into a UserModel and sends a PageJoinReq
     * request to the page's id. On completion it shows a toast, puts the request text on the label
     * and disables it, so the menu's first item does nothing afterwards.
     */
    private void sendNotificationToPage(final int pos, final TextView mAddRoom) {
        FireBaseDataRefrenceUtils.getInstance().
                getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()),
                        new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                            @Override
                            public void OnDataRecive(UserDetail detail) {
                                final UserModel userModel = Utils.detailToUserModel(detail);
                                NotificaitonReqModel model = new NotificaitonReqModel("", "PageJoinReq", userModel);
                                FireBaseDataRefrenceUtils.getInstance().sendPageJoinReq(mFriendList.get(pos).getModel().getSenderId(),
                                        model,
                                        new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                                            @Override
                                            public void OnCallComplete(Exception e) {
                                                L.sT(activity, activity.getString(R.string.text_page_join_req));
                                                mAddRoom.setText(R.string.text_page_join_req);
                                                mAddRoom.setEnabled(false);

                                            }
                                        });
                            }
                        });
    }

    /**
     * Removes the block record from the current user's entry for the friend and then from the
     * friend's entry for the current user. Both removals start without waiting for each other.
     */
    private void unBlockBothUser(FriendAddingModel model) {
        ArrayList<String> childs = ChildsListRef.getFriendListChilds();
        childs.add(model.getModel().getSenderId());
        childs.add(FireBaseChilds.BLOCKUSER);
        FireBaseDataRefrenceUtils.getInstance().removevalue(childs, false);
        unBlockFromOhteruserList(model);

    }

    /**
     * Builds the mirror path by hand: the friend list root, then the friend's id, then the current
     * user's id, then the BLOCKUSER child.
     */
    private void unBlockFromOhteruserList(FriendAddingModel model) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(model.getModel().getSenderId());
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.BLOCKUSER);
        FireBaseDataRefrenceUtils.getInstance().removevalue(childs, false);
    }

    /**
     * Starts the block chain. It writes a BlockUserModel carrying the current user's id on this
     * user's side. On completion it writes the same model on the friend's side, then
     * setBlockOtherUser sets FRIENDRELATION to "Blocked" on both sides. The stored id is what
     * onBindViewHolder compares to offer unblock here and to disable block for the friend.
     */
    private void setblockCurrentUserFromChat(final FriendAddingModel model, final TextView blockfrd) {
        //Block Current user first in current user friendlist
        ArrayList<String> childs = ChildsListRef.getFriendListChilds();
        childs.add(model.getModel().getSenderId());
        childs.add(FireBaseChilds.BLOCKUSER);
        final BlockUserModel blockusermodel = new BlockUserModel(true, FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        FireBaseDataRefrenceUtils.getInstance().pushData(childs, blockusermodel, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                setBlockOtherUser(model, blockusermodel);
                // The label switches to unblock once the first write completes, so the next menu
                // on this row offers unblock.
                blockfrd.setText(R.string.unblock);

            }
        });
    }

    /**
     * The path mirrors the one in unBlockFromOhteruserList, so a later unblock removes exactly
     * this record.
     */
    private void setBlockOtherUser(final FriendAddingModel model, BlockUserModel blockusermodel) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(model.getModel().getSenderId());
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.BLOCKUSER);
        FireBaseDataRefrenceUtils.getInstance().pushData(childs, blockusermodel, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                L.sT(activity, activity.getString(R.string.usr_block));
                changeRelationCurrentuser(model);
            }
        });
    }

    /**
     * Writes "Blocked" to the current user's relation entry for the friend. The friend's side is
     * written right after, without waiting for this write to finish.
     */
    private void changeRelationCurrentuser(FriendAddingModel model) {
        ArrayList<String> childs = ChildsListRef.getFriendListChilds();
        childs.add(model.getModel().getSenderId());
        childs.add(FireBaseChilds.FRIENDRELATION);

        FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, "Blocked", null);
        changeOtherUserFriendRelation(model);
    }

    /**
     * This overload takes a model and sets the friend's relation to "Blocked"; the int overload
     * below deletes the whole entry.
     */
    private void changeOtherUserFriendRelation(FriendAddingModel model) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(model.getModel().getSenderId());
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.FRIENDRELATION);
        FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, "Blocked", null);
    }


    /**
     * Sends a friend request in two steps. It fixes the target queue path under the friend's
     * notification node, then fetches the current user's own record under USER_REFERENCE. The
     * fetched record becomes the sender model that sendNotidication pushes.
     */
    public void startSendingNotification(final int pos, final TextView deletefrd) {
        final ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.USER_NOTIFICATION);
        childs.add(mFriendList.get(pos).getModel().getSenderId());
        childs.add(FireBaseChilds.USER_NOTIFICATION_QUEUE);
        NotificationType type = new NotificationType();
        type.setNotificationType("FriendReq"); //Friend Request
        // A one-element array lets the anonymous callback store its result, because captured local
        // variables must be effectively final.
        final UserModel userModel[] = new UserModel[1];
        ArrayList<String> child = new ArrayList<>();
        child.add(FireBaseChilds.USER_REFERENCE);
        child.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(child,
                new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(UserDetail detail) {
                        userModel[0] = Utils.detailToUserModel(detail);
                        sendNotidication(childs, userModel[0], pos, deletefrd);

                    }
                });

    }

    /**
     * Pushes a FriendReq notification into the friend's queue. When the push completes, it raises
     * the friend's notification counter, changes the label to request-sent and goes on to write
     * the pending request on the current user's side.
     */
    public void sendNotidication(final ArrayList<String> childs, UserModel userModel,
                                 final int pos, final TextView mAddasFriend) {
        NotificaitonReqModel model = new NotificaitonReqModel("", "FriendReq", userModel);
        FireBaseDataRefrenceUtils.getInstance().pushData(childs,
                model,
                true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        // Passing true makes incrementNotificaitonValue count up rather than down.
                        changenotificationcount(mFriendList.get(pos).getModel().getSenderId(), true);
                        mAddasFriend.setText(R.string.text_req_send);
                        checkIsBeforeAnyConversation(pos, mAddasFriend);
                    }
                });

    }

    private void changenotificationcount(String uid, boolean increase) {
        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(uid, increase);
    }

    /**
     * Looks up the current user's existing entry for this friend. If one exists, it is reused with
     * its other fields kept, marked INFOUSER and given status "FriendReq". If none exists, a new
     * entry is built from the row's UserModel with an empty conversation id, so the row later
     * shows the start-new-conversation prompt.
     */
    private void checkIsBeforeAnyConversation(final int pos, final TextView mAddasFriend) {
        final ArrayList<String> childs = ChildsListRef.getFriendListChilds(
                FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(mFriendList.get(pos).getModel().getSenderId());

        FireBaseDataRefrenceUtils.getInstance().getDataByKey(childs,
                new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        if (snapshot.getValue() != null) {
                            FriendAddingModel model = snapshot.getValue(FriendAddingModel.class);
                            model.setUserType(SignUpActivity.INFOUSER);
                            model.setmFRstatus("FriendReq");
                            addtopendingReq(pos, mAddasFriend, model);
                        } else {
                            NotificationType type = new NotificationType();
                            type.setNotificationType("FriendReq"); //Friend Request
                            UserModel userModel = mFriendList.get(pos).getModel();
                            // Calendar's time in milliseconds since the epoch is stored as a
                            // decimal string.
                            userModel.setTimestamp(String.valueOf(Calendar.getInstance().getTime().getTime()));
                            FriendAddingModel model = new FriendAddingModel(userModel, type.getNotificationType(), "",
                                    SignUpActivity.INFOUSER, 1);
                            addtopendingReq(pos, mAddasFriend, model);
                        }
                    }
                });
    }

    /**
     * Writes the pending-request entry without a completion callback, so the toast shows before
     * the write is confirmed. It then keeps listening to the same entry for acceptance.
     */
    private void addtopendingReq(int pos, final TextView mAddasFriend, FriendAddingModel model) {
        final ArrayList<String> childs = ChildsListRef.getFriendListChilds();
        childs.add(mFriendList.get(pos).getModel().getSenderId());

        FireBaseDataRefrenceUtils.getInstance().pushData(childs, model, false, null);
        L.sT(activity,
                activity.getString(R.string.msg_friend_req));
        // This listener is registered outside watch, so the holder's cleanup on rebind does not
        // cover it.
        addValueEventListener(childs, mAddasFriend);
    }

    /**
     * Only status "FriendReqAccept" changes the label, to already-friend, and disables it. A
     * missing entry or any other status leaves the label as it is.
     */
    private void addValueEventListener(ArrayList<String> childs, final TextView mAddasFriend) {
        FireBaseDataRefrenceUtils.getInstance().getDataValueEvent(childs,
                new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        if (snapshot.getValue() != null) {
                            FriendAddingModel model = snapshot.getValue(FriendAddingModel.class);
                            if (model.getmFRstatus().equals("FriendReqAccept")) {
                                mAddasFriend.setText(R.string.text_already_friend);
                                mAddasFriend.setEnabled(false);
                            }
                        }
                    }
                });
    }


    /**
     * Deletes the friendship from both sides: the current user's entry for the friend here, then
     * the friend's entry for the current user. The toast follows the second removal call without
     * waiting for either to finish.
     */
    private void changeCurrentuserFriendRelation(int pos) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(mFriendList.get(pos).getModel().getSenderId());
        FireBaseDataRefrenceUtils.getInstance().removevalue(childs, false);
        changeOtherUserFriendRelation(pos);
    }

    /**
     * This int overload deletes the friend's whole entry for the current user; the model overload
     * above only writes "Blocked".
     */
    private void changeOtherUserFriendRelation(int pos) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(mFriendList.get(pos).getModel().getSenderId());
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        FireBaseDataRefrenceUtils.getInstance().removevalue(childs, false);
        L.sT(activity, activity.getString(R.string.friend_deleted));

    }

    /**
     * Watches the conversation's typingStatus children, one child per user key. A child added for
     * anyone other than the current user replaces the last-message line with the typing text in
     * green. Removing that child puts back the text saved just before, in gray. The current user's
     * own typing entry is ignored.
     */
    private void startMonitorTyping(String conversationId, FriendsViewHolder holder) {
        final TextView senderLmessage = holder.senderLmessage;
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.PRIVATE_CHAT_REF);
        childs.add(conversationId);
        // Holds the text to restore. It is an array so the anonymous listener can update it.
        final String[] lastMessage = {senderLmessage.getText().toString()};
        DatabaseReference chatRef = FirebaseDatabase.getInstance().getReference();
        // The path always has two segments here, the chat root and the conversation id, so the
        // loop always runs.
        if (childs.size() > 0) {
            for (int i = 0; i < childs.size(); i++) {
                chatRef = chatRef.child(childs.get(i));
            }
        }
        final DatabaseReference typingStatusRef = chatRef.child(FireBaseChilds.typingStatus);
        // A rebound row first drops the listener of its earlier bind, which would put back a stale
        // text.
        if (holder.typingListener != null)
            holder.typingStatusRef.removeEventListener(holder.typingListener);
        // Kept on the holder so the next bind can remove this listener from the reference it was
        // added to.
        holder.typingStatusRef = typingStatusRef;
        holder.typingListener = typingStatusRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The text is saved again on each add, so a removal restores the line as it was
                // just before that typing entry appeared.
                lastMessage[0] = senderLmessage.getText().toString();
                if (!dataSnapshot.getKey().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                    UserModel model = dataSnapshot.getValue(UserModel.class);
                    senderLmessage.setText(activity.getString(R.string.typing_string, model.getSenderName()));
                    senderLmessage.setTextColor(ContextCompat.getColor(activity, R.color.green));
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.getKey().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                    senderLmessage.setText(lastMessage[0]);
                    // The restored text is always painted gray, whatever color it had before
                    // typing began.
                    senderLmessage.setTextColor(ContextCompat.getColor(activity, R.color.gray));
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
     * Keeps the online dot current through a watched value listener on the friend's online/offline
     * path. Only a stored online flag of true shows the online bubble; a missing value, a null
     * flag or false all show the offline bubble.
     */
    private void checkUserIsOnlieOrNot(String senderId, final ImageView onlineview, FriendsViewHolder holder) {
        watch(holder, ChildsListRef.getOnLineOfllineChilds(senderId),
                new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        if (snapshot.getValue() != null) {
                            OnLineOfflineModel model = snapshot.getValue(OnLineOfflineModel.class);
                            if (model.getOnline() != null) {
                                if (model.getOnline()) {
                                    onlineview.setBackgroundResource(R.drawable.shape_bubble_online);
                                } else {
                                    onlineview.setBackgroundResource(R.drawable.shape_bubble_offline);
                                }
                            } else {
                                onlineview.setBackgroundResource(R.drawable.shape_bubble_offline);
                            }
                        } else {
                            onlineview.setBackgroundResource(R.drawable.shape_bubble_offline);
                        }
                    }
                });
    }

    /**
     * Fetches the friend's UserDetail once. It applies the result only when the list entry at the
     * captured position still has the same sender id as the returned detail's uid.
     */
    private void bindData(final TextView senderName, final ImageView senderavtar,
                          final int position, final EmojiconTextView senderLmessage) {

        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(mFriendList.get(position).getModel().getSenderId()),
                new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(UserDetail detail) {
                        if (mFriendList.get(position) != null) {
                            if (mFriendList.get(position).getModel().getSenderId().equals(detail.getUid())) {
                                // A page row shows the detail's first name as its title and its
                                // last name in the message line. An INFOUSER row keeps the model's
                                // name. A row with an empty user type shows the first and last
                                // name joined by a space, each passed through Utils.makenameCaps.
                                if (mFriendList.get(position).getUserType().length() > 0) {
                                    if (mFriendList.get(position).getUserType().equals(SignUpActivity.INFOPAGE)) {
                                        senderName.setText(Utils.makenameCaps(detail.getFirstname()));
                                        senderLmessage.setText(Utils.makenameCaps(detail.getLastname()));
                                    }
                                } else
                                    senderName.setText(Utils.makenameCaps(detail.getFirstname())
                                            + " " + Utils.makenameCaps(detail.getLastname()));

                                // The avatar changes only when the detail has a non-empty picture;
                                // otherwise the image set during bind stays.
                                if (detail.getProfilePic() != null && detail.getProfilePic().length() > 0) {
                                    imageLoader.loadImage(senderavtar, detail.getProfilePic(), false);
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Watches the conversation's last-message node. It maps the message type, ignoring case, to a
     * label and an icon: for example img shows "Photo" with the photo icon. Googleplay and
     * webshare keep the message text but show their icon, and any other type hides the icon and
     * shows the text. A snapshot with no type changes nothing.
     */
    private void getLastMessage(final int position, final TextView senderLmessage,
                                final TextView sendtime, final ImageView type, FriendsViewHolder holder) {

        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.PRIVATE_CHAT_REF);
        childs.add(mFriendList.get(position).getConversationId());
        childs.add(FireBaseChilds.LASTMESSAGES_REF);

        watch(holder, childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    LastMessageModel model = snapshot.getValue(LastMessageModel.class);
                    if (model.getType() != null) {
                        // The type view is checked for null before any label or icon is set, so
                        // with no type view the message text is not updated either, though the
                        // time still is.
                        if (type != null) {
                            if (model.getType().equalsIgnoreCase("img")) {
                                senderLmessage.setText("Photo");
                                type.setBackgroundResource(R.drawable.photo_icon_hd);
                                type.setVisibility(View.VISIBLE);
                            } else if (model.getType().equalsIgnoreCase("loc")) {
                                senderLmessage.setText("Location");
                                type.setBackgroundResource(R.drawable.location_icon_hd);
                                type.setVisibility(View.VISIBLE);
                            } else if (model.getType().equalsIgnoreCase("audio")) {
                                senderLmessage.setText("Audio");
                                type.setBackgroundResource(R.drawable.camera);
                                type.setVisibility(View.VISIBLE);
                            } else if (model.getType().equalsIgnoreCase("doc")) {
                                senderLmessage.setText("File");
                                type.setBackgroundResource(R.drawable.camera);
                                type.setVisibility(View.VISIBLE);
                            } else if (model.getType().equalsIgnoreCase("Youtube")) {
                                senderLmessage.setText("Youtube");
                                type.setBackgroundResource(R.drawable.video_icon_hd);
                                type.setVisibility(View.VISIBLE);
                            } else if (model.getType().equalsIgnoreCase("googleplay")) {
                                senderLmessage.setText(model.getLastMessage());
                                type.setBackgroundResource(R.drawable.google_play_store);
                                type.setVisibility(View.VISIBLE);
                            } else if (model.getType().equalsIgnoreCase("webshare")) {
                                senderLmessage.setText(model.getLastMessage());
                                type.setBackgroundResource(R.drawable.share_web_icon);
                                type.setVisibility(View.VISIBLE);
                            } else {
                                type.setVisibility(View.GONE);
                                senderLmessage.setText(model.getLastMessage());
                            }
                        }
                        // The time comes from the server timestamp, formatted by
                        // Utils.createDateFormat with its flag set to true.
                        sendtime.setText(Utils.createDateFormat(model.getTimestampServer(), true));
                        Log.e("Date", sendtime.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * Watches the current user's unread counter in this conversation. The value's text is parsed
     * as an int: for example 3 shows a visible bubble reading "3" and a green time, while 0 hides
     * the bubble and restores the default time color. Text that is not an integer makes
     * Integer.parseInt throw.
     */
    private void getUnReadCount(int position, final TextView sendtime, final TextView unreadmsgbubbles, FriendsViewHolder holder) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.PRIVATE_CHAT_REF);
        childs.add(mFriendList.get(position).getConversationId());
        childs.add(FireBaseChilds.UNREADCOUNT);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.COUNT);

        watch(holder, childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    int count = Integer.parseInt(snapshot.getValue().toString());
                    if (count != 0) {
                        unreadmsgbubbles.setVisibility(View.VISIBLE);
                        unreadmsgbubbles.setText(snapshot.getValue().toString());
                        unreadmsgbubbles.setBackgroundResource(R.drawable.bubble_circle);
                        sendtime.setTextColor(ContextCompat.getColor(activity, R.color.green));
                    } else {
                        unreadmsgbubbles.setVisibility(View.GONE);
                        sendtime.setTextColor(ContextCompat.getColor(activity, R.color.timestampSerVer));
                    }
                }
            }
        });
    }


    /**
     * Listens to the value at childs for the row the holder shows, until the holder is bound
     * again.
     */
    private void watch(FriendsViewHolder holder, ArrayList<String> childs, FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner listener) {
        // Entries go into both lists at the same index, which the removal loop in onBindViewHolder
        // relies on to pair each listener with its path.
        holder.watchedChilds.add(childs);
        holder.watchers.add(FireBaseDataRefrenceUtils.getInstance().getDataValueEvent(childs, listener));
    }

    @Override
    public int getItemCount() {
        return mFriendList.size();
    }



    /**
     * Replaces the held list with the caller's list and redraws every row. Each rebound holder
     * drops its earlier watchers during bind.
     */
    public void notifyDataSetChanged(ArrayList<FriendAddingModel> mFriendList) {
        this.mFriendList = new ArrayList<>();
        this.mFriendList = mFriendList;
        notifyDataSetChanged();
    }

    /**
     * Must be called before any row is clicked, since row clicks call this listener directly.
     */
    public void setOnFriendClickListener(OnChatIntializeListener mListener) {
        this.mOnClickListener = mListener;
    }


    /**
     * Wraps one int chosen from the three constants. onBindViewHolder only checks for FRIENDS, so
     * UNFRIENDS and PAGE_OPEN_CHAT give the same labels.
     */
    public static class FriendType {

        public static final int FRIENDS = 1;
        public static final int UNFRIENDS = 2;
        public static final int PAGE_OPEN_CHAT = 3;
        /**
         * Each adapter keeps its own type, so the friends and the chats tab bind their own labels.
         */
        private int typee;

        /**
         * SOURCE retention means the annotation is only seen by lint and tools; it has no effect
         * at runtime.
         */
        @IntDef({FRIENDS, UNFRIENDS, PAGE_OPEN_CHAT})
        @Retention(RetentionPolicy.SOURCE)
        public @interface FriendTypeDef {
        }

        /**
         * Builds an instance with the type.
         */
        public static FriendType getNewFriendType(int type) {
            FriendType friendType = new FriendType();
            friendType.setFriendType(type);
            return friendType;
        }

        public int getFriendType() {
            return typee;
        }

        public void setFriendType(int type) {
            typee = type;
        }
    }

    /**
     * Holds the row's views together with listener bookkeeping that lives across binds.
     * typingStatusRef and typingListener stay null until the first bind attaches a typing
     * listener.
     */
    private class FriendsViewHolder extends RecyclerView.ViewHolder {

        public ImageView senderavtar;
        public TextView senderName;
        public EmojiconTextView senderLmessage;
        public TextView sendtime;
        public TextView unreadmsgbubbles;
        public FrameLayout root;
        public ImageView onlineview;
        public ImageView type;
        public TextView deletefrd;
        public TextView blockfrd;
        public ImageView optionMenu;
        DatabaseReference typingStatusRef;
        ChildEventListener typingListener;
        /**
         * Parallel lists of watched paths and their value listeners. onBindViewHolder empties both
         * after removing each listener from its path.
         */
        final ArrayList<ArrayList<String>> watchedChilds = new ArrayList<>();
        final ArrayList<ValueEventListener> watchers = new ArrayList<>();

        public FriendsViewHolder(View itemView) {
            super(itemView);
            senderavtar = (ImageView) itemView.findViewById(R.id.senderAvatar);
            senderLmessage = (EmojiconTextView) itemView.findViewById(R.id.senderLastMessage);
            senderName = (TextView) itemView.findViewById(R.id.senderName);
            sendtime = (TextView) itemView.findViewById(R.id.sendDate);
            unreadmsgbubbles = (TextView) itemView.findViewById(R.id.senderUnreadBubble);
            onlineview = (ImageView) itemView.findViewById(R.id.online);
            root = (FrameLayout) itemView.findViewById(R.id.messagelistRootLayout);
            type = (ImageView) itemView.findViewById(R.id.senderLastMessageUserAvatar);
            deletefrd = (TextView) itemView.findViewById(R.id.delete_frd);
            blockfrd = (TextView) itemView.findViewById(R.id.block_frd);
            optionMenu = (ImageView) itemView.findViewById(R.id.optionmenu);

        }
    }


    /**
     * Receives the model of the row that was clicked, read by the position stored in the row's
     * tag.
     */
    public interface OnChatIntializeListener {

        void onFriendClick(FriendAddingModel friendAddingModel);

    }
}
