/*
 * Reads and writes the Firebase nodes involved when the current user joins a page, returning each
 * step as an RxJava source. The inputs and outputs fit a chain: createConversationKey supplies the
 * key for convertUserDetailToRoomJoinModel, whose model goes to addToUserFollowpages.
 * sendNotificationToPageAdminAndCreatePost yields the news key, which postTouserHome writes for
 * each member that pageMembers lists, and increaseUnreadCount raises a user's counter. All paths
 * come from the DatabaseRefContainer held by the shared instance, except one update made through
 * FireBaseDataRefrenceUtils.
 */
package com.branelio.avtar.gurtek.wisenger.presenter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PostReqAModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.models.FeedItem;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;
import com.branelio.avtar.gurtek.wisenger.utils.newutils.DatabaseRefContainer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataSource implements PageJoinView.PageFireBaseRepository {
    private static DataSource mInstance;
    private DatabaseRefContainer refContainer;
    public DataSource(DatabaseRefContainer refContainer) {
        this.refContainer = refContainer;
    }

    /**
     * Only the first call's container is used; later calls return the same instance whatever they
     * pass.
     */
    public static DataSource getInstance(DatabaseRefContainer refContainer)
    {
        if(mInstance==null)
            mInstance=new DataSource(refContainer);
        return mInstance;
    }
    @Override
    public Observable<PageJoinModel> convertUserDetailToRoomJoinModel(UserDetail pageDetail,String conversationKey) {
            // Builds the join record synchronously: the page's first name capitalised by
            // Utils.makenameCaps, the current time as a string and the type "PageJoined". The
            // attached owner model is the page converted to a UserModel, with its sender id
            // replaced by the page owner's id.
            PageJoinModel model = new PageJoinModel(pageDetail.getUid(),
                    Utils.makenameCaps(pageDetail.getFirstname()),
                    conversationKey
                    , String.valueOf(Utils.getTime()),"PageJoined");
            UserModel userModel = Utils.detailToUserModel(pageDetail);
            userModel.setSenderId(pageDetail.getOwnerId());
            model.setOwnerModel(userModel);
            return Observable.just(model);
    }

    @Override
    public Observable<String> createConversationKey() {
        // push().getKey() makes a unique, time-ordered key on the client without writing anything,
        // so no node exists under it until something is stored there.
        String key=refContainer.getPagePrivateChatRef().push().getKey();
        return Observable.just(key);
    }

    @Override
    public Observable<UserDetail> getCurrentUserDetail() {
        // Wrapped with cache(): the first subscriber triggers one read of the user detail node.
        // Later subscribers get the stored value and completion, or the stored error, without
        // another read.
        return Observable.create(new ObservableOnSubscribe<UserDetail>() {
            @Override
            public void subscribe(final ObservableEmitter<UserDetail> e) throws Exception {
                refContainer.getUserDetailRef().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot!=null)
                        {
                            UserDetail value=dataSnapshot.getValue(UserDetail.class);
                            e.onNext(value);
                        }
                        else
                        e.onNext(new UserDetail());
                        e.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                      // A cancelled read, such as one refused by database rules, becomes an error
                      // carrying only the message text.
                      e.onError(new Throwable(databaseError.getMessage()));
                    }
                });
            }
        }).cache();
    }
    @Override
    public ObservableSource<RoommatesModel> addToUserFollowpages(final PageJoinModel pageJoinModel) {
        return Observable.create(new ObservableOnSubscribe<RoommatesModel>() {
            @Override
            public void subscribe(final ObservableEmitter<RoommatesModel> e) throws Exception {
                // A user must be signed in. Their uid keys the follow entry and becomes the member
                // record's user id.
                String uid= FireBaseAuthUtils.getInstance().getCurrentuser().getUid();
                final RoommatesModel model=new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(),
                        Utils.getTime(),"PageJoined",pageJoinModel.getConversationKey());
                // Both entries go into one updateChildren map, so they are written together or not
                // at all. The join model goes at USER_FOLLOW_PAGES/uid/pageId, replacing any
                // earlier join of that page. The member record goes under a fresh push key in
                // PAGE_MEMBERS/pageId, so a repeated join adds a second member record.
                Map<String,Object> map=new HashMap<>();
                map.put("/"+ FireBaseChilds.USER_FOLLOW_PAGES+"/"+uid+"/"+pageJoinModel.getPageid(),pageJoinModel);
                String key =refContainer.getPageMembers(pageJoinModel.getPageid()).push().getKey();
                map.put("/"+FireBaseChilds.PAGE_MEMBERS+"/"+pageJoinModel.getPageid()+"/"+key,model);
             refContainer.getDataBase().updateChildren(map, new DatabaseReference.CompletionListener() {
                 @Override
                 public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                     // The model is emitted once the update succeeds; a failed or denied one
                     // ends the chain with its error.
                     if (databaseError != null) {
                         e.onError(databaseError.toException());
                         return;
                     }
                     e.onNext(model);
                     e.onComplete();
                 }
             });
            }
        });
    }

    @Override
    public ObservableSource<String> sendNotificationToPageAdminAndCreatePost(final UserDetail pageDetail,final UserDetail detail) {
        return  Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                final UserModel userModel=Utils.detailToUserModel(detail);
                NotificaitonReqModel model=new NotificaitonReqModel();
                // The notification text is HTML markup, with the follower's name in blue and the
                // page's first name in red.
                model.setMessage("<font color='blue'>"+userModel.getSenderName() +"</font> start following your page <font color='red'>"+pageDetail.getFirstname()+"</font> ");
                PostReqAModel postReqModel = new PostReqAModel("",
                        detail.getFirstname()+" "+detail.getLastname(),
                        pageDetail.getFirstname()+" "+pageDetail.getLastname(),
                        detail.getUid(),pageDetail.getUid());
                // Both keys are made locally before anything is written, so the feed item can
                // carry its own key and the caller gets the news key back.
                String newskey=refContainer.getPostNewsFeedRef().push().getKey();
                FeedItem feedItem = new FeedItem(FeedItem.PAGE_JOIN_POST, String.valueOf(Utils.getTime()),
                        newskey, userModel,postReqModel);
                String key=refContainer.getNotificationQueue(pageDetail.getOwnerId()).push().getKey();
                Map<String,Object> map = new HashMap<>();
                map.put("/"+FireBaseChilds.USER_NOTIFICATION+"/"+pageDetail.getOwnerId()+"/"+FireBaseChilds.USER_NOTIFICATION_QUEUE+"/"+key, model);
                map.put("/"+FireBaseChilds.NEWS_FEED+"/"+newskey,feedItem);
                // The update is started without a completion listener and the key is emitted
                // straight after, so later steps run without waiting for the write to finish.
                FireBaseDataRefrenceUtils.getInstance().getDatabaseRef().updateChildren(map);
                e.onNext(newskey);
                e.onComplete();
            }
        });
    }

    @Override
    public ObservableSource<?> increaseUnreadCount(final String ownerId) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                final DatabaseReference reference = refContainer.getUnreadCountRef(ownerId);
                // runTransaction re-runs doTransaction with fresh data when another client changes
                // the counter first, so concurrent increments are not lost. For example, a stored
                // 4 becomes 5.
                reference.runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        Integer post = mutableData.getValue(Integer.class);
                        // the counter node may not exist yet
                        mutableData.setValue(post == null ? 1 : post.intValue() + 1);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                        // This callback emits and completes whether the transaction committed,
                        // failed or was aborted, so the step always finishes with a placeholder
                        // value and no result to inspect.
                        e.onNext(new Object());
                        e.onComplete();
                    }
                });
            }
        });
    }

    @Override
    public Observable<RoommatesModel> pageMembers(final UserDetail pageDetail) {
        return Observable.create(new ObservableOnSubscribe<RoommatesModel>() {
            @Override
            public void subscribe(final ObservableEmitter<RoommatesModel> e) throws Exception {
                refContainer.getPageMembers(pageDetail.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<RoommatesModel> members = new ArrayList<>();
                        // Each member record is emitted on its own as it is read, then completion
                        // follows. A page with no members completes without emitting anything.
                        for(DataSnapshot childSnap:dataSnapshot.getChildren())
                        {
                            RoommatesModel value=childSnap.getValue(RoommatesModel.class);
                            e.onNext(value);
                        }
                        e.onComplete();

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                       e.onError(new Throwable(databaseError.getMessage()));
                    }
                });
            }
        });
    }

    @Override
    public void postTouserHome(RoommatesModel roommatesModel,String newsKey) {
        // Writes the news key into the reference that getUserHomes builds from the member's user
        // id and that key. The write is not awaited and nothing is returned.
        refContainer.getUserHomes(roommatesModel.getUserId(),newsKey).setValue(newsKey);
    }

}
