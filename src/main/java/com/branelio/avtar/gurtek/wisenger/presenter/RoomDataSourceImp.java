/*
 * Contract for room reads and the callbacks the room presenters use: getJoinRoomList emits add and
 * remove events of joined room ids, getRoomInfo emits a room's details, and RoomJoinView takes
 * list inserts, updates and removals with positions.
 */
package com.branelio.avtar.gurtek.wisenger.presenter;

import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.models.RxChildEvents;

import io.reactivex.Observable;

public interface RoomDataSourceImp {

    Observable<RxChildEvents<String>> getJoinRoomList(String uid);
    Observable<RoomCreationModel> getRoomInfo(String roomId);

    interface RoomDataView{
        void onRoomDataRecive(RoomCreationModel model);
    }


    interface RoomJoinView{
        void onOldRoomUpdated(RoomJoinModel model, int index);

        void onRoomRemoved(String roomId, int index);

        void onNewRoomAdded(RoomJoinModel model);
    }

}
