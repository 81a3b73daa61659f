/*
 * Builds the home screen's feed in two phases: first one profile-chat item each for the friends or
 * room members, the followed pages and the own profile, built from each one's last message, then
 * the posts listed under the user's home node, each read from the news feed. Every step is an
 * async Firebase callback that starts the next, so each walk's loads run one after another and add
 * to the current shared adapter. Whether friends or room members come first depends on whether the
 * user's display name equals INFOUSER. A fresh start or a pull-to-refresh runs the whole chain,
 * while a restore with saved posts goes straight to the home node listeners, which stay attached
 * until the view is destroyed.
 */
package com.branelio.avtar.gurtek.wisenger.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.App;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.HomeFeedAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.LastMessageModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.models.FeedItem;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeNewsFragment extends BaseFragment {
    /**
     * Log tag for the thread id written each time a load is posted.
     */
    public static final String TAG ="Threading";
    /**
     * Static, so the adapter and post list are shared by every instance of this fragment.
     * setAdapter replaces the adapter whenever a load starts, and async callbacks add to whichever
     * adapter is current when they fire.
     */
    private static HomeFeedAdapter mHomeFeedAdapter;
    private static ArrayList<FeedItem> mPostList;
    private RecyclerView recyclerView;

    private FragmentManager mFm;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout swiperefresh;
    private TextView emptyText;

    /**
     * Post ids read from the home node and reversed so the last child comes first;
     * getNewsFeedStep2 walks them by index.
     */
    private List<String> mPostIdsList;
    private ArrayList<FriendAddingModel> mFriendList;
    /**
     * Position in the friend or room member list for the profile-chat walk; each handled entry,
     * skipped ones included, advances it by one.
     */
    int mFrIndex = 0;

    private ArrayList<RoommatesModel> mRoomMatesList;
    private ArrayList<PageJoinModel> mFollowPages;
    /**
     * Position in the followed pages. It is advanced before the page's data is requested, while
     * mFrIndex is advanced by the callbacks.
     */
    int mPageIndex = 0;

    /** The home node and its two listeners; getNews drops the earlier pair, onDestroyView the last. */
    private DatabaseReference mHomeRef;
    private ValueEventListener mHomeListener;
    private ChildEventListener mHomeChildListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_home_news_dummy,container,false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swiperefresh = view.findViewById(R.id.swiperefresh);
        recyclerView = view.findViewById(R.id.home_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyText = view.findViewById(R.id.empty_text);
        mProgressBar = view.findViewById(R.id.progressbar);
        // The bar stays hidden until a load starts. getFriendList and getNewsFeed show it only
        // when the swipe spinner is not already turning.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every pull-to-refresh loads the feed afresh, also after a restore from saved state.
        swiperefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        savedInstanceStateIsNull();
                    }
                }
        );
        mFm=getChildFragmentManager();
        if(savedInstanceState!=null){
            savedInstanceStateNotNull(savedInstanceState);
        }else {
            savedInstanceStateIsNull();
        }
    }

    private void savedInstanceStateIsNull() {
        mPostList=new ArrayList<>();
        setAdapter();
        // Posting to a Handler made on this thread runs the load after the current lifecycle
        // callback returns, with the new adapter already set on the list.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,""+Thread.currentThread().getId());
                String uid=FireBaseAuthUtils.getInstance().getCurrentuser().getUid();
                getFriendList("FriendReqAccept",uid);
            }
        });
    }
    private void savedInstanceStateNotNull(@Nullable Bundle savedInstanceState) {
        // Reads back the list that onSaveInstanceState stored under this key.
        mPostList=savedInstanceState.getParcelableArrayList(ListHoldKey.HOME_POST_LIST_HOLD);
        // A restored non-empty list is shown as is. Only an empty one triggers a new load, into a
        // new adapter on this screen's list.
        if (mPostList != null && mPostList.size()==0){
            mPostList=new ArrayList<>();
            setAdapter();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG,""+Thread.currentThread().getId());
                    String uid=FireBaseAuthUtils.getInstance().getCurrentuser().getUid();
                    getFriendList("FriendReqAccept",uid);
                }
            });
            return;
        }
        setAdapter();
        // The home node's listeners went with the earlier view: they start again here, and their
        // first delivery reloads the restored posts.
        getNewsFeed();
    }

    private void getFriendList(String refrence, final String userId) {
        // Only one loading indicator shows at a time: the swipe spinner on a pull, the progress
        // bar otherwise.
        if (swiperefresh.isRefreshing()){
            mProgressBar.setVisibility(View.GONE);
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mPostList.clear();
        mFrIndex = 0;
        mPageIndex = 0;
        // Users whose display name equals INFOUSER start from their friend list; all others start
        // from the room members under their own uid.
        if( FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOUSER)){
            ArrayList<String> childs=new ArrayList<>();
            childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
            childs.add(userId);
            mFriendList =new ArrayList<>();
            // The friend list node under userId is searched with refrence and the FRIENDRELATION
            // key. The callback moves on to the followed pages whether or not anything matched.
            FireBaseDataRefrenceUtils.getInstance().searchDataBy(childs,refrence, FireBaseChilds.FRIENDRELATION, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                @Override
                public void OnDataRecive(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        mFriendList.clear();
                        for (DataSnapshot item : snapshot.getChildren()) {
                            FriendAddingModel model = item.getValue(FriendAddingModel.class);
                            mFriendList.add(model);
                        }
                        getFollowedPages();
                        return;
                    }
                    getFollowedPages();
                }
            });
        }else {
            // The room member list is read once, and both branches go on to getFollowedPages
            // whether or not any members exist.
            FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.getPageRoomMembersChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                @Override
                public void OnDataRecive(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        mRoomMatesList=new ArrayList<>();
                        for (DataSnapshot item : snapshot.getChildren()) {
                            RoommatesModel model = item.getValue(RoommatesModel.class);
                            mRoomMatesList.add(model);
                        }
                        getFollowedPages();
                        return;
                    }
                    getFollowedPages();
                }
            });
        }
    }

    private void getFollowedPages() {
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.getUserFollowpages(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()),new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot shot) {
                // A fresh list on each delivery, so pages from an earlier walk never carry over.
                // An absent node leaves it empty, and the page step is then passed over.
                mFollowPages =new ArrayList<>();
                if(shot.getValue()!=null) {
                    for (DataSnapshot snapshot : shot.getChildren()) {
                        PageJoinModel model = snapshot.getValue(PageJoinModel.class);
                        mFollowPages.add(model);
                    }
                    getProfileChatData();
                    return;
                }
                // Without followed pages the chain still loads the friend, room member and own
                // profile chats before the feed.
                getProfileChatData();
            }
        });
    }

    /**
     * Walks the sources one at a time, each async callback calling back in here. It takes every
     * friend or room member by mFrIndex, then every followed page by mPageIndex, and last the own
     * profile, whose listener ends the chain by starting the news feed. getFriendList resets both
     * indexes, so a refresh walks the sources again from the start.
     */
    private void getProfileChatData() {
        if( FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOUSER)){
           if( mFrIndex<mFriendList.size()){
                getFriendProfileChat(mFrIndex);
            }else {
               if( mPageIndex<mFollowPages.size()){
                   String uid=mFollowPages.get(mPageIndex).getPageid();
                   mPageIndex++;
                   // On this path pages are fetched with ispage true, which shortens the page name
                   // to its first word. The other branch passes false and keeps the whole name.
                   getProfileData(uid,true);
               }else {
                   // With friends and pages used up, the own profile is fetched. Its listener is
                   // the only one that passes repeatCall false.
                   getProfileData(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(),false);
               }
            }
        } else{
            // the room member list stays unset when the page has no members
            if( mRoomMatesList!=null && mFrIndex<mRoomMatesList.size()){
                getFriendProfileChat(mFrIndex);
            }else {
                if( mPageIndex<mFollowPages.size()){
                    String uid=mFollowPages.get(mPageIndex).getPageid();
                    mPageIndex++;
                    getProfileData(uid,false);
                }else {
                    getProfileData(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(),false);
                }
            }
        }
    }

    /**
     * Reads the user detail at uid and turns it into a UserModel. It then reads the last message
     * under the detail's own uid and hands both to ProfileChatListener, which decides whether the
     * walk goes on.
     */
    private void getProfileData(final String uid,final boolean ispage) {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(uid), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                UserModel userModel = Utils.detailToUserModel(detail);
                if (ispage){
                    // Keeps only the text before the first space: a name "Green Valley Club"
                    // becomes "Green", and a name without spaces stays whole.
                    userModel.setSenderName(userModel.getSenderName().split(" ")[0]);
                }
                ArrayList<String> childs=new ArrayList<>();
                childs.add(FireBaseChilds.USER_PROFILE_REF);
                childs.add(detail.getUid());
                childs.add(FireBaseChilds.LASTMESSAGES_REF);
                FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new ProfileChatListener(uid, userModel)
                );
            }
        });
    }
    /**
     * Carries the requested uid and its model into the last-message callback, so the callback can
     * tell the own profile apart from a page.
     */
    class ProfileChatListener implements FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner{
       final String uid;
       final UserModel userModel;

        ProfileChatListener(String uid, UserModel userModel) {
            this.uid = uid;
            this.userModel = userModel;
        }

        @Override
        public void OnDataRecive(DataSnapshot snapshot) {
            // the own profile is loaded last, after it the news feed follows
            if(uid.equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())){
                // Passing false keeps getAndSetData from calling back into the walk, so
                // getNewsFeed alone runs next.
                getAndSetData(snapshot,uid,null,userModel,false);
                getNewsFeed();
            }else {
                getAndSetData(snapshot,uid,null,userModel,true);
            }
        }
    }
    /**
     * Resolves the uid of the entry at pos from the list this kind of user walks. An INFOUSER
     * entry without a friend or an inner model is skipped, so the walk still moves on.
     */
    private void getFriendProfileChat(final int pos){
        String uid=null;
        if( FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOUSER)){
            FriendAddingModel friend=mFriendList.get(pos);
            if(friend!=null&&friend.getModel()!=null){
                uid=friend.getModel().getSenderId();
            }else {
                skipDataGet();
                return;
            }
        }else {
            RoommatesModel friend=mRoomMatesList.get(pos);
                uid=friend.getUserId();
        }
        if(uid!=null){
        getFriendProfileChat(uid,pos);
        }
    }
    /**
     * Advances past the current entry without any request, keeping the walk moving.
     */
    private void skipDataGet(){
        mFrIndex++;
        getProfileChatData();
    }
    /**
     * Reads the last message under the profile's LASTMESSAGES node. When mFriendList exists and
     * that friend's user type is INFOUSER, the friend's own model becomes the item's user.
     * Otherwise sendData first fetches the other user's detail. mFriendList is only created on the
     * INFOUSER path, so room member walks always go through sendData.
     */
    private void getFriendProfileChat(final String uid, final int pos){
        final ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.USER_PROFILE_REF);
        childs.add(uid);
        childs.add(FireBaseChilds.LASTMESSAGES_REF);
        if (mFriendList!=null){
            if(mFriendList.get(pos).getUserType().equals(SignUpActivity.INFOUSER)){
                FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        // The friend is read again by pos when the callback runs.
                        FriendAddingModel friend=mFriendList.get(pos);
                        getAndSetData(snapshot,uid,friend,friend.getModel(),true);
                    }
                });
            }else {
                sendData(uid,childs);
            }
        }else {
            sendData(uid,childs);
        }
    }

    /**
     * Two async reads in a row: the other user's detail, then the last message at childs.
     * SendDataListener adds the item and advances the walk.
     */
    private void sendData(final String uid,final ArrayList<String> childs) {
        FireBaseDataRefrenceUtils.getInstance().getOTherUserData(ChildsListRef.getUserDetailChilds(uid), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new SendDataListener(detail));
            }
        });
    }
   class SendDataListener implements FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner {
       final UserDetail detail;

       SendDataListener(UserDetail detail) {
           this.detail = detail;
       }

       @Override
        public void OnDataRecive(DataSnapshot snapshot) {

            // A profile without a last message adds nothing but still advances mFrIndex, so an
            // empty chat never stalls the walk.
            if(snapshot.getValue()!=null){
                LastMessageModel mdl=snapshot.getValue(LastMessageModel.class);
                UserModel uM = Utils.detailToUserModel(detail);
                FeedItem itm=new FeedItem();
                itm.setLastMessageModel(mdl);
                // Here the item id comes from the message's uid, while getAndSetData uses the
                // requested uid.
                itm.setId(mdl.getUid());
                itm.setPostType(FeedItem.PROFILE_CHAT);
                itm.setTimeStamp(mdl.getTimestampServer());
                itm.setUserModel(uM);
                mHomeFeedAdapter.add(itm);
            }
            mFrIndex++;
            getProfileChatData();
        }
    }
    /**
     * Called by both profile listeners. It adds a PROFILE_CHAT item only when a last message
     * exists, always advances mFrIndex, and re-enters the walk only when repeatCall is true. For
     * pages and the own profile, mFrIndex is already at or past the end of the list, so the extra
     * step leaves the friend branch unused.
     */
    public void getAndSetData(DataSnapshot snapshot, String uid, @Nullable FriendAddingModel friend, UserModel userModel, boolean repeatCall){
        if(snapshot.getValue()!=null){
            LastMessageModel mdl=snapshot.getValue(LastMessageModel.class);
            FeedItem itm=new FeedItem();
            itm.setLastMessageModel(mdl);
            itm.setId(uid);
            itm.setPostType(FeedItem.PROFILE_CHAT);
            itm.setTimeStamp(mdl.getTimestampServer());
            itm.setUserModel(userModel);
            if(friend!=null)itm.setFriendAddingModel(friend);
            mHomeFeedAdapter.add(itm);
        }
        mFrIndex++;
        if(repeatCall)
        getProfileChatData();
    }
    /**
     * Attaches a lasting value listener to the user's home node. Every change rebuilds the id list
     * and walks it again from index 0 into the current adapter.
     */
    private void getNewsFeed() {
        if( swiperefresh.isRefreshing()){
            mProgressBar.setVisibility(View.GONE);
        }else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // getNews must run first. It removes the earlier pair through the stored fields before
        // mHomeListener is overwritten below; in the other order the old value listener would stay
        // attached and keep firing.
        getNews();
        mPostIdsList = new ArrayList<>();
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.USERS_HOME).child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        mRef.addValueEventListener(mHomeListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mPostIdsList =new ArrayList<>();
                Log.e("HomeNewsFragment","notified");
                for(DataSnapshot data : dataSnapshot.getChildren()){
                    mPostIdsList.add(data.getValue(String.class));
                }
                // Children arrive in key order, so reversing puts the last key first: keys a, b, c
                // are walked as c, b, a.
                Collections.reverse(mPostIdsList);
                // An empty node shows the empty text at once. getNewsFeedStep2(0) then goes
                // straight to its finishing branch.
                if(mPostIdsList.size() == 0){
                    emptyText.setVisibility(View.VISIBLE);
                }
                getNewsFeedStep2(0);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Drops any earlier listeners, records this home reference as mHomeRef, and attaches a child
     * listener that reacts only to removals. It passes the removed child's key to the adapter's
     * removeValue.
     */
    private void getNews() {
        if( swiperefresh.isRefreshing()){
            mProgressBar.setVisibility(View.GONE);
        }else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mPostIdsList = new ArrayList<>();
        removeHomeListeners();
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.USERS_HOME).child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        mHomeRef = mRef;
        mRef.addChildEventListener(mHomeChildListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
               mHomeFeedAdapter.removeValue(dataSnapshot.getKey());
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
     * Reads one post per call from NEWS_FEED by id, and its callback requests the next index, so
     * posts load in order, one at a time, and a missing post is skipped. Past the last id it hides
     * the progress bar, sorts, takes the adapter's list as mPostList, toggles the empty text and
     * sets isFullDataSet.
     */
    private void getNewsFeedStep2(final int index) {
        if( index  < mPostIdsList.size()){
            String postId = mPostIdsList.get(index);
            DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();
            mRef = mRef.child(FireBaseChilds.NEWS_FEED).child(postId);

            mRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if(snapshot.getValue() != null){
                        FeedItem model = snapshot.getValue(FeedItem.class);
                        model.getId();
                        FireBaseAuthUtils.getInstance().getCurrentuser().getUid();
                        mHomeFeedAdapter.add(model);
                        getNewsFeedStep2(index+1);
                    }else{
                        getNewsFeedStep2(index+1);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }else{
            mProgressBar.setVisibility(View.GONE);
            if(mHomeFeedAdapter != null){
                mHomeFeedAdapter.sortData();
                // From here mPostList points at the adapter's list, which onSaveInstanceState
                // stores.
                mPostList = mHomeFeedAdapter.getList();
                if(mPostList.size()>0){
                    emptyText.setVisibility(View.GONE);
                }else{
                    emptyText.setVisibility(View.VISIBLE);
                }
                mHomeFeedAdapter.isFullDataSet = true;
            }
        }
        // Stops the refresh indicator when the walk requests the second-to-last post, before that
        // post has arrived. With 5 ids it fires at index 3; with 0 or 1 ids at the first step.
        if(index >= mPostIdsList.size()-2){
            if (swiperefresh.isRefreshing())
                swiperefresh.setRefreshing(false);
        }
    }

    private void removeHomeListeners() {
        // mHomeRef stays null until getNews first runs, so a call before that does nothing.
        if (mHomeRef != null) {
            mHomeRef.removeEventListener(mHomeListener);
            mHomeRef.removeEventListener(mHomeChildListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing them here stops home node changes from starting new walks once the view is
        // gone.
        removeHomeListeners();
    }

    private void setAdapter() {
        // A fresh adapter on the current mPostList; every load and restore calls this first, so
        // later adds go to the newest adapter.
        mHomeFeedAdapter = new HomeFeedAdapter(mPostList, App.getInstance().getHomeActivity(),mListener.getImageLoader(),HomeFeedAdapter.HOME);
        recyclerView.setAdapter(mHomeFeedAdapter);
        mHomeFeedAdapter.sortData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before any adapter exists nothing is stored, and a restore then reads back no list.
        if(mHomeFeedAdapter!=null){
            mPostList=mHomeFeedAdapter.getList();
            outState.putParcelableArrayList(ListHoldKey.HOME_POST_LIST_HOLD,mPostList);
        }
    }
}
