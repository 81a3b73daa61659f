package com.branelio.avtar.gurtek.wisenger.models;

/**
 * One child event of a list as an Rx item: event 1 means the child was removed, 2 that it was
 * added; data is what the event carries (a room id for the joined-rooms list).
 */
public class RxChildEvents<T> {
    private int mEvent;
    private T mData;

    public RxChildEvents() {

    }

    public int getEvent() {
        return mEvent;
    }

    public void setEvent(int event) {
        mEvent = event;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }
}
