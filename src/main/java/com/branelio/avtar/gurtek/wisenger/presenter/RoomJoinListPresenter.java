/*
 * Keeps a live list of the rooms a user has joined. A removal event deletes that room at the same
 * index from both lists and tells the view, while an add opens a getRoomInfo stream for the room
 * that ends when its removal arrives. Each room detail then updates the entry at the room's index
 * or appends a new RoomJoinModel. roomsRetrived and roommodels must stay aligned index for index,
 * since positions found in roomsRetrived are used to read roommodels and are reported to the view.
 */
package com.branelio.avtar.gurtek.wisenger.presenter;

import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.models.RxChildEvents;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class RoomJoinListPresenter {

    private RoomDataSourceImp.RoomJoinView view;
    private RoomDataSourceImp dataSourceImp;
    private Disposable subscribe;
    /**
     * Parallel to roomsRetrived: roommodels at index i belongs to the room id at index i there.
     */
    private ArrayList<RoomJoinModel> roommodels;
    private ArrayList<String> roomsRetrived;

    public RoomJoinListPresenter(final RoomDataSourceImp.RoomJoinView view, RoomDataSourceImp dataSourceImp) {
        this.view = view;
        this.dataSourceImp = dataSourceImp;
        roommodels = new ArrayList<>();
        roomsRetrived = new ArrayList<>();

    }


    public void getRoomJoinList(String uid) {
        // share() lets the main chain and every takeUntil filter below read one underlying
        // listener instead of each attaching its own.
        final Observable<RxChildEvents<String>> joinedRooms = dataSourceImp.getJoinRoomList(uid).share();
        // The observeOn calls put the removal bookkeeping and the room-detail handling on the main
        // thread, where both lists are changed.
        subscribe = joinedRooms
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<RxChildEvents<String>>() {
                    @Override
                    public boolean test(RxChildEvents<String> stringRxChildEvents) throws Exception {


                        if (stringRxChildEvents.getEvent() == 1) {//room remove

                            // Example: with roomsRetrived [a, b, c], removing b finds index 1,
                            // both lists drop index 1 and the view gets (b, 1); an id not in the
                            // list gives -1 and nothing changes.
                            int i = roomsRetrived.indexOf(stringRxChildEvents.getData());
                            if (i >= 0 && roomsRetrived.size() > i) {
                                roomsRetrived.remove(i);
                                roommodels.remove(i);
                                view.onRoomRemoved(stringRxChildEvents.getData(), i);
                            }

                        }
                        // Removal events end here, so only add events go on to fetch room details.
                        return stringRxChildEvents.getEvent() != 1;
                    }
                })
                .map(new Function<RxChildEvents<String>, String>() {
                    @Override
                    public String apply(RxChildEvents<String> stringRxChildEvents) throws Exception {

                        return stringRxChildEvents.getData();
                    }
                })
                .flatMap(new Function<String, Observable<RoomCreationModel>>() {
                    @Override
                    public Observable<RoomCreationModel> apply(final String s) throws Exception {
                        // The room's listener ends when the room leaves the joined list, so a
                        // later value of a left or deleted room is not added again.
                        return dataSourceImp.getRoomInfo(s).takeUntil(joinedRooms.filter(new Predicate<RxChildEvents<String>>() {
                            @Override
                            public boolean test(RxChildEvents<String> stringRxChildEvents) throws Exception {
                                // Both code and id must match, so another room's removal does not
                                // end this stream.
                                return stringRxChildEvents.getEvent() == 1 && stringRxChildEvents.getData().equals(s);
                            }
                        }));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<RoomCreationModel>() {
                    @Override
                    public boolean test(RoomCreationModel roomCreationModel) throws Exception {

                        return roomCreationModel != null;
                    }
                })
                .subscribe(new Consumer<RoomCreationModel>() {
                    @Override
                    public void accept(RoomCreationModel roomCreationModel) throws Exception {
                        // A room already listed is updated in place; e.g. a new value for the room
                        // at index 2 calls notifyChnages on that model and onOldRoomUpdated(model,
                        // 2).
                        if (roomsRetrived.contains(roomCreationModel.getRoomId())) {
                            int index = roomsRetrived.indexOf(roomCreationModel.getRoomId());

                            RoomJoinModel roomJoinModel = roommodels.get(index);
                            roomJoinModel.notifyChnages(roomCreationModel);
                            view.onOldRoomUpdated(roomJoinModel, index);

                        } else {
                            // A first detail appends to both lists together, so the new room's
                            // index equals the previous size.
                            RoomJoinModel roomJoinModel = new RoomJoinModel(roomCreationModel);
                            roomsRetrived.add(roomCreationModel.getRoomId());
                            roommodels.add(roomJoinModel);
                            view.onNewRoomAdded(roomJoinModel);

                        }

                    }
                });


    }

    /**
     * Returns a new list: for a non-empty query, rooms whose name contains it ignoring case, so Ch
     * matches both chess and lunch; for an empty query, every room.
     */
    public ArrayList<RoomJoinModel> getFilterRoomList(String quey) {
        ArrayList<RoomJoinModel> mFilterList = new ArrayList<>();
        if (roommodels != null && quey.length() > 0) {
            for (RoomJoinModel mBean : roommodels) {
                if (mBean.getRoomName().toLowerCase().contains(quey.toLowerCase())) {
                    mFilterList.add(mBean);
                }
            }
        } else {
            mFilterList.addAll(roommodels);
        }
        return mFilterList;
    }

    /**
     * Disposing the outer chain also disposes every room's getRoomInfo stream inside flatMap,
     * which removes their listeners in RoomDataSource.
     */
    public void unsubcribe() {
        if (subscribe != null) {
            subscribe.dispose();
        }
    }
}
