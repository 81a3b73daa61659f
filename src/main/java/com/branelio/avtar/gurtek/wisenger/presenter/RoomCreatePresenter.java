/*
 * Loads one room's details for a view: getRoomInfo is subscribed on the io scheduler and each
 * RoomCreationModel is handed to onRoomDataRecive on the Android main thread. With RoomDataSource
 * the value listener keeps emitting on every change, so the view is called again until unSubsctibe
 * disposes the subscription.
 */
package com.branelio.avtar.gurtek.wisenger.presenter;

import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RoomCreatePresenter {


    private RoomDataSourceImp.RoomDataView view;
    private RoomDataSourceImp dataSourceImp;
    private Disposable subscribe;

    public RoomCreatePresenter(RoomDataSourceImp.RoomDataView view, RoomDataSourceImp dataSourceImp) {
        this.view = view;
        this.dataSourceImp = dataSourceImp;
    }

    /**
     * Each call overwrites subscribe, leaving an earlier subscription running; unSubsctibe
     * disposes only the last one.
     */
    public void getRoomData(String roomId){
        subscribe = dataSourceImp.getRoomInfo(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RoomCreationModel>() {
                    @Override
                    public void accept(RoomCreationModel roomCreationModel) throws Exception {
                        view.onRoomDataRecive(roomCreationModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {


                    }
                });
    }


    public void unSubsctibe(){
        if(subscribe!=null){
            subscribe.dispose();
        }
    }

}
