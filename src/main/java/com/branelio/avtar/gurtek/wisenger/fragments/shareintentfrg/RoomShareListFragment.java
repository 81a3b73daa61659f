/*
 * Lists the rooms the current user has joined so they can be picked as share targets. On first
 * creation it reads the user's joined-rooms node once from Firebase, turns each child into a
 * RoomJoinModel and binds the list to a SharingIntentListAdapter in ROOM mode. The list is kept in
 * the instance state and reused when the fragment is re-created with a non-empty saved list. The
 * host reads the picks through getSelectedRoomList.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.shareintentfrg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.adapters.SharingIntentListAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;

/**
 * Class THAT holds the Room list data attache with user display on intent share
 */

public class RoomShareListFragment extends BaseFragment {
    private SharingIntentListAdapter mAdapter;
    private RecyclerView recyclerView;
    private ArrayList<RoomJoinModel> roomids;
    private ProgressBar mBar;


    /**
     * Takes no arguments; the empty bundle only gives the fragment a non-null arguments object.
     */
    public static RoomShareListFragment newInstance() {
        Bundle args = new Bundle();
        RoomShareListFragment fragment = new RoomShareListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_shareintent_people, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        roomids = new ArrayList<>();
        mBar = (ProgressBar) view.findViewById(R.id.progressbar);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A fresh creation always fetches; after re-creation, an empty or missing saved list
        // triggers a fetch too.
        if (savedInstanceState == null) {
            getRoomList();
        } else {

            // This key must stay equal to the one written in onSaveInstanceState, or restored
            // rooms are never found.
            roomids = savedInstanceState.getParcelableArrayList("com.branelio.gurtek.avtar.wisenger.constantsROOM_SHARE_LIST");
            if (roomids != null) {
                if (roomids.size() > 0)
                    setAdapter();
                else
                    getRoomList();
            } else {
                getRoomList();
            }
        }
    }


//............................................................................................................
// GET ROOM LIST ATTACHED WITH USER FROM INTERNET...................................................

    private void getRoomList() {
        // The path is built from two segments, the joined-rooms child and then the current user's
        // id. It is built before the online check, so it needs a signed-in user even when offline.
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.USER_JOINED_ROOMS);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        if(Utils.isOnline(getActivity())) {
            mBar.setVisibility(View.VISIBLE);
            FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                @Override
                public void OnDataRecive(DataSnapshot snapshot) {

                    mBar.setVisibility(View.GONE);
                    // The list is emptied before refilling, so a repeated fetch does not duplicate
                    // rooms.
                    if (roomids != null)
                        roomids.clear();
                    else
                        roomids = new ArrayList<>();
                    if (snapshot.getValue() != null) {

                        for (DataSnapshot item : snapshot.getChildren()) {

                            RoomJoinModel model = item.getValue(RoomJoinModel.class);
                            roomids.add(model);
                        }
                    }
                    // Called even when the node is empty, so the recycler always gets an adapter,
                    // possibly with no rows.
                    setAdapter();
                }
            });
        }else{
            Utils.showDialog(getString(R.string.internet_connection_down),getActivity());
        }
    }

    private void setAdapter() {
        // A new adapter replaces any earlier one each time, so getSelectedRoomList reads from the
        // latest adapter.
        mAdapter = new SharingIntentListAdapter(getActivity(), roomids, SharingIntentListAdapter.ROOM, mListener.getImageLoader());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("com.branelio.gurtek.avtar.wisenger.constantsROOM_SHARE_LIST", roomids);
    }

    public ArrayList<RoomJoinModel> getSelectedRoomList() {
        // Returns an empty list rather than null until an adapter exists.
        return mAdapter != null ? mAdapter.getRoomSelectedList() : new ArrayList<RoomJoinModel>();
    }
}
