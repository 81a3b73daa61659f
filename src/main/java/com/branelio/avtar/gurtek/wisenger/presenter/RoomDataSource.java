/*
 * Wraps Firebase Realtime Database listeners in RxJava Observables: one emits add and remove
 * events carrying the keys under a user's joined-room reference, the other emits a room's details
 * each time its value changes. Each subscription attaches its own listener and removes that same
 * listener instance when the subscriber disposes. References come from the DatabaseRefContainer
 * given to the constructor. Event code 2 means added and 1 means removed, the values
 * RoomJoinListPresenter tests.
 */
package com.branelio.avtar.gurtek.wisenger.presenter;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.models.RxChildEvents;
import com.branelio.avtar.gurtek.wisenger.utils.newutils.DatabaseRefContainer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

public class RoomDataSource implements RoomDataSourceImp {

    private DatabaseRefContainer container;

    public RoomDataSource(DatabaseRefContainer container) {
        this.container = container;
    }

    @Override
    public Observable<RxChildEvents<String>> getJoinRoomList(final String uid) {

        return Observable.create(new ObservableOnSubscribe<RxChildEvents<String>>() {
            @Override
            public void subscribe(final ObservableEmitter<RxChildEvents<String>> e) throws Exception {

                final ChildEventListener childEventListener = new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        RxChildEvents<String> child = new RxChildEvents<>();
                        // Code 2 marks an add; RoomJoinListPresenter treats any code other than 1
                        // as an add.
                        child.setEvent(2);
                        // Only the child's key is sent, which the presenter passes to getRoomInfo
                        // as the room id.
                        child.setData(dataSnapshot.getKey());
                        e.onNext(child);
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        RxChildEvents<String> child = new RxChildEvents<>();
                        // Code 1 marks a removal, which RoomJoinListPresenter handles in its first
                        // filter.
                        child.setEvent(1);
                        child.setData(dataSnapshot.getKey());
                        e.onNext(child);
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
                container.getJoinedRoomRef(uid).addChildEventListener(childEventListener);
                e.setDisposable(new Disposable() {
                    @Override
                    public void dispose() {
                        // Removal relies on passing the same listener instance to a reference for
                        // the same uid.
                        container.getJoinedRoomRef(uid).removeEventListener(childEventListener);

                    }

                    @Override
                    public boolean isDisposed() {
                        return false;
                    }
                });
            }
        });


    }

    @Override
    public Observable<RoomCreationModel> getRoomInfo(final String roomId) {
        return Observable.create(new ObservableOnSubscribe<RoomCreationModel>() {
            @Override
            public void subscribe(final ObservableEmitter<RoomCreationModel> e) throws Exception {

                final ValueEventListener valueEventListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // An absent node has a null value, so a missing or deleted room emits
                        // nothing; RxJava does not allow null in onNext.
                        if(dataSnapshot.getValue()!=null){
                            e.onNext(dataSnapshot.getValue(RoomCreationModel.class));

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
                // addValueEventListener fires once with the current value and again after every
                // later change under the node.
                container.getRoomInfo(roomId).addValueEventListener(valueEventListener);
                e.setDisposable(new Disposable() {
                    @Override
                    public void dispose() {
                        container.getRoomInfo(roomId).removeEventListener(valueEventListener);

                    }

                    @Override
                    public boolean isDisposed() {
                        return false;
                    }
                });
            }
        });
    }
}
