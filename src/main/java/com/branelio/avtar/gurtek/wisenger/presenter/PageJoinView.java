/*
 * Declares the contracts PageJoinPresenter depends on: a view callback and a repository whose
 * methods are the join steps, listed in the order the presenter calls them, each taking the output
 * of the one before.
 */
package com.branelio.avtar.gurtek.wisenger.presenter;

import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public interface PageJoinView {

    interface JoinView{

        void onPageAddedToFollowList();

    }

    interface PageFireBaseRepository{
        Observable<String> createConversationKey();
        Observable<PageJoinModel> convertUserDetailToRoomJoinModel(final UserDetail pageDetail, final String converForCurrentuser);
        ObservableSource<RoommatesModel> addToUserFollowpages(final PageJoinModel roomJoinModel);
        Observable<UserDetail> getCurrentUserDetail();
        ObservableSource<String> sendNotificationToPageAdminAndCreatePost(final UserDetail pageDetail, final UserDetail currnetUser);
        /**
         * The presenter subscribes without reading the values, so any element type is accepted.
         */
        ObservableSource<?> increaseUnreadCount(String pageOnwerId);
        Observable<RoommatesModel> pageMembers(UserDetail pageDetail);
        /**
         * Returns nothing; the presenter calls it once per member with the shared news key.
         */
        void postTouserHome(RoommatesModel roommatesModel, String newsKey);
    }
}
