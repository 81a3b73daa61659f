/*
 * Joins the current user to a page as a chain of repository steps: a new conversation key becomes
 * a join model, the model is added to the user's followed pages, then the current user's detail is
 * read and used to notify the page admin and create a post, which yields a news key. Each news key
 * triggers an unread-count increase for the page owner and a post of that key to every member
 * pageMembers emits. Only the main chain is kept in subscribe; the unread-count and member
 * subscriptions are not tracked.
 */
package com.branelio.avtar.gurtek.wisenger.presenter;

import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.utils.L;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class PageJoinPresenter {

    private PageJoinView.PageFireBaseRepository pageFireBaseRepository;
    private PageJoinView.JoinView view;
    /**
     * Holds only the latest joinPage chain; calling joinPage again overwrites it, so unsubscribe
     * then disposes just the newest one.
     */
    private Disposable subscribe;

    public PageJoinPresenter( PageJoinView.PageFireBaseRepository pageFireBaseRepository, PageJoinView.JoinView view) {
        this.pageFireBaseRepository = pageFireBaseRepository;
        this.view = view;
    }

    /**
     * pageDetail is used by three steps: building the join model, the admin notification, and the
     * owner id and member list once a news key arrives. Because every step is a flatMap, an
     * upstream that emits twice runs all later steps twice.
     */
    public void joinPage(final UserDetail pageDetail){

        //get the conversationid for page and owner
        Observable<RoommatesModel> roommatesModelObservable = pageFireBaseRepository.createConversationKey()
                .flatMap(new Function<String, ObservableSource<PageJoinModel>>() {
                    @Override
                    public ObservableSource<PageJoinModel> apply(String key) throws Exception {
                        return pageFireBaseRepository.convertUserDetailToRoomJoinModel(pageDetail,key);
                    }
                })
                .flatMap(new Function<PageJoinModel, ObservableSource<RoommatesModel>>() {
                    @Override
                    public ObservableSource<RoommatesModel> apply(PageJoinModel pageJoinModel) throws Exception {
                        return pageFireBaseRepository.addToUserFollowpages(pageJoinModel);
                    }
                });



        // Chained onto roommatesModelObservable, so the current-user lookup begins only after the
        // follow-list step emits.
        Observable<String> notification = roommatesModelObservable.flatMap(new Function<RoommatesModel, ObservableSource<UserDetail>>() {
            @Override
            public ObservableSource<UserDetail> apply(RoommatesModel roommatesModel) throws Exception {
                return pageFireBaseRepository.getCurrentUserDetail();
            }
        })
                .flatMap(new Function<UserDetail, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(UserDetail detail) throws Exception {

                        return pageFireBaseRepository.sendNotificationToPageAdminAndCreatePost(pageDetail, detail);
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String newskey) throws Exception {
                        return Observable.just(newskey);
                    }
                });
        subscribe = notification
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String newsKey) throws Exception {

                        // Observable.wrap makes the ObservableSource subscribable without
                        // callbacks; its values are ignored and sendNewsFeed starts without
                        // waiting for it.
                        Observable.wrap(pageFireBaseRepository.increaseUnreadCount(pageDetail.getOwnerId())).subscribe();

                        sendNewsFeed(pageDetail,newsKey);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed step ends the join; nothing after it runs.
                        L.e("PageJoinPresenter", "join failed: " + throwable.getMessage());
                    }
                });
    }

    /**
     * Calls postTouserHome once per RoommatesModel that pageMembers emits, all with the same news
     * key; this subscription is not stored, so unsubscribe does not stop it.
     */
    private void sendNewsFeed(final UserDetail pageDetail, final String newsKey) {

        //get the latest members
        //send newsfeed to all
        Observable<RoommatesModel> roommatesModelObservable = pageFireBaseRepository.pageMembers(pageDetail);
        roommatesModelObservable.subscribe(new Consumer<RoommatesModel>() {
            @Override
            public void accept(RoommatesModel roommatesModel) throws Exception {
                pageFireBaseRepository.postTouserHome(roommatesModel,newsKey);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                L.e("PageJoinPresenter", "members read failed: " + throwable.getMessage());
            }
        });
    }

    /**
     * Does nothing if joinPage has not run yet.
     */
    public void unsubscribe(){
        if(subscribe!=null){
            subscribe.dispose();
        }
    }
}
