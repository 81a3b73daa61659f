/*
 * Lets the user pick friends or followed pages as share targets, depending on whether the type
 * argument equals "PAGE" ignoring case. On first creation it reads the current user's data once
 * from Firebase, shows a progress bar while waiting, and binds the result to a
 * SharingIntentListAdapter in FRIENDS or PAGE mode. The loaded list is saved into the instance
 * state and reused on re-creation, so a fetch runs again only when the saved list is missing or
 * empty. The host reads the choices back through getSelectedFriendList or getSelectedPageList,
 * which give an empty list until an adapter exists.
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
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.SharingIntentListAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.RoomateViewFragment;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;

/**
 * PEOPLE AND PAGE LIST FOR SHARE INTENT FROM OTHER APP ,AFTER USER SELECT PEOPLE OR PAGE OPTION
 */

public class PeopleShareListFragment extends BaseFragment {
    private SharingIntentListAdapter mAdapter;
    private RecyclerView recyclerView;
    private ArrayList<FriendAddingModel> mFriendList;
    private ProgressBar mBar;
    private String frgType;
    private ArrayList<PageJoinModel> mPageJoinList;
    private ArrayList<PageJoinModel> selectedPageList;


    /**
     * The type goes under RoomateViewFragment.FRG_TYPE; any value other than "PAGE", ignoring
     * case, selects the friend list.
     */
    public static PeopleShareListFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString(RoomateViewFragment.FRG_TYPE,type);
        PeopleShareListFragment fragment = new PeopleShareListFragment();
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
        mFriendList = new ArrayList<>();
        mBar = (ProgressBar) view.findViewById(R.id.progressbar);
        // Read here because onActivityCreated, which runs after this, branches on it.
        frgType = getArguments().getString(RoomateViewFragment.FRG_TYPE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPageJoinList = new ArrayList<>();
        // Both lists start empty on every creation; the saved-state branch below may replace the
        // one in use.
        mFriendList = new ArrayList<>();
        // savedInstanceState is null on first creation, so data is always fetched then; otherwise
        // the saved list is used when it has at least one entry.
        if (savedInstanceState == null) {
            if (!frgType.equalsIgnoreCase("PAGE")) {
                getFriendsList();
            } else {
                getPageFollowList();
            }
        } else {
            if (!frgType.equalsIgnoreCase("PAGE")) {
                // Friend lists are saved under the type string itself as key, matching
                // onSaveInstanceState.
                mFriendList = savedInstanceState.getParcelableArrayList(frgType);
                if (mFriendList != null) {
                    if (mFriendList.size() != 0) {
                        setAdapter();
                    } else
                        getFriendsList();
                } else
                    getFriendsList();
            } else {
                mPageJoinList = savedInstanceState.getParcelableArrayList("PAGE");
                if (mPageJoinList != null) {
                    if (mPageJoinList.size() > 0) {
                        setPageAdapter();
                    } else
                        getPageFollowList();
                } else
                    getPageFollowList();
            }
        }
    }

    //.......................................................................
    // FUNCTION CALLS TO FETCH THE PAGE FOLLOW LIST ATTACHED WITH USER ON INTERNET....................................
    private void getPageFollowList() {
        // When offline nothing happens here: no dialog is shown, unlike getFriendsList.
        if(Utils.isOnline(getActivity())) {
            mBar.setVisibility(View.VISIBLE);
            FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.getUserFollowpages(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                @Override
                public void OnDataRecive(DataSnapshot snapshot) {

                    mBar.setVisibility(View.GONE);
                    // A missing node leaves the previous page list in place, but setPageAdapter is
                    // still called so the recycler gets an adapter either way.
                    if (snapshot.getValue() != null) {
                        mPageJoinList = new ArrayList<>();
                        for (DataSnapshot item : snapshot.getChildren()) {
                            PageJoinModel model = item.getValue(PageJoinModel.class);
                            mPageJoinList.add(model);
                        }
                    }

                    setPageAdapter();
                }
            });
        }
    }


    //.......................................................................
    // FUNCTION CALLS TO FETCH THE FRIEND LIST ATTACHED WITH USER ON INTERNET....................................
    private void getFriendsList() {
        if(Utils.isOnline(getActivity())) {
            mBar.setVisibility(View.VISIBLE);
            FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.getFriendListChilds(), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                @Override
                public void OnDataRecive(DataSnapshot snapshot) {

                    mBar.setVisibility(View.GONE);
                    // The adapter is set only when the node has data; an empty friend node leaves
                    // the recycler without an adapter.
                    if (snapshot.getValue() != null) {


                        // Entries are appended to the list created in onActivityCreated. Only
                        // accepted requests from users of type SignUpActivity.INFOUSER are kept:
                        // of three children where two are accepted INFOUSER entries and one is
                        // pending, two are added.
                        for (DataSnapshot item : snapshot.getChildren()) {
                            FriendAddingModel model = item.getValue(FriendAddingModel.class);
                            if (model.getmFRstatus().equals("FriendReqAccept") &&
                                    model.getUserType().equals(SignUpActivity.INFOUSER))
                                mFriendList.add(model);
                        }
                        setAdapter();
                    }
                }
            });
        }else{
            // When offline the user is told the connection is down, and the list stays empty.
            Utils.showDialog(getString(R.string.internet_connection_down),getActivity());
        }
    }


// SETTING UP THE RECYVIEVW ADAPTER FOR  FRIEND LIST

    private void setAdapter(){
        // An existing adapter is reattached rather than rebuilt; both lists are passed so the one
        // adapter class can serve either mode.
        if (mAdapter == null) {
            mAdapter = new SharingIntentListAdapter(getActivity(), mFriendList, SharingIntentListAdapter.FRIENDS, mListener.getImageLoader(), mPageJoinList);
            recyclerView.setAdapter(mAdapter);
        } else
            recyclerView.setAdapter(mAdapter);
    }

    /// ADAPTER FOR PAGE FOLLOWING LIST

    private void setPageAdapter() {
        // Unlike setAdapter, a new adapter is built every time, replacing any earlier one, so
        // getSelectedPageList reads from the newest adapter.
        mAdapter = new SharingIntentListAdapter(getActivity(), mFriendList, SharingIntentListAdapter.PAGE, mListener.getImageLoader(), mPageJoinList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key used here must match the one read in onActivityCreated: the type string for
        // friends, "PAGE" for pages.
        if (!frgType.equalsIgnoreCase("PAGE"))
            outState.putParcelableArrayList(frgType, mFriendList);
        else
            outState.putParcelableArrayList("PAGE", mPageJoinList);
    }

    /**
     * based on the people/friend list selected by the user
     * @return filtered friendmodel OBJECTS
     */
    public ArrayList<FriendAddingModel> getSelectedFriendList() {
        // Returns an empty list instead of null when no adapter exists yet, for example before the
        // fetch returns.
        return mAdapter != null ? mAdapter.getSelectedList() : new ArrayList<FriendAddingModel>();
    }


    /**
     * get the follow pages refrence objects selected by user from page list
     */
    public ArrayList<UserDetail> getSelectedPageList() {
        // Returns UserDetail objects from the adapter, not the PageJoinModel entries it was built
        // from.
        return mAdapter!= null? mAdapter.getSelectedPages() :new ArrayList<UserDetail>();
    }
}
