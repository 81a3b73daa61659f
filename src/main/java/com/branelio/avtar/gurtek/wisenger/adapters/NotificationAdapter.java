/*
 * Shows the current user's notifications in a RecyclerView, picks a row layout from each entry's
 * type string, and turns the option icon on request rows into a popup whose choices start chains
 * of Firebase reads and writes. Rows index two lists kept in step, the notification models and
 * their database keys, and both are reversed once in the constructor. Later callbacks find the
 * sender, the room or page, and the queue entry from the bound position, which is saved on the
 * option icon's tag or captured by the listener. Accepting a friend request or admitting a room
 * knock runs in a fixed order: write the relation or roommate entry, push a notification into the
 * other user's queue, then update this user's own entry and bump the recipient's count, with a
 * feed post for friendships. Rejecting deletes the queue entry, and for friend requests it first
 * resets the relation.
 */
package com.branelio.avtar.gurtek.wisenger.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.RoomActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.NotificationType;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PostReqAModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.models.FeedItem;
import com.branelio.avtar.gurtek.wisenger.services.PostToUserHomeService;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * Positions handed out by this adapter index both notificationsList and notikeys, so the two lists
 * must stay the same length and in the same order for every handler to reach the right database
 * entry.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the Context for popups, dialogs, toasts, started services and the RoomActivity
     * launch.
     */
    private final Activity activity;
    /**
     * Holds the same list object the caller passed in, so the in-place reverse in the constructor
     * also reorders the caller's list.
     */
    private final ArrayList<NotificaitonReqModel> notificationsList;
    /**
     * Database keys of the notifications, aligned by index with notificationsList and used to
     * build paths to entries in the current user's notification queue.
     */
    private final ArrayList<String> notikeys;
    /**
     * View type codes returned by getItemViewType and switched on by onCreateViewHolder and
     * onBindViewHolder; they only need to be distinct, and no type string maps to 2.
     */
    private final int PAGE_REQ = 0;
    private final int FRIEND_REQ = 1;
    private final int ROOM_JOIN_REQ = 3;
    /**
     * Fallback type for a null or unrecognised type string, and the only code that gets a
     * NotiViewHolder.
     */
    private final int NOTIFICAITION_TEXT = 4;
    private final int ROOM_KNOCK_REQ = 5;
    private final int ROOM_CREATED_NEAR_BY = 6;
    private final int ROOM_KNCKED_ACCEPT = 7;
    /**
     * Loads an avatar from either a URL string or a drawable resource into an ImageView; every
     * call here passes false as the last argument.
     */
    private final ImageLoader imageLoader;
    /**
     * Message templates keyed by notification type string, in which "||" is replaced by the
     * sender's name and "//" by the room name.
     */
    private final HashMap<String, String> stringcodes;


    /**
     * Both lists are reversed in place together, so the last element appended shows first and
     * indexes stay paired; e.g. [a,b,c] with keys [ka,kb,kc] become [c,b,a] and [kc,kb,ka], so
     * position 0 shows c and acts on kc.
     */
    public NotificationAdapter(Activity activity, ArrayList<NotificaitonReqModel> list, HashMap<String, String> stringcodes,
                               ArrayList<String> notikeys, ImageLoader imageLoader) {
        this.activity = activity;
        this.notificationsList = list;
        this.stringcodes = stringcodes;
        this.notikeys = notikeys;
        this.imageLoader = imageLoader;
        Collections.reverse(this.notificationsList);
        Collections.reverse(this.notikeys);
    }


    /**
     * The four request types share the infr_item_room_chat layout, nearby-room and accepted-knock
     * rows share inflater_room_created inside a ReqViewHolder, and every other code, including
     * NOTIFICAITION_TEXT, gets a NotiViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == FRIEND_REQ ? new ReqViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.infr_item_room_chat, parent, false)) :
                viewType == PAGE_REQ ? new ReqViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.infr_item_room_chat, parent, false)) :
                        viewType == ROOM_JOIN_REQ ? new ReqViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.infr_item_room_chat, parent, false)) :
                                viewType == ROOM_KNOCK_REQ ? new ReqViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.infr_item_room_chat, parent, false)) :
                                viewType==ROOM_CREATED_NEAR_BY? new ReqViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_room_created, parent, false)):
                                        viewType==ROOM_KNCKED_ACCEPT? new ReqViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_room_created, parent, false)):
                                                new NotiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.infalter_notification, parent, false));

    }

    /**
     * The view type at each position is computed by getItemViewType, so the holder kind always
     * matches the case taken; each request branch writes the position into the option icon's tag
     * so popup handlers can read it when clicked.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        // Stays null for a NotiViewHolder; every request case checks it before touching any view.
        ReqViewHolder reqholder = null;
        if (holder1 instanceof ReqViewHolder)
            reqholder = (ReqViewHolder) holder1;
        switch (getItemViewType(position)) {
            case FRIEND_REQ: {
                if (reqholder != null) {
                    reqholder.personname.setText(notificationsList.get(position).getUserModel().getSenderName());
                    // The profile URL is used only when it is non-null and non-empty; otherwise a
                    // default drawable is loaded, which also replaces any avatar left on a
                    // recycled row.
                    if (notificationsList.get(position).getUserModel().getSenderProfile() != null
                            && notificationsList.get(position).getUserModel().getSenderProfile().length() > 0)
                        imageLoader.loadImage(reqholder.persinavtar, notificationsList.get(position).getUserModel().getSenderProfile(), false);
                    else
                        imageLoader.loadImage(reqholder.persinavtar, R.drawable.dperson, false);
                    reqholder.reqtype.setText(R.string.friend_req);
                    // Popup handlers cast this tag back to int to find the notification when the
                    // user taps a choice.
                    reqholder.optionMenu.setTag(position);

                    // A final copy is needed because reqholder is assigned twice above and so
                    // cannot be captured by the anonymous listener.
                    final ReqViewHolder finalReqholder = reqholder;
                    reqholder.optionMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createFriendRequestPopupMenu(finalReqholder.optionMenu);
                        }
                    });
                }
            }
            break;

            // Page join requests show the sender and fall back to the room/page icon rather than
            // the person icon.
            case PAGE_REQ:
                if (reqholder != null) {
                    reqholder.personname.setText(notificationsList.get(position).getUserModel().getSenderName());
                    if (notificationsList.get(position).getUserModel().getSenderProfile() != null
                            && notificationsList.get(position).getUserModel().getSenderProfile().length() > 0)
                        imageLoader.loadImage(reqholder.persinavtar, notificationsList.get(position).getUserModel().getSenderProfile(), false);
                    else
                        imageLoader.loadImage(reqholder.persinavtar, R.drawable.room_page_ico, false);
                    reqholder.optionMenu.setTag(position);
                    final ReqViewHolder finalReqholder = reqholder;
                    reqholder.optionMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createPopMenuForPageJoin(finalReqholder.optionMenu);
                        }
                    });
                    reqholder.reqtype.setText(R.string.page_req);
                }
                break;

            // A knock is a user asking to be let into a room; allowing it later adds the sender,
            // not the current user, as a roommate.
            case ROOM_KNOCK_REQ:
                if (reqholder != null) {
                    reqholder.personname.setText(notificationsList.get(position).getUserModel().getSenderName());
                   if (notificationsList.get(position).getUserModel().getSenderProfile() != null
                            && notificationsList.get(position).getUserModel().getSenderProfile().length() > 0)
                        imageLoader.loadImage(reqholder.persinavtar, notificationsList.get(position).getUserModel().getSenderProfile(), false);
                    else
                        imageLoader.loadImage(reqholder.persinavtar, R.drawable.room_page_ico, false);
                    reqholder.optionMenu.setTag(position);
                    final ReqViewHolder finalReqholder = reqholder;
                    reqholder.optionMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createPopForRoomKnockingReq(finalReqholder.optionMenu);
                        }
                    });
                    reqholder.reqtype.setText(R.string.room_joining_req);
                }
                break;

            // Shows the room name rather than the sender; the room avatar is loaded when the
            // sender's profile string is non-empty, and the default room icon otherwise.
            case ROOM_JOIN_REQ:
                if (reqholder != null) {
                    reqholder.personname.setText(notificationsList.get(position).getRoomJoinModel().getRoomName());
                    reqholder.reqtype.setText(R.string.room_join_req);
                    if (notificationsList.get(position).getUserModel().getSenderProfile() != null
                            && notificationsList.get(position).getUserModel().getSenderProfile().length() > 0)
                        imageLoader.loadImage(reqholder.persinavtar, notificationsList.get(position).getRoomJoinModel().getRoomAvtar(), false);
                    else
                        imageLoader.loadImage(reqholder.persinavtar, R.drawable.room_page_ico, false);
                    reqholder.optionMenu.setTag(position);
                    final ReqViewHolder finalReqholder = reqholder;
                    reqholder.optionMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the model through the position captured at bind time, not
                            // through the tag, and passes it on so the popup acts on that room.
                            createPopMenuForRoomJoinReq(finalReqholder.optionMenu, notificationsList.get(position).getRoomJoinModel());
                        }
                    });
                }
                break;

            // An accepted knock needs no avatar; it shows the room type with a green "Allowed"
            // label and hides the created label of the shared layout.
            case ROOM_KNCKED_ACCEPT:
                if (reqholder != null) {
                    final RoomJoinModel joinModel = notificationsList.get(position).getRoomJoinModel();
                    reqholder.personname.setText(joinModel.getRoomName());
                    reqholder.reqtype.setText(joinModel.getRoomType());
                    reqholder.distance.setText("Allowed");
                    reqholder.distance.setTextColor(Color.GREEN);
                    reqholder.createdroom.setVisibility(View.GONE);
                    reqholder.optionMenu.setTag(position);
                    reqholder.optionMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The clicked view is the option icon itself, whose tag holds the
                            // position.
                            createPopMenuForRoomJoinReq((ImageView) view, joinModel);
                        }
                    });
                }
                break;

            // A room created nearby is offered like a join request: the click converts its
            // RoomCreationModel into a RoomJoinModel for the popup.
            case ROOM_CREATED_NEAR_BY:
                if (reqholder != null) {
                    final RoomCreationModel roomCreationModel = notificationsList.get(position).getRoomCreationModel();
                    reqholder.personname.setText(notificationsList.get(position).getRoomCreationModel().getName());
                    reqholder.reqtype.setText(notificationsList.get(position).getRoomCreationModel().getType());
                    if(notificationsList.get(position).getRoomCreationModel().getRoomAvatar()!=null
                            && notificationsList.get(position).getRoomCreationModel().getRoomAvatar().length()>0)
                        imageLoader.loadImage(reqholder.persinavtar, notificationsList.get(position).getRoomCreationModel().getRoomAvatar(), false);
                    else
                        imageLoader.loadImage(reqholder.persinavtar, R.drawable.room_page_ico, false);
                   reqholder.optionMenu.setTag(position);
                    final ReqViewHolder finalReqholder = reqholder;
                    reqholder.optionMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RoomJoinModel model=new RoomJoinModel(roomCreationModel);
                            createPopMenuForRoomJoinReq( finalReqholder.optionMenu,model);
                        }
                    });
                    // The Location only carries the room's coordinates for distanceTo; its
                    // provider name plays no part.
                    Location roomlocation=new Location("");
                    roomlocation.setLatitude(roomCreationModel.getLat());
                    roomlocation.setLongitude(roomCreationModel.getLng());
                    // The distance label is filled only when the helper has a current position;
                    // otherwise it keeps whatever text the layout or a recycled row left there.
                    if(LocationHelper.getInstance(activity).getlatLng()!=null){
                        // distanceTo gives meters; e.g. 850 m stays in meters, while 2500 m takes
                        // the else branch and passes 2.5 to Utils.round as kilometers.
                        double distancee=roomlocation.distanceTo(LocationHelper.getInstance(activity).getlatLng());
                        if(distancee<1000)
                            reqholder.distance.setText(""+Utils.round(distancee,2)+" Meters away ");
                        else
                            reqholder.distance.setText(""+Utils.round((distancee/1000),2)+" Kilometers away ");
                    }
                }
                break;

            case NOTIFICAITION_TEXT:
                // This cast holds because NOTIFICAITION_TEXT is the only type onCreateViewHolder
                // maps to a NotiViewHolder.
                NotiViewHolder holder = (NotiViewHolder) holder1;
                String message = "";
                String  notimessage = notificationsList.get(position).getMessage();
                if (notimessage != null)
                    message = notimessage;
                // Type strings longer than three characters replace the stored message with their
                // template; e.g. "RoomJoined" (10 characters) looks up stringcodes, while a null
                // type keeps the raw message.
                String key = notificationsList.get(position).getType();
                if (key != null && key.length() > 3) {
                    message = stringcodes.get(key);
                    // The sender's name is HTML-escaped before it is placed inside the red font
                    // tag, so markup in a name appears as literal text.
                    message = message.replace("||", "<font color='red'>" + htmlText(notificationsList.get(position).getUserModel().getSenderName()) + "</font>");
                }
                // The room placeholder is resolved only when the message contains "//", and then
                // it reads the room name from the entry's RoomJoinModel.
                if (message.contains("//")) {
                    String roomName = notificationsList.get(position).getRoomJoinModel().getRoomName();
                    message = message.replace("//", "<font color='blue'>" + htmlText(roomName) + "</font>");
                }
                // From API 24 the flags overload of Html.fromHtml is used; older releases take the
                // single-argument form. SPANNABLE lets the font colours render.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    holder.notificationtext.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                else
                    holder.notificationtext.setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);
                break;
        }

    }

    /**
     * Reuses the popupsearch menu, retitling its first two items by index, while clicks are told
     * apart by item id (add_user and chat_user).
     */
    private void createPopForRoomKnockingReq(final ImageView optionMenu) {
        PopupMenu popup = new PopupMenu(activity, optionMenu);
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());
        popup.getMenu().getItem(0).setTitle(R.string.allow);
        popup.getMenu().getItem(1).setTitle(R.string.disallow);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The position comes from the tag at click time, so it reflects the row's latest
                // bind.
                final int pos = (int) optionMenu.getTag();
                switch (item.getItemId()) {
                    case R.id.add_user:
                        // The first item is disabled before the asynchronous writes start, and the
                        // popup is dismissed right after.
                        popup.getMenu().getItem(0).setEnabled(false);
                        RoomJoinModel roomJoinModel=notificationsList.get(pos).getRoomJoinModel();
                        // Allowing admits the sender: isjoining true writes the sender's roommate
                        // entry and then notifies them.
                        addroomMemberToRoom(roomJoinModel.getRoomId(),pos,roomJoinModel,true);
                         popup.dismiss();
                        break;
                    case R.id.chat_user:
                        // Disallowing deletes the queue entry at once, without the confirmation
                        // dialog used for page and friend rejections.
                        rejectNotification(pos, "RoomKnockReq");
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Writes the join record under USER_JOINED_ROOMS, then the sender's id, then the room id, and
     * once the write callback fires, adds the sender as a roommate; the follow-up runs whatever
     * exception is reported.
     */
    private void addRoomToJoinedRoomListKnock(final int pos) {
        final RoomJoinModel roomJoinModel=notificationsList.get(pos).getRoomJoinModel();
        // Stamps the join time on the model held in the list, so later reads of this entry see it
        // too.
        roomJoinModel.setJoinTimeStamp(String.valueOf(Utils.getTime()));
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.USER_JOINED_ROOMS);
        childs.add(notificationsList.get(pos).getUserModel().getSenderId());
        childs.add(roomJoinModel.getRoomId());
        FireBaseDataRefrenceUtils.getInstance().pushData(childs, roomJoinModel, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                addroomMemberToRoom(roomJoinModel.getRoomId(),pos,roomJoinModel,true);
            }
        });
    }

    /**
     * With isjoining true the member is the notification's sender, being admitted; with false it
     * is the current user, entering the room. The entry is read once and written only if it is
     * missing or not yet "RoomJoined". Afterwards either the sender is notified or RoomActivity
     * opens with flags saying what was written.
     */
    private void addroomMemberToRoom(final String roomId,final int pos,final RoomJoinModel roomJoinModel,final boolean isjoining) {
       final ArrayList<String> childs= ChildsListRef.getRoomMatesChilds(roomId);
       String id;
        if(isjoining)
            id=notificationsList.get(pos).getUserModel().getSenderId();
        else
            id=FireBaseAuthUtils.getInstance().getCurrentuser().getUid();
        // The path now points at this member's own entry under the room's roommates.
        childs.add(id);
        // Admitted members start as "RoomReqAccept"; a user entering on their own is recorded as
        // "RoomJoined".
        final RoommatesModel roommatesModel=new RoommatesModel(id,Utils.getTime(),"RoomReqAccept");
        if(!isjoining)
            roommatesModel.setStatus("RoomJoined");

        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                boolean writeData=false;
                boolean modifyData=false;
                // E.g. an existing "RoomReqAccept" entry for a user entering is overwritten with
                // "RoomJoined" and modifyData becomes true; an existing "RoomJoined" entry is left
                // as is and both flags stay false; no entry sets writeData.
                if(snapshot.getValue()!=null){
                    RoommatesModel roommatesModel1=snapshot.getValue(RoommatesModel.class);
                    if(!roommatesModel1.getStatus().equalsIgnoreCase("RoomJoined")){
                        FireBaseDataRefrenceUtils.getInstance().pushData(childs,roommatesModel,false,null);
                        modifyData=true;
                    }
                }else{
                    writeData=true;
                    FireBaseDataRefrenceUtils.getInstance().pushData(childs,roommatesModel,false,null);
                }
                // The follow-up runs whether or not anything was written above.
                if(isjoining){
                    sendNotificationMessagetoRoomSender(pos,"RoomReqAccept",roomJoinModel);
                }else{
                    toRoomActivity(roomJoinModel,isjoining,writeData, modifyData);
                }
            }
        });

    }

    /**
     * Loads the current user's details, builds a notification carrying them and the room, pushes
     * it into the original sender's queue, then updates this user's own entry and raises the
     * sender's notification count.
     */
    private void sendNotificationMessagetoRoomSender(final int pos,final String type,final RoomJoinModel roomJoinModel) {
        final ArrayList<String> usercilds=ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(usercilds, new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
               final UserModel userModel=Utils.detailToUserModel(detail);
                NotificaitonReqModel notificaitonReqModel=new NotificaitonReqModel();
                notificaitonReqModel.setType(type);
                notificaitonReqModel.setMessage("");
                notificaitonReqModel.setUserModel(userModel);
                notificaitonReqModel.setRoomJoinModel(roomJoinModel);
                // The recipient is the sender of the notification at pos, not the room's admin.
                ArrayList<String> childs=ChildsListRef.getNotificationQueueChilds(notificationsList.get(pos).getUserModel().getSenderId());
                FireBaseDataRefrenceUtils.getInstance().pushData(childs, notificaitonReqModel, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        // Called with "RoomReqAccept", which takes the removal branch of
                        // changeNotificationMessage and strips the type from this user's entry.
                        changeNotificationMessage(pos, "RoomReqAccept");
                        increarenotificationCount(notificationsList.get(pos).getUserModel().getSenderId());
                    }
                });

            }
        });
    }

    /**
     * Accepting makes the page's join records; rejecting first asks for confirmation through a
     * dialog.
     */
    private void createPopMenuForPageJoin(final ImageView optionMenu) {
        PopupMenu popup = new PopupMenu(activity, optionMenu);
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());

        popup.getMenu().getItem(0).setTitle(R.string.accept);
        popup.getMenu().getItem(1).setTitle(R.string.reject);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final int pos = (int) optionMenu.getTag();
                switch (item.getItemId()) {
                    case R.id.add_user:
                        popup.getMenu().getItem(0).setEnabled(false);
                        // "PageJoined" becomes the stored join type and also decides whether a
                        // toast is shown once the member entry is written.
                        addpagetoJoinList(pos, "PageJoined");
                        popup.dismiss();
                        break;
                    case R.id.chat_user:
                    {
                        String msg=activity.getString(R.string.msg_reject_req);
                        Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Runs only from the dialog's click listener, so the entry stays
                                // until the user confirms.
                                rejectNotification(pos, "PageJoinReq");
                            }
                        },activity);
                    }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }


    /**
     * Targets the current user's queue entry whose key sits at the same index as the notification.
     */
    private void rejectNotification(int pos, String reqType) {
        ArrayList<String> childs = ChildsListRef.getNotificationQueueChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(notikeys.get(pos));
        // A rejected friend request first resets the sender's relation to "UNKNOWN" and removes
        // the entry only after that write reports back; other request types are removed at once.
        if (reqType.equals("FriendReq")) {
            setFriendTypeToUnknown(notificationsList.get(pos).getUserModel().getSenderId(), childs);
        } else {
            FireBaseDataRefrenceUtils.getInstance().removevalue(childs, false);
        }

    }


    /**
     * Writes "UNKNOWN" at the sender's friend-list entry for the current user, then removes the
     * notification path passed in as child inside the completion callback.
     */
    private void setFriendTypeToUnknown(String senderId, final ArrayList<String> child) {
        final ArrayList<String> childs = ChildsListRef.getFriendListChilds(senderId);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.FRIENDRELATION);
        FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, "UNKNOWN", new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                FireBaseDataRefrenceUtils.getInstance().removevalue(child, false);
            }
        });
    }


    /**
     * "Add" records the room in the joined list and the current user as a roommate, then notifies
     * the room admin; "Enter" goes through the roommate check and opens the room.
     */
    private void createPopMenuForRoomJoinReq(final ImageView optionMenu, final RoomJoinModel roomJoinModel) {
        PopupMenu popup = new PopupMenu(activity, optionMenu);
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());

        popup.getMenu().getItem(0).setTitle(R.string.add);
        popup.getMenu().getItem(1).setTitle(R.string.enter);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The model captured when the popup was built is used with the position read from
                // the tag when the item is tapped.
                final int pos = (int) optionMenu.getTag();
                switch (item.getItemId()) {
                    case R.id.add_user:
                        popup.getMenu().getItem(0).setEnabled(false);
                        addRoomToJoinedRoomList(pos,roomJoinModel);
                        popup.dismiss();
                        break;
                    case R.id.chat_user:
                        letUserChatInRoom(pos, roomJoinModel);
                        break;
                }
                return true;

            }
        });
        popup.show();
    }

    /**
     * Treats the current user as the member, so addroomMemberToRoom ends by opening RoomActivity
     * instead of sending a notification.
     */
    private void letUserChatInRoom(int pos, RoomJoinModel model) {
        addroomMemberToRoom(model.getRoomId(),pos,model,false);
    }


    /**
     * Forwards whether the roommate entry was newly written, as deletedataonback, and whether it
     * was modified, so RoomActivity can act on them.
     */
    public void toRoomActivity(RoomJoinModel model,boolean isjoining,boolean deletedataonback,boolean modifyData) {
        RoomActivity.openA(activity, RoomActivity.ROOM_MESSAGE,isjoining, deletedataonback,model,modifyData);
    }


    /**
     * Accepting writes the friend relation; rejecting asks for confirmation before resetting it.
     */
    private void createFriendRequestPopupMenu(final ImageView optionMenu) {
        PopupMenu popup = new PopupMenu(activity, optionMenu);
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());

        popup.getMenu().getItem(0).setTitle(R.string.accept);
        popup.getMenu().getItem(1).setTitle(R.string.reject);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final int pos = (int) optionMenu.getTag();
                switch (item.getItemId()) {
                    case R.id.add_user:
                        popup.getMenu().getItem(0).setEnabled(false);
                        // Starts the acceptance chain: relation write, then notification to the
                        // sender, then friend-list entry and feed post.
                        changeSenderFriendRelation(pos);
                        popup.dismiss();
                        break;
                    case R.id.chat_user:
                    {
                        String msg=activity.getString(R.string.msg_reject_req);
                        Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                rejectNotification(pos, "FriendReq");
                            }
                        },activity);
                    }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        // One row per notification; the list can be empty, giving no rows.
        return notificationsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Compares whole, case-sensitive type strings; e.g. "RoomKnockReq" gives ROOM_KNOCK_REQ,
        // while "RoomJoined" or any unknown string falls through to the text row.
        return notificationsList.get(position).getType() == null ? NOTIFICAITION_TEXT :
                notificationsList.get(position).getType().equals("FriendReq") ? FRIEND_REQ :
                        notificationsList.get(position).getType().equals("RoomJoinReq") ? ROOM_JOIN_REQ :
                                notificationsList.get(position).getType().equals("PageJoinReq") ? PAGE_REQ :
                                        notificationsList.get(position).getType().equals("RoomKnockReq") ? ROOM_KNOCK_REQ :
                                notificationsList.get(position).getType().equals("Room_creation") ? ROOM_CREATED_NEAR_BY :
                                        notificationsList.get(position).getType().equals("RoomReqAccept") ? ROOM_KNCKED_ACCEPT :
                                                NOTIFICAITION_TEXT;
    }

    /**
     * Accepting a page request writes a PageJoinModel under USER_FOLLOW_PAGES, then the sender's
     * id, then the page's id. The key made from the page private chat path is stored both
     * there and in the member entry. The member entry and news feed are created only after this
     * write completes.
     */
    private void addpagetoJoinList(final int pos, final String jointype) {
        // Page details are fetched by the notification's page id; the page's uid and capitalised
        // first name go into the PageJoinModel.
        FireBaseDataRefrenceUtils.getInstance().getOTherUserData(ChildsListRef.getUserDetailChilds(notificationsList.get(pos).getPageId()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                ArrayList<String> childs = new ArrayList<String>();
                childs.add(FireBaseChilds.USER_FOLLOW_PAGES);
                childs.add(notificationsList.get(pos).getUserModel().getSenderId());
                childs.add(detail.getUid());
                final String key = FireBaseDataRefrenceUtils.getInstance().createNewKey(ChildsListRef.getPagePrivateChatchilds());
                final PageJoinModel model = new PageJoinModel(detail.getUid(),
                        Utils.makenameCaps(detail.getFirstname()), key, String.valueOf(Utils.getTime()), jointype);
                FireBaseDataRefrenceUtils.getInstance().pushData(childs, model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        // Both follow-ups start from the same callback and run independently of
                        // each other, whatever exception is reported.
                        addMemberToPageMembers(notificationsList.get(pos).getUserModel().getSenderId(), jointype, key, model, pos);
                        createpageJoinNewsFeed(pos);
                    }
                });
            }
        });
    }

    /**
     * Adds the sender to the page's members with the join type and private chat key, and shows the
     * join toast only for "PageJoined".
     */
    private void addMemberToPageMembers(String senderId, final String jointype, String key, PageJoinModel pagemodel, final int pos) {
        RoommatesModel model = new RoommatesModel(senderId,
                Utils.getTime(), jointype, key);
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getPageRoomMembersChilds(pagemodel.getPageid()), model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                if (jointype.equals("PageJoined")) {
                    L.sT(activity, activity.getString(R.string.msg_page_join));
                }
            }
        });
    }


    /**
     * Pushes the join model under the path ChildsListRef builds from the room id, then records the
     * current user as a roommate once the write reports back.
     */
    private void addRoomToJoinedRoomList(final int pos, final RoomJoinModel model) {
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getJoinedRoomChilds(model.getRoomId()), model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                // Calls the three-argument overload, which writes without reading first.
                addroomMemberToRoom(model.getRoomId(),pos,model);
            }
        });
    }

    /**
     * Writes the current user as "RoomJoined" without checking for an existing entry, then
     * notifies the room admin with type "RoomJoined".
     */
    private void addroomMemberToRoom(String roomId,int pos,RoomJoinModel model) {
        ArrayList<String> childs=ChildsListRef.getRoomMatesChilds(roomId);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        RoommatesModel roommatesModel=new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(),Utils.getTime(),
                "RoomJoined");
        FireBaseDataRefrenceUtils.getInstance().pushData(childs,roommatesModel,false,null);
        sendNotificationMessagetoSender(pos,"RoomJoined",model);

    }

    /**
     * Writes "FriendReqAccept" under FRIEND_LIST_REFRENCE, then the sender's id, then the current
     * user's id, then FRIENDRELATION: the sender's record of the current user. The current user's
     * own record is written later by addfriendtolist.
     */
    private void changeSenderFriendRelation(final int pos) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(notificationsList.get(pos).getUserModel().getSenderId());
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.FRIENDRELATION);
        // The NotificationType only carries the string that is written and stays local.
        final NotificationType type = new NotificationType();
        type.setNotificationType("FriendReqAccept");
        FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, type.getNotificationType(), new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                sendNotificationMessagetoSender(pos, "FriendReqAccept", null);
            }
        });
    }

    /**
     * Reloads the page's details so the page becomes the post's user, posts a page-join item with
     * an empty message and repeat set, then strips the type from this user's notification entry.
     */
    private void createpageJoinNewsFeed(int pos) {
        FireBaseDataRefrenceUtils.getInstance().getOTherUserData(ChildsListRef.getUserDetailChilds(notificationsList.get(pos).getPageId()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                String msg = "";
                UserModel userModel = Utils.detailToUserModel(detail);
                postNewsFeed(msg, userModel, notificationsList.get(pos), true, FeedItem.PAGE_JOIN_POST);
                changeNotificationMessage(pos,"PageJoined");
            }
        });
    }

    /**
     * Pushes a notification carrying the current user into another user's queue: the room admin
     * when a RoomJoinModel is given, the original sender otherwise. The follow-ups depend on the
     * type, and the recipient's count is raised in every case.
     */
    private void sendNotificationMessagetoSender(final int pos, final String type,final RoomJoinModel roomJoinModel) {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                final UserModel userModel = Utils.detailToUserModel(detail);
                NotificaitonReqModel model = new NotificaitonReqModel();
                model.setType(type);
                model.setMessage("");
                model.setUserModel(userModel);
                // Only room joins carry the room model; a friend acceptance sends just the user.
                if(type.equals("RoomJoined"))
                    model.setRoomJoinModel(roomJoinModel);
                // E.g. "FriendReqAccept" passes null, so the id is the sender's; "RoomJoined"
                // passes a model, so the id is that room's admin.
                final String id=roomJoinModel!=null?roomJoinModel.getAdminId():notificationsList.get(pos).getUserModel().getSenderId();
                FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getNotificationQueueChilds(id),
                        model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                       if (type.equals("FriendReqAccept")) {
                            // Writes the current user's own friend-list entry before the feed post
                            // is built.
                            checkIsBeforeAnyConversation(pos);
                            // Every name is capitalised and HTML-escaped, then wrapped in bold
                            // blue font tags before being joined into the feed message.
                            String msg = "<font color='#0099ff'> <b>" + htmlText(Utils.makenameCaps(detail.getFirstname())) + " "
                                    + htmlText(Utils.makenameCaps(detail.getLastname())) + "</b></font>" + " and " + "<font color='#0099ff'> <b>" + htmlText(Utils.makenameCaps(notificationsList.get(pos).getUserModel().getSenderName())) + "</b></font>" + " are now friend";
                            postNewsFeed(msg, userModel, notificationsList.get(pos), false, FeedItem.FRIENDSHIP_POST);
                        }
                        if(type.equals("RoomJoined")){
                            // The own entry's type is removed here, because "RoomJoined" takes the
                            // removal branch.
                            changeNotificationMessage(pos,"RoomJoined");
                            String msg = "<font color='#0099ff'> <b>" + htmlText(Utils.makenameCaps(detail.getFirstname())) + " "+ htmlText(Utils.makenameCaps(detail.getLastname()))
                                    + " </b></font>" + "joined Room " + "<font color='#0099ff'> <b>" 
                                    + htmlText(Utils.makenameCaps(roomJoinModel.getRoomName())) + "</b></font>";
                            postNewsFeed(msg, userModel, notificationsList.get(pos), false, FeedItem.ROOM_JOIN_POST);
                        }
                        increarenotificationCount(id);
                    }
                });
            }
        });
    }

    /**
     * Reads the current user's friend-list entry for the sender. If one exists, its status is
     * changed to "FriendReqAccept"; if not, a new FriendAddingModel is built from the sender's
     * model. Either way the result goes to addfriendtolist.
     */
    private void checkIsBeforeAnyConversation(final int pos) {
        ArrayList<String> childs = ChildsListRef.getFriendListChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(notificationsList.get(pos).getUserModel().getSenderId());
        FireBaseDataRefrenceUtils.getInstance().getDataByKey(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    final FriendAddingModel model = snapshot.getValue(FriendAddingModel.class);
                    model.setmFRstatus("FriendReqAccept");
                    addfriendtolist(pos, model);
                } else {
                    NotificationType type = new NotificationType();
                    type.setNotificationType("FriendReqAccept");
                    final UserModel userModel = notificationsList.get(pos).getUserModel();
                    // Stamps the current epoch milliseconds onto the UserModel held in the list,
                    // which is then embedded in the new friend record.
                    userModel.setTimestamp(String.valueOf(Calendar.getInstance().getTime().getTime()));
                    FriendAddingModel model = new FriendAddingModel(userModel, type.getNotificationType(), "", SignUpActivity.INFOUSER, 1);
                    addfriendtolist(pos, model);
                }
            }
        });
    }

    /**
     * The flag is passed as true on every call from this adapter.
     */
    private void increarenotificationCount(String uid) {
        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(uid,true);
    }

    /**
     * null passes through unchanged; other text has HTML special characters escaped, e.g. "<b>"
     * becomes "&lt;b&gt;".
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Writes the current user's record of the sender, the mirror of the entry
     * changeSenderFriendRelation wrote, then updates the notification without waiting, since the
     * push has no listener.
     */
    private void addfriendtolist(final int pos, FriendAddingModel model) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(notificationsList.get(pos).getUserModel().getSenderId());
        FireBaseDataRefrenceUtils.getInstance().pushData(childs, model, false, null);
        changeNotificationMessage(pos,"FriendReqAccept");
    }

    /**
     * Addresses the NOTIFICATION_TYPE child of this user's queue entry. "FriendReqAccept" is
     * written there, so the row picks that type's template; any other type removes the child, and
     * an entry without a type renders as a plain text row.
     */
    private void changeNotificationMessage(int pos,String type) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.USER_NOTIFICATION);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.USER_NOTIFICATION_QUEUE);
        childs.add(notikeys.get(pos));
        childs.add(FireBaseChilds.NOTIFICATION_TYPE);
        if (type.equals("FriendReqAccept")) {
            FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, type, null);
        } else {
            FireBaseDataRefrenceUtils.getInstance().removevalue(childs, true);
        }
    }

    /**
     * postType 3: friend request accepted, 7: page joined, 8: room joined
     */
    private void postNewsFeed(final String msg, final UserModel cUser, final NotificaitonReqModel otherUser, final boolean repeat, int postType) {
        // Builds a PostReqAModel by post type, writes the FeedItem under NEWS_FEED with a fresh
        // key, then starts PostToUserHomeService for one user. With repeat set, it first writes a
        // second copy that carries the other user's model.
        final ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.NEWS_FEED);
        PostReqAModel model;
        if(postType==FeedItem.ROOM_JOIN_POST){
            // Prefers the entry's RoomJoinModel and falls back to one built from its
            // RoomCreationModel, as for nearby-room notifications.
            RoomJoinModel roomJoinModel=otherUser.getRoomJoinModel()!=null ?otherUser.getRoomJoinModel(): new RoomJoinModel(otherUser.getRoomCreationModel());
            model = new PostReqAModel(msg,
                    cUser.getSenderName(),roomJoinModel.getRoomName(),cUser.getSenderId(),roomJoinModel.getRoomId());
       }else if(postType==FeedItem.PAGE_JOIN_POST){
            // A page-follow post names the follower first and the page second.
            model = new PostReqAModel(msg, otherUser.getUserModel().getSenderName(), cUser.getSenderName(), otherUser.getUserModel().getSenderId(), cUser.getSenderId());
       }else{
            // Friendship posts name the current user first and the other user second.
            model = new PostReqAModel(msg,
                    cUser.getSenderName(), otherUser.getUserModel().getSenderName(), cUser.getSenderId(), otherUser.getUserModel().getSenderId());
        }
        // The key is created from the bare NEWS_FEED path, before the key itself is appended.
        final String key = FireBaseDataRefrenceUtils.getInstance().createNewKey(childs);
        // The FeedItem stores its own key as its id, matching the path it is written to.
        final FeedItem feedItem = new FeedItem(postType, String.valueOf(Utils.getTime()), key, cUser, model);
        childs.add(key);
        FireBaseDataRefrenceUtils.getInstance().pushData(childs, feedItem, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                if (repeat) {
                    // Changes the same FeedItem after its first write has completed, so the second
                    // copy differs only in user model and id.
                    feedItem.setUserModel(otherUser.getUserModel());
                    // The new key is made while the path still ends with the first key; the path
                    // is then rebuilt as NEWS_FEED plus the new key.
                    String newKey = FireBaseDataRefrenceUtils.getInstance().createNewKey(childs);
                    feedItem.setId(newKey);
                    childs.clear();
                    childs.add(FireBaseChilds.NEWS_FEED);
                    // With one element left, inserting at index 1 is the same as appending.
                    childs.add(1, newKey);
                    FireBaseDataRefrenceUtils.getInstance().pushData(childs, feedItem, false, null);
                    // For a repeated post, the service gets the second copy's key and the
                    // notification sender's uid; otherwise it gets the first key and the current
                    // user's uid.
                    activity.startService(new Intent(activity, PostToUserHomeService.class)
                            .putExtra("pkey", newKey)
                            .putExtra("uID",otherUser.getUserModel().getSenderId()));
                } else
                    activity.startService(new Intent(activity, PostToUserHomeService.class)
                            .putExtra("pkey", key)
                            .putExtra("uID",FireBaseAuthUtils.getInstance().getCurrentuser().getUid()));
            }
        });
    }

   /**
    * Holds the text row; notificationtext receives the HTML-rendered message built in
    * onBindViewHolder.
    */
   public class NotiViewHolder extends RecyclerView.ViewHolder {
        private TextView notificationtext;
        private TextView mAcceptReq;


        public NotiViewHolder(View itemView) {
            super(itemView);

            notificationtext = (TextView) itemView.findViewById(R.id.notification_text);
            mAcceptReq = (TextView) itemView.findViewById(R.id.acceptreq);

        }
    }

   /**
    * Shared by both request layouts; findViewById returns null for ids a layout lacks, and
    * distance and created are written only by the two types inflated from inflater_room_created.
    */
   public class ReqViewHolder extends RecyclerView.ViewHolder {
        ImageView persinavtar;
        TextView reqtype;
        TextView personname;
        TextView distance;
        FrameLayout root;
        ImageView optionMenu;
        TextView createdroom;

        public ReqViewHolder(View itemView) {
            super(itemView);
            // The avatar, type and name views are filled by every request case, so both layouts
            // need these ids.
            persinavtar = (ImageView) itemView.findViewById(R.id.senderAvatar);
            reqtype = (TextView) itemView.findViewById(R.id.senderLastMessage);
            personname = (TextView) itemView.findViewById(R.id.senderName);
            distance = (TextView) itemView.findViewById(R.id.distance);
            root = (FrameLayout) itemView.findViewById(R.id.messagelistRootLayout);
            // The option icon doubles as the carrier of the row position through its tag.
            optionMenu = (ImageView) itemView.findViewById(R.id.optionmenu);
            createdroom = (TextView) itemView.findViewById(R.id.created);

        }
    }
}
