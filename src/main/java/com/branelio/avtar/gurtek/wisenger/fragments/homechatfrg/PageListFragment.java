/*
 * Shows the pages the signed-in user follows. It queries the user's follow-pages reference through
 * searchDataByWithValueEvent with "PageJoined" and "type". Each delivery hides the progress bar,
 * rebuilds the page list and installs a new PageListAdapter, which then decides whether the empty
 * view shows. Tapping a page opens its profile when the current user owns it, and otherwise opens
 * its chat room. The empty view's button opens search once location permission is held.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.homechatfrg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.ProfileActivity;
import com.branelio.avtar.gurtek.wisenger.activities.RoomActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SearchActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.PageListAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.customviews.SearchView;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.OnListItemClickListener;
import com.branelio.avtar.gurtek.wisenger.utils.MPermissions;

import java.util.ArrayList;

public class PageListFragment extends BaseFragment {

    private RecyclerView mPageListView;
    private SearchView mSearchBar;
    private ProgressBar mBar;
    private ArrayList<PageJoinModel> mOrganizationList;
    private ArrayList<FriendAddingModel> mFriendList, mFilterList;
    private TextView emptyText, intenttenxt;
    private RelativeLayout emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFriendList = new ArrayList<>();
        mPageListView = (RecyclerView) view.findViewById(R.id.messages_list_recyle_view);
        mSearchBar = (SearchView) view.findViewById(R.id.searchBar);
        mBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mPageListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        intenttenxt = (TextView) view.findViewById(R.id.createRoom);
        mOrganizationList = new ArrayList<>();

        // Sets the text of the shared frg_home layout, which FriendListFragment also uses with its
        // own wording.
        intenttenxt.setText("Search Page");
        emptyText.setText("you don't follow any page yet!");

        intenttenxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSearchActivity();
            }
        });

    }

    /**
     * Search opens only when location permission is already granted. Otherwise the permission is
     * requested and this tap opens nothing.
     */
    private void toSearchActivity() {
        if (MPermissions.checkPermissionFoAcessLocation(getActivity())) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        } else {
            MPermissions.requestPermissionForLocation(getActivity());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pages are fetched on every activity creation; no saved state is read.
        getJoinpages();
    }

    private void getJoinpages() {
        mBar.setVisibility(View.VISIBLE);
        FireBaseDataRefrenceUtils.getInstance().searchDataByWithValueEvent(ChildsListRef.getUserFollowpages(FireBaseAuthUtils
                .getInstance().getCurrentuser().getUid()), "PageJoined", "type", new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // Hidden on every delivery, including one with no pages.
                mBar.setVisibility(View.GONE);
                // A fresh list on each delivery keeps repeated callbacks from stacking duplicate
                // pages, and leaves none after the last page is unfollowed.
                mOrganizationList = new ArrayList<>();
                if (snapshot.getValue() != null) {
                    for (DataSnapshot item : snapshot.getChildren()) {
                        mOrganizationList.add(item.getValue(PageJoinModel.class));
                    }
                } else {
                    // setAdapter sets the empty view again from the list size, so its result
                    // decides what shows.
                    emptyView.setVisibility(View.VISIBLE);
                }
                setAdapter(mOrganizationList);
            }
        });
    }

    private void setAdapter(ArrayList<PageJoinModel> mOrganizationList) {
        // Zero pages show the empty view; one or more hide it.
        if (mOrganizationList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // A new adapter is built for each delivery. The click listener is attached to it right
        // after it is installed.
        PageListAdapter mAdapter = new PageListAdapter(mOrganizationList, getActivity(), mListener.getImageLoader());
        mPageListView.setAdapter(mAdapter);
        mAdapter.setOnPageItemClickListener(onPageItemClickListener);
    }

    /**
     * Although declared below setAdapter, this field is set when the fragment is constructed, so
     * it is non-null by the time any adapter receives it.
     */
    private OnListItemClickListener<PageJoinModel> onPageItemClickListener = new OnListItemClickListener<PageJoinModel>() {
        @Override
        public void onItemClick(PageJoinModel pageJoinModel) {
            // Owners open their page profile, everyone else opens the page chat
            if (pageJoinModel.getOwnerModel() != null) {
                // Ownership means the owner model's sender id equals the current user's uid. A
                // missing owner model always counts as not owned.
                if (pageJoinModel.getOwnerModel().getSenderId().equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                    toProfileActivity(pageJoinModel);
                } else {
                    toPageActivity(pageJoinModel);
                }
            } else {
                toPageActivity(pageJoinModel);
            }
        }
    };

    private void toProfileActivity(PageJoinModel ownerModel) {
        // Opens the profile by page id, passing true and the page info type.
        ProfileActivity.openA(getActivity(), ownerModel.getPageid(), true, SignUpActivity.INFOPAGE);
    }

    private void toPageActivity(PageJoinModel model) {
        // Opens RoomActivity in page-message mode with the joined page's model.
        RoomActivity.openA(getActivity(), RoomActivity.PAGE_MESSAGE, model);
    }


}
