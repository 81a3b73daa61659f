/*
 * Shows search results as rows with the listed user's name, picture, distance and age or
 * profession, plus two action buttons and an overflow menu. Each bind chooses actions from the
 * listed user's type. Info users get friend-request and private-chat actions, driven by
 * friend-list entries in Firebase Realtime Database. Other users, when the adapter type is page,
 * get join and chat actions for a page. Every action is a chain of asynchronous reads and writes,
 * each step starting in the previous step's completion callback. Row positions live in view tags
 * and are read at click time, and the holder keeps its listeners so a rebind can detach them.
 */
package com.branelio.avtar.gurtek.wisenger.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.support.annotation.IntDef;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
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
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class OnlineSearchAdapter extends RecyclerView.Adapter<OnlineSearchAdapter.OnlineViewHolder> {

    /**
     * Int constants for the holder kinds, grouped with an IntDef annotation so lint can check int
     * arguments against them. SOURCE retention means the annotation does not exist at run time.
     */
    public static  class  AdapterType {
        public static final int ONLINELISTVIEWHOLDER = 0;
        public static final int ROOMLISTVIEWHOLDER = 1;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({ONLINELISTVIEWHOLDER, ROOMLISTVIEWHOLDER})
        public @interface ViewholderType {
        }

    }
    /**
     * Replaced as a whole by changeData. Callbacks call mList.get(pos) when they run, not when
     * they were set up, so they read whatever list is current at that moment.
     */
    private ArrayList<SearchSettingsModel> mList;
    private Activity activity;
    private FireBaseDataRefrenceUtils mFDataRef;
    /**
     * Compared with SignUpActivity.INFOUSER and INFOPAGE. It chooses age or profession for
     * info-user rows, and whether non-info-user rows get page actions at all.
     */
    private final String type;
    private ImageLoader mImageLoader;


    /**
     * Keeps the caller's list reference instead of a copy and redraws every row, because any row
     * may have changed.
     */
    public void changeData(ArrayList<SearchSettingsModel> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }


    public  OnlineSearchAdapter(Activity activity, ArrayList<SearchSettingsModel> list, String type, ImageLoader loader){
        this.activity = activity;
        this.mList = list;
        this.type = type;
        // The shared helper that builds paths from child lists and performs reads, writes, key
        // creation and listener handling.
        mFDataRef = FireBaseDataRefrenceUtils.getInstance();
        this.mImageLoader= loader;
    }

    @Override
    public OnlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // Every row uses the same layout, whatever viewType is passed.
       return new OnlineViewHolder(LayoutInflater.from(parent.getContext())
               .inflate(R.layout.infl_onlinesearch, parent, false));
    }

    @Override
    public void onBindViewHolder(final OnlineViewHolder holder, final int position) {
        SearchSettingsModel sM = mList.get(position);
        // A null user skips the name and picture, and also every action wiring below, since both
        // branches test user first.
        UserModel user = sM.getUser();
        if(user != null) {
            holder.name.setText(user.getSenderName());
            getUserImageWithId(user.getSenderId(),holder);
        }
        // Built only to call distanceTo against the viewer's position.
        Location location = new Location("");
        location.setLatitude(sM.getLatitude());
        location.setLongitude(sM.getLongitude());
        // A zero on either coordinate counts as "no location". For example, a user at latitude 0.0
        // is shown as "Unable to Locate User".
        if(sM.getLatitude() !=0.0 && sM.getLongitude()!=0.0){
            // Uses the live fix from LocationHelper, or else the last location saved in FcmPref.
            // If both are null, the distance text is not set in this bind.
            Location myLoc = LocationHelper.getInstance(activity).getlatLng();
            if (myLoc ==null){
                myLoc = FcmPref.getInstance(activity).getLastLocation();
            }
            if(myLoc!=null) {
                // distanceTo returns metres. For 850 m the first branch gives about "850.0 Meter
                // away". For 2345 m the second branch divides by 1000 and passes 2.345 to
                // Utils.round with 2.
                double distancee = location.distanceTo(myLoc);
                if (distancee < 1000) {
                    holder.location.setText(Utils.round(distancee,2) + " Meter away ");
                } else {
                    holder.location.setText(Utils.round((distancee / 1000),2) + " Kilometer away ");
                }
            }

        }else{
            holder.location.setText("Unable to Locate User");
        }
        // The adapter position is stored on each clickable view. Click handlers read the tag
        // instead of capturing position, so a recycled holder acts on the row it is bound to now.
        holder.addUser.setTag(position);
        holder.startChat.setTag(position);
        holder.mOptionMenu.setTag(position);
        // A recycled row may come from a friend row with chat hidden or a joined page row.
        holder.startChat.setVisibility(View.VISIBLE);
        // A page row that was joined disables this button, so a reused holder must be enabled
        // again before the state is worked out.
        holder.addUser.setEnabled(true);
        // When the user type is null, no click listeners are set during this bind.
        if(user != null && user.getUserType() != null){
            if(user.getUserType().equals(SignUpActivity.INFOUSER)){
                // Age is shown only when the adapter itself is of info-user type. With no profile,
                // the label reads just "Age ".
                if(type.equals(SignUpActivity.INFOUSER)) {
                    holder.userAge.setVisibility(View.VISIBLE);
                    holder.userAge.setText("Age ");
                    if(sM.getProfile() !=null) {
                        holder.userAge.append(""+sM.getProfile().getAge());
                    }

                }
                else {

                        // With no profile or profession, the age and profession views keep
                        // whatever visibility the holder already had.
                        if(sM.getProfile() !=null && sM.getProfile().getProfession()!=null) {
                            holder.userAge.setVisibility(View.GONE);
                            holder.userProfesstion.setVisibility(View.VISIBLE);
                            holder.userProfesstion.setText(sM.getProfile().getProfession());
                        }
                }
                holder.mOptionMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        int pos = (int) holder.mOptionMenu.getTag();
                        createPopMenuPeople(holder.mOptionMenu, pos, holder.addUser, holder.startChat);
                    }
                });

                // The friend button's behaviour depends on its current text, set by
                // checkisUserAlreadyFriend below.
                setClickListener(holder.addUser);
                holder.startChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) holder.startChat.getTag();
                        // Path: the friend-list root, then the current user's uid. The listed
                        // user's id is the key searched for under it.
                        ArrayList<String> childs = new ArrayList<>();
                        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                        mFDataRef.searchFriendbykey(childs, mList.get(pos).getUser().getSenderId(), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                            @Override
                            public void OnDataRecive(DataSnapshot snapshot) {
                                // An entry with a non-empty conversation id reopens that
                                // conversation. A missing entry, a null model or an empty id
                                // creates a new entry. If the snapshot has several children, each
                                // one is handled in turn.
                                if (snapshot.getValue() != null) {
                                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                                        FriendAddingModel model = snapshot1.getValue(FriendAddingModel.class);
                                        if(model!=null) {
                                            if (model.getConversationId().length() > 0) {

                                                startConversationActivity(model);
                                            } else {
                                                addNewFriend(pos);
                                            }
                                        }else {
                                            addNewFriend(pos);
                                        }
                                    }
                                }else {
                                    addNewFriend(pos);

                                }

                            }

                            // Writes the current user's entry for the listed user under friend
                            // list / me / them, with status "UNKNOWN", a fresh conversation key
                            // and type INFOUSER. Once the write completes, it adds the mirror
                            // entry on the other side and opens the chat.
                            public void addNewFriend(int pos) {
                                ArrayList<String> childs = new ArrayList<>();
                                childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                                childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                                childs.add(mList.get(pos).getUser().getSenderId());
                                NotificationType type = new NotificationType();
                                type.setNotificationType("UNKNOWN");
                                UserModel userModel = mList.get(pos).getUser();
                                // Epoch milliseconds as a string, for example "1700000000000".
                                // setTimestamp changes the UserModel held inside mList itself.
                                userModel.setTimestamp(String.valueOf(Calendar.getInstance().getTime().getTime()));
                                // The key is created before either write so that both users'
                                // entries carry the same conversation id.
                                final String key = createConversationKey();
                                final FriendAddingModel model = new FriendAddingModel(userModel, type.getNotificationType(), key, SignUpActivity.INFOUSER, 1);
                                FireBaseDataRefrenceUtils.getInstance().pushData(childs, model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                                    @Override
                                    public void OnCallComplete(Exception e) {
                                        putIdInOtherUser(key, pos);
                                        startConversationActivity(model);
                                    }
                                });
                            }
                        });
                    }

                });
                // Sets the button labels from the stored friend status for this row.
                checkisUserAlreadyFriend(position, holder.addUser, holder.startChat);
            }else if(type.equals(SignUpActivity.INFOPAGE)){
                if(sM.getProfile() !=null && sM.getProfile().getProfession()!=null) {
                    holder.userProfesstion.setVisibility(View.VISIBLE);
                    holder.userProfesstion.setText(sM.getProfile().getProfession());
                }
                // Page rows reach here only when the listed user is not an info user and the
                // adapter type is page.
                holder.startChat.setText(R.string.chat);
                // Sets the join button to "join" or "joined" and keeps it in sync while the row
                // stays bound.
                checkIsPageJoined(position,holder);
                holder.startChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int pos = (int) holder.startChat.getTag();
                        // Reopens an existing page chat, or runs the join chain with type
                        // "UNKNOWN", which ends by opening the chat.
                        checkIfHavePreviewChat(pos);
                    }

                });
                holder.addUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) holder.addUser.getTag();
                        // Compared with the "joined" string, so a page the user already joined
                        // does not send another join request.
                        if(!holder.addUser.getText().equals(activity.getString(R.string.joined))) {
                            sendNotificationToPage(pos, holder.addUser);
                        }


                    }
                });

                holder.mOptionMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) holder.mOptionMenu.getTag();
                        // The page menu asks for confirmation before adding. createPopMenuPeople
                        // does not.
                        createPopMenu(holder.mOptionMenu, pos, holder.addUser, holder.startChat);

                    }
                });
            }
        }
    }


    /**
     * Firebase keeps the value listener attached, so every later change of the profile picture
     * reloads it into this view, until the row is bound again and its earlier listener removed. A
     * null value leaves the current image as it is.
     */
    private void getUserImageWithId(String userId, OnlineViewHolder holder) {
        final CircleImageView imageView = holder.mImageView;
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        ref = ref.child(FireBaseChilds.USER_REFERENCE).child(userId).child(FireBaseChilds.PROFILE_PIC);
        // A reused holder still has the listener from its previous row, and it must be removed
        // first. Otherwise an image change for the old user would overwrite this row's picture.
        if (holder.imageListener != null)
            holder.imageRef.removeEventListener(holder.imageListener);
        // The reference is stored next to its listener, because removal needs the same reference
        // the listener was added to.
        holder.imageRef = ref;
        holder.imageListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue()!=null){
                    // The value is cast to String, which assumes the stored profile picture is a
                    // URL string. people_ico is passed to the loader along with it.
                    String url = (String) dataSnapshot.getValue();
                    mImageLoader.loadImage(imageView, url, R.drawable.people_ico);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Item titles copy the buttons' current labels. Indexes 0 and 1 must match the order of items
     * in R.menu.popupsearch.
     */
    private void createPopMenu(ImageView mOptionMenu,final int pos,final TextView mAddasFriend,final TextView mStartChat){
        PopupMenu popup = new PopupMenu(activity,mOptionMenu);//inflating popup menu
        popup.getMenuInflater().inflate(R.menu.popupsearch,popup.getMenu());
        popup.getMenu().getItem(0).setTitle(mAddasFriend.getText());
        popup.getMenu().getItem(1).setTitle(mStartChat.getText());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){

                    case R.id.add_user:
                        String msg = activity.getString(R.string.msg_friend_add);
                        Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Performs a click on the row's own button, so the menu reuses the
                                // text-driven button logic instead of repeating it.
                                mAddasFriend.performClick();
                            }
                        }, activity);

                        popup.dismiss();
                        break;

                   case R.id.chat_user:
                        // No confirmation here. Chatting goes straight to the chat button's
                        // handler.
                        mStartChat.performClick();
                       popup.dismiss();
                        break;
                }
                // Returns true for every item, so the click is consumed even when the id matches
                // neither case.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Reads the current user's detail, queues a "PageJoinReq" notification for the page's owner and
     * raises the owner's notification count. It then marks the button as requested and disables it, so no second
     * request is sent from this row.
     */
    private void sendNotificationToPage(final int pos,final TextView mAddRoom) {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                // The sender's details come from the current user's stored detail record, not from
                // the row.
                final UserModel userModel= Utils.detailToUserModel(detail);

                // The first argument is empty and the type is "PageJoinReq". The sender's
                // UserModel travels inside the request.
                NotificaitonReqModel model = new NotificaitonReqModel("","PageJoinReq",userModel);
                mFDataRef.sendPageJoinReq(mList.get(pos).getUser().getSenderId(), model, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        mAddRoom.setText(R.string.text_page_join_req);
                        mAddRoom.setEnabled(false);
                        sendExternalNotification("FriendReq",mList.get(pos).getUser(),userModel);
                    }
                });
            }
        });
    }

    private void sendExternalNotification(String pageJoinReq, UserModel user, UserModel currentUser) {
        // Without an FCM token on the recipient, nothing happens here.
        if (user.getFcmToken() != null) {
            JSONArray regArray = new JSONArray();
            regArray.put(user.getFcmToken());
            String s = "You have new Page Request join request by" + currentUser.getSenderName();

        }
    }

    private void checkIfHavePreviewChat(final int pos){
        // A single read of the follow-pages entry for this page, whose id is the listed user's
        // sender id.
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.addToUserFollowPages(mList.get(pos).getUser().getSenderId()), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if(snapshot.getValue()!=null) {
                    // The stored entry already holds the conversation key, so the chat opens with
                    // it directly.
                    PageJoinModel model = snapshot.getValue(PageJoinModel.class);
                    startConversationActivity(model);
                }else{
                    // "UNKNOWN" marks a join started by opening a chat. addToPageOpenChat opens
                    // the conversation only for this type.
                    addpagetoJoinList(pos,"UNKNOWN");
                }
            }
        });
    }

    /**
     * The button reads "joined" and is disabled only when the stored value deserializes to a
     * PageJoinModel; otherwise it reads "join". The listener stays until the row is bound again.
     */
    private void checkIsPageJoined(int pos,OnlineViewHolder holder){
        final TextView mAddRoom = holder.addUser;
        // Detaches the listener from the page this holder showed before. Without this, a join on
        // the old page would relabel this row's button.
        if (holder.joinedListener != null)
            FireBaseDataRefrenceUtils.getInstance().removeDataValueEvent(holder.joinedChilds, holder.joinedListener);
        // The path is kept so that removeDataValueEvent can later be called with the same children
        // the listener was registered on.
        holder.joinedChilds = ChildsListRef.addToUserFollowPages(mList.get(pos).getUser().getSenderId());
        holder.joinedListener = FireBaseDataRefrenceUtils.getInstance().getDataValueEvent(holder.joinedChilds, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if(snapshot.getValue()!=null) {
                    PageJoinModel model = snapshot.getValue(PageJoinModel.class);
                    if(model!=null){
                        mAddRoom.setText(R.string.joined);
                        mAddRoom.setEnabled(false);
                    }else {
                        mAddRoom.setText(R.string.join);
                    }
                }else{
                    mAddRoom.setText(R.string.join);
                }
            }
        });
    }

    /**
     * First step of joining: create a conversation key under the page private-chat path, then save
     * a PageJoinModel with page id, name, key, time and join type under follow-pages. Each
     * following step runs in the previous write's completion callback.
     */
    private void addpagetoJoinList(final int pos,final String jointype){

        final String key =FireBaseDataRefrenceUtils.getInstance().createNewKey(ChildsListRef.getPagePrivateChatchilds());
        final PageJoinModel model = new PageJoinModel(mList.get(pos).getUser().getSenderId(),mList.get(pos).getUser().getSenderName(),key,String.valueOf(Utils.getTime()),jointype);
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.addToUserFollowPages(mList.get(pos).getUser().getSenderId()), model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                // The id is read from mList again at callback time, so this step uses whatever row
                // sits at pos when the write finishes.
                addMemberToPageMembers(mList.get(pos).getUser().getSenderId(),jointype,key,model,pos);
            }
        });
    }

    /**
     * Second step: adds the current user, time, join type and key to the page's room members, with
     * true as the third pushData argument, unlike the other steps here.
     */
    private void addMemberToPageMembers(String uid,final String jointype,final String key,final PageJoinModel pagemodel,final int pos){

        RoommatesModel model = new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), Utils.getTime(),jointype,key);
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getPageRoomMembersChilds(uid), model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                // The join confirmation toast appears only for "PageJoined". The "UNKNOWN" chat
                // path stays silent.
                if(jointype.equals("PageJoined")) {
                    L.sT(activity, activity.getString(R.string.msg_page_join));
                }
                addPagetoTempFriendList(pos,key,pagemodel,jointype);
            }
        });

    }

    /**
     * Third step: records the page in the friend list returned by
     * ChildsListRef.getFriendListChilds, under the page's id, as type INFOPAGE with the shared
     * key.
     */
    private void addPagetoTempFriendList(final int pos, final String key, final PageJoinModel pagemodel, String jointype){
        final ArrayList<String> childs  = ChildsListRef.getFriendListChilds();
        childs.add(mList.get(pos).getUser().getSenderId());
        final NotificationType type = new NotificationType();
        type.setNotificationType(jointype);
        UserModel userModel = mList.get(pos).getUser();
        // As in addNewFriend, this stamps the UserModel held in mList with the current epoch
        // milliseconds.
        userModel.setTimestamp(String.valueOf(Calendar.getInstance().getTime().getTime()));
        final FriendAddingModel model = new FriendAddingModel(userModel,type.getNotificationType(),key, SignUpActivity.INFOPAGE,1);
        mFDataRef.pushData(childs, model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                addToPageOpenChat(pos,key,pagemodel,jointype);
            }
        });
    }

    /**
     * Fourth step: writes the current user under friend list / page / me, so the page side also
     * holds the conversation with the same key.
     */
    private void addToPageOpenChat(final int pos, final String key, final PageJoinModel pagemodel, final String jointype){
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                final ArrayList<String> childs = new ArrayList<>();
                childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                childs.add(mList.get(pos).getUser().getSenderId());
                childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                NotificationType type = new NotificationType();
                type.setNotificationType(jointype);
                UserModel userModel = Utils.detailToUserModel(detail);
                // Built as "city, state". For city "Springfield" and state "Ohio" it gives
                // "Springfield, Ohio". Java string concatenation writes "null" for a missing part.
                userModel.setLocation(detail.getCity()+", "+ detail.getState());
                FriendAddingModel model;
                // The entry's type follows the current user's own info type, so a page joining
                // another page is stored as INFOPAGE.
                if(detail.getInfoType().equals(SignUpActivity.INFOUSER)) {
                    model = new FriendAddingModel(userModel, type.getNotificationType(), key, SignUpActivity.INFOUSER, 1);
                }else {
                    model = new FriendAddingModel(userModel, type.getNotificationType(), key, SignUpActivity.INFOPAGE, 1);
                }
                mFDataRef.pushData(childs, model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        if(jointype == "UNKNOWN") {
                            startConversationActivity(pagemodel);
                        }
                    }
                });


            }
        });
    }

    /**
     * Maps the stored status to labels. "FriendReq" shows request-sent, "FriendReqAccept" shows
     * already-friend and hides chat, and anything else shows add-as-friend. Each child sets the
     * labels in turn, so the last one decides.
     */
    private void checkisUserAlreadyFriend(final int position, final TextView addUser, final TextView startChat) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        FireBaseDataRefrenceUtils.getInstance().searchFriendbykey(childs, mList.get(position).getUser().getSenderId(), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                        FriendAddingModel model = snapshot1.getValue(FriendAddingModel.class);
                        if (model.getmFRstatus().equalsIgnoreCase("FriendReq")) {
                            addUser.setText(R.string.text_req_send);
                            startChat.setText(R.string.chat);
                        } else if (model.getmFRstatus().equalsIgnoreCase("FriendReqAccept")) {
                            addUser.setText(R.string.text_already_friend);
                            startChat.setText(R.string.chat);
                            // Accepted friends get no chat button in this list. onBindViewHolder
                            // sets it visible again for the next row that reuses the holder.
                            startChat.setVisibility(View.GONE);
                        } else {
                            addUser.setText(R.string.text_addas_friend);
                            startChat.setText(R.string.chat);
                        }
                    }
                } else {
                    addUser.setText(R.string.text_addas_friend);
                    startChat.setText(R.string.chat);
                }

            }
        });
    }

    /**
     * Mirror of addNewFriend: builds an entry from the current user's stored detail and writes it
     * under friend list / them / me with the same key and status "UNKNOWN". No completion listener
     * is passed.
     */
    private void putIdInOtherUser(final String key, final int pos) {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                final ArrayList<String> childs = new ArrayList<>();
                childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                childs.add(mList.get(pos).getUser().getSenderId());
                childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                NotificationType type = new NotificationType();
                type.setNotificationType("UNKNOWN");
                UserModel userModel = Utils.detailToUserModel(detail);
                FriendAddingModel model = new FriendAddingModel(userModel, type.getNotificationType(), key,SignUpActivity.INFOUSER, 1);
                FireBaseDataRefrenceUtils.getInstance().pushData(childs, model, false, null);
            }
        });
    }


    /**
     * In this class, friend entries open as UNFRIENDS and page entries as PAGE_OPEN_CHAT.
     */
    private void startConversationActivity(FriendAddingModel model) {
        FriendsMessagesActivity.openA(activity,model, FriendsListAdapter.FriendType.UNFRIENDS);
    }

    /**
     * Page chats open from the stored PageJoinModel and its conversation key.
     */
    private void startConversationActivity(PageJoinModel model) {
        FriendsMessagesActivity.openA(activity,model, FriendsListAdapter.FriendType.PAGE_OPEN_CHAT);
    }

    /**
     * Asks the helper for a new key under the private-chat path only. The key is returned to be
     * used in entries that are written later.
     */
    private String createConversationKey() {
        final ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.PRIVATE_CHAT_REF);
        return FireBaseDataRefrenceUtils.getInstance().createNewKey(childs);

    }

    /**
     * The button's text acts as its state. "add as friend" sends a request, "request sent" cancels
     * it, and any other text, such as already-friend, does nothing. Both comparisons ignore case
     * and use localized strings, so the label strings must stay distinct.
     */
    private void setClickListener(final TextView mAddasFriend) {

        mAddasFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (int) mAddasFriend.getTag();
                if (mAddasFriend.getText().toString().equalsIgnoreCase(activity.getString(R.string.text_addas_friend))) {
                    final ArrayList<String> childs = new ArrayList<>();
                    // The target user's notification queue: user-notification root / their id /
                    // queue.
                    childs.add(FireBaseChilds.USER_NOTIFICATION);
                    childs.add(mList.get(pos).getUser().getSenderId());
                    childs.add(FireBaseChilds.USER_NOTIFICATION_QUEUE);
                    NotificationType type = new NotificationType();
                    type.setNotificationType("FriendReq");
                    final ArrayList<String> child = new ArrayList<>();
                    child.add(FireBaseChilds.USER_REFERENCE);
                    child.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                    // The sender's details are read from the current user's record under the user
                    // root before the request is queued.
                    FireBaseDataRefrenceUtils.getInstance().getOWnUserData(child, new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                        @Override
                        public void OnDataRecive(UserDetail detail) {
                            UserModel userModel= Utils.detailToUserModel(detail);
                            sendNotidication(childs, userModel, pos,mAddasFriend);

                        }
                    });

                } else if (mAddasFriend.getText().toString().equalsIgnoreCase(activity.getString(R.string.text_req_send))) {
                    // Cancelling sets only the relation field of the current user's entry for this
                    // person to "UNKNOWN". The queued notification is then removed from the
                    // target's queue.
                    final ArrayList<String> childs = new ArrayList<>();
                    childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                    childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                    childs.add(mList.get(pos).getUser().getSenderId());
                    childs.add(FireBaseChilds.FRIENDRELATION);
                        final NotificationType type = new NotificationType();
                        type.setNotificationType("UNKNOWN");
                        FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, type.getNotificationType(),
                                new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                                    @Override
                                    public void OnCallComplete(Exception e) {
                                        UpdateNotification(mList.get(pos).getUser().getSenderId());

                                    }
                                });
                        // The label changes right away, before the write completes, so the next
                        // click on this button sends a new request.
                        mAddasFriend.setText(R.string.text_addas_friend);
                    setClickListener(mAddasFriend);

                }

            }
        });
    }

    public void sendNotidication(ArrayList<String> childs, UserModel userModel, final int pos, final TextView mAddasFriend) {
        // Same model shape as the page request, with type "FriendReq".
        NotificaitonReqModel model = new NotificaitonReqModel("", "FriendReq", userModel);
        mFDataRef.pushData(childs, model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                // Once the notification is stored, the count is raised, the label becomes
                // request-sent, and a pending entry is recorded in the sender's friend list.
                changenotificationcount(mList.get(pos).getUser().getSenderId(), true);
                mAddasFriend.setText(R.string.text_req_send);
                addtopendingReq(pos,mAddasFriend);
            }
        });

    }
    private void addtopendingReq(int pos,final TextView mAddasFriend){
        final ArrayList<String> childs  = ChildsListRef.getFriendListChilds();
        childs.add(mList.get(pos).getUser().getSenderId());
        NotificationType type = new NotificationType();
        type.setNotificationType("FriendReq");
        UserModel userModel = mList.get(pos).getUser();
        userModel.setTimestamp(String.valueOf(Calendar.getInstance().getTime().getTime()));
        // Status "FriendReq" with an empty conversation key and a last argument of 0, where the
        // other entries in this class pass 1.
        FriendAddingModel model = new FriendAddingModel(userModel,type.getNotificationType(),"", SignUpActivity.INFOUSER,0);
        mFDataRef.pushData(childs, model, false, null);
        // Watches the entry just written, so acceptance by the other user updates the label while
        // the view is on screen.
        addValueEventListener(childs, mAddasFriend);


    }
    /**
     * The listener is registered through the helper and is not stored on the holder, unlike the
     * image and page-joined listeners.
     */
    private void addValueEventListener(final ArrayList<String> childs, final TextView mAddasFriend) {
        mFDataRef.getDataValueEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if(snapshot.getValue()!=null) {
                    FriendAddingModel model = snapshot.getValue(FriendAddingModel.class);
                    // Only "FriendReqAccept" changes the label, compared exactly with equals here,
                    // where checkisUserAlreadyFriend ignores case.
                    if (model.getmFRstatus().equals("FriendReqAccept")) {
                        mAddasFriend.setText(R.string.text_already_friend);
                    }
                }
            }
        });
    }

    /**
     * Searches the target's notification queue using "FriendReq" and "type". It deletes the first
     * entry whose sender is the current user and lowers the target's count once. The break stops
     * at that first match, so any duplicate requests remain.
     */
    private void UpdateNotification(String uid) {
        final ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.USER_NOTIFICATION);
        childs.add(uid);
        childs.add(FireBaseChilds.USER_NOTIFICATION_QUEUE);
        FireBaseDataRefrenceUtils.getInstance().searchDataBy(childs, "FriendReq", "type",
                new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                            for (DataSnapshot item : snapshot.getChildren()) {
                                NotificaitonReqModel model = item.getValue(NotificaitonReqModel.class);
                                if (model.getUserModel().getSenderId().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                                    mFDataRef.deleteKey(item.getRef());
                                    changenotificationcount(uid, false);
                                    break;
                                }
                            }
                    }
                });

    }
    /**
     * Callers pass true after queuing a friend request and false after removing one.
     */
    private void changenotificationcount(String uid, boolean increase) {
        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(uid, increase);
    }

    /**
     * Like createPopMenu but with no confirmation dialog. The add item is hidden when the
     * signed-in user's Firebase display name equals SignUpActivity.INFOPAGE.
     */
    private void createPopMenuPeople(ImageView mOptionMenu,final int pos,final TextView mAddasFriend,final TextView mStartChat){
        final android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(activity,mOptionMenu);//inflating popup menu
        popup.getMenuInflater().inflate(R.menu.popupsearch,popup.getMenu());
        popup.getMenu().getItem(0).setTitle(mAddasFriend.getText());
        popup.getMenu().getItem(1).setTitle(mStartChat.getText());
        if(FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOPAGE)){
            popup.getMenu().getItem(0).setVisible(false);
        }
        popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.add_user:
                        mAddasFriend.performClick();
                        popup.dismiss();
                        break;
                    case R.id.chat_user:
                        mStartChat.performClick();
                        popup.dismiss();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }



    @Override
    public int getItemCount() {
        // Reads the current list, so a list swapped in by changeData is counted at once.
        return mList.size();
    }

    /**
     * Besides views, the holder keeps each row's profile-picture listener with its reference, and
     * the page-joined listener with its path. Rebinding can then detach them before attaching new
     * ones.
     */
    public class OnlineViewHolder extends RecyclerView.ViewHolder{
        CircleImageView mImageView;
        TextView name,location, addUser,startChat,userAge,userProfesstion;
        private final ImageView mOptionMenu;
        DatabaseReference imageRef;
        ValueEventListener imageListener;
        ArrayList<String> joinedChilds;
        ValueEventListener joinedListener;
        public OnlineViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imageview);
            mOptionMenu = itemView.findViewById(R.id.optionmenu);
            name = itemView.findViewById(R.id.name);
            location = itemView.findViewById(R.id.distance);
            addUser = itemView.findViewById(R.id.add_user);
            startChat = itemView.findViewById(R.id.chat_user);
            userAge = itemView.findViewById(R.id.user_age);
            userProfesstion = itemView.findViewById(R.id.user_professtion);

        }
    }
}
