/*
 * Lists the signed-in user's friend-list entries in one of two modes chosen by newInstance:
 * accepted friends, or chats with users who are neither accepted nor blocked. getFriendList reads
 * every entry under the current uid, keeps those that fit the mode, and builds a new adapter from
 * mFriendList. The search bar narrows that same list by sender name without querying again. After
 * recreation the saved list is reused and is fetched again only when it was empty. A row tap opens
 * the conversation activity for the mode's friend type, and the empty view's button opens search
 * once location permission is held.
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
import com.branelio.avtar.gurtek.wisenger.activities.FriendsMessagesActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SearchActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters.FriendsListAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.customviews.SearchView;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.OnTextChangedListner;
import com.branelio.avtar.gurtek.wisenger.utils.MPermissions;

import java.util.ArrayList;

public class FriendListFragment extends BaseFragment {

    private RecyclerView mMessageListView;
    private SearchView mSearchBar;
    private ProgressBar mBar;
    private FriendsListAdapter mAdapter;
    private ArrayList<FriendAddingModel> mFriendList, mFilterList;
    private int frgtype;
    /**
     * Bundle key for the mode argument, shared by newInstance and onActivityCreated.
     */
    private static String typee = "typeee";
    private TextView emptyText, intenttenxt;
    private RelativeLayout emptyView;

    /**
     * Uses the frgtype that onActivityCreated read, so a conversation opens with the same friend
     * type as the list.
     */
    private FriendsListAdapter.OnChatIntializeListener mFriendClickListner = new FriendsListAdapter.OnChatIntializeListener() {
        @Override
        public void onFriendClick(FriendAddingModel model) {
            toFriendsConversationActivity(model, frgtype);
        }
    };

    /**
     * Text of any length re-filters from the full mFriendList. Clearing the text restores every
     * entry. Before the first setAdapter, mAdapter is null and typing has no effect.
     */
    private OnTextChangedListner mTextChangelisenter = new OnTextChangedListner() {
        @Override
        public void filterlist(String text) {
            if (mAdapter != null) {
                if (text.length() > 0) {
                    mAdapter.notifyDataSetChanged(filterAdapterlist(text));
                } else {
                    mAdapter.notifyDataSetChanged(mFriendList);
                }
            }
        }
    };

    public static FriendListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(typee, type);
        FriendListFragment fragment = new FriendListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh empty list for each view. getFriendList clears and refills this same instance
        // rather than replacing it.
        mFriendList = new ArrayList<>();
        mMessageListView = (RecyclerView) view.findViewById(R.id.messages_list_recyle_view);
        mSearchBar = (SearchView) view.findViewById(R.id.searchBar);
        mBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mSearchBar.setTextChangeListener(mTextChangelisenter);
        mMessageListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        intenttenxt = (TextView) view.findViewById(R.id.createRoom);
        intenttenxt.setText("Search Friend");

        emptyText.setText("You have no Conversation");

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before any load, because the data callback and setAdapter both read frgtype.
        frgtype = getArguments().getInt(typee);
        // A first creation always fetches. With saved state, the list is restored under the key
        // that onSaveInstanceState chose for this mode.
        if (savedInstanceState == null) {
            if (frgtype == FriendsListAdapter.FriendType.FRIENDS) {
                getFriendList("FriendReqAccept");
            } else {
                getFriendList("UNKNOWN");
            }

        } else {
            if (frgtype == FriendsListAdapter.FriendType.FRIENDS) {
                mFriendList = savedInstanceState.getParcelableArrayList(ListHoldKey.FRIENDLIST);
            } else {
                mFriendList = savedInstanceState.getParcelableArrayList(ListHoldKey.UNFRIENDBUTCHAT);
            }
            assert mFriendList != null;
            // An empty saved list is fetched again, so a user with no entries gets a new query on
            // every recreation.
            if (mFriendList.size() == 0) {
                if (frgtype == FriendsListAdapter.FriendType.FRIENDS) {
                    getFriendList("FriendReqAccept");
                } else {
                    getFriendList("UNKNOWN");
                }
            } else {
                setAdapter(mFriendList);
            }
        }

        intenttenxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSearchActivity();
            }
        });
    }

    private void toSearchActivity() {
        // Search opens only when location permission is already granted. Otherwise the permission
        // is requested and this tap opens nothing.
        if (MPermissions.checkPermissionFoAcessLocation(getActivity())) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        } else {
            MPermissions.requestPermissionForLocation(getActivity());
        }
    }

    private void getFriendList(String query) {
        mBar.setVisibility(View.VISIBLE);
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        // The callback clears mFriendList first, so each new delivery replaces the rows instead of
        // adding to them.
        FireBaseDataRefrenceUtils.getInstance().getDataValueEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                mFriendList.clear();
                if (snapshot.getValue() != null) {
                    for (DataSnapshot item : snapshot.getChildren()) {
                        FriendAddingModel model = item.getValue(FriendAddingModel.class);
                        // Entries missing a status, a model or a user type are skipped in both
                        // modes. That non-null check also protects filterAdapterlist, which calls
                        // getModel on every kept entry.
                        if (frgtype == FriendsListAdapter.FriendType.UNFRIENDS) {
                            // Chats with users who are neither accepted friends nor blocked
                            if (model.getmFRstatus() != null && model.getModel() != null && model.getUserType() != null) {
                                if (!model.getmFRstatus().equals("FriendReqAccept")) {
                                    if (!model.getmFRstatus().equals("Blocked")) {
                                        emptyView.setVisibility(View.GONE);
                                        mFriendList.add(model);
                                    }
                                }
                            }
                        } else {
                            // Friends mode keeps only accepted entries whose user type equals
                            // SignUpActivity.INFOUSER; accepted entries of any other user type are
                            // dropped.
                            if (model.getmFRstatus() != null && model.getModel() != null && model.getUserType() != null) {
                                if (model.getmFRstatus().equals("FriendReqAccept")) {
                                    if (model.getUserType().equals(SignUpActivity.INFOUSER)) {
                                        emptyView.setVisibility(View.GONE);
                                        mFriendList.add(model);
                                    }
                                }
                            }
                        }
                    }
                    // Decides the empty view from the final count, overriding the per-entry hiding
                    // above. Zero kept entries show it even when the snapshot had children.
                    if (mFriendList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    mBar.setVisibility(View.GONE);
                    setAdapter(mFriendList);
                } else {
                    // A null snapshot still installs an adapter over the cleared list, so rows
                    // from an earlier load disappear.
                    setAdapter(mFriendList);
                    mBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setAdapter(ArrayList<FriendAddingModel> mFriendList) {
        // A new adapter is built on every load. getNewFriendType converts the int mode into the
        // adapter's friend type.
        mAdapter = new FriendsListAdapter(getActivity(), mFriendList, FriendsListAdapter.FriendType.getNewFriendType(frgtype), mListener.getImageLoader());
        mMessageListView.setAdapter(mAdapter);
        mAdapter.setOnFriendClickListener(mFriendClickListner);
    }

    private void toFriendsConversationActivity(FriendAddingModel model, int frgtype) {
        FriendsMessagesActivity.openA(getActivity(), model, FriendsListAdapter.FriendType.getNewFriendType(frgtype).getFriendType());
    }

    /**
     * Case-insensitive substring match on sender name, so the query "an" keeps "Anita" and "Ryan".
     * It returns a new list and leaves mFriendList whole.
     */
    private ArrayList<FriendAddingModel> filterAdapterlist(String query) {
        mFilterList = new ArrayList<>();
        if (mFriendList != null) {
            for (FriendAddingModel mBean : mFriendList) {
                if (mBean.getModel().getSenderName().toLowerCase().contains(query.toLowerCase())) {
                    mFilterList.add(mBean);
                }
            }
        }
        return mFilterList;
    }

    /**
     * Saves the full mFriendList, never the filtered one, under the key for this mode.
     * onActivityCreated reads it back from that same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (frgtype == FriendsListAdapter.FriendType.FRIENDS) {
            outState.putParcelableArrayList(ListHoldKey.FRIENDLIST, mFriendList);
        } else {
            outState.putParcelableArrayList(ListHoldKey.UNFRIENDBUTCHAT, mFriendList);
        }
    }
}
