/*
 * Lists the chat rooms the signed-in user has created or joined, with a search bar and a
 * create-room link. onViewCreated finds the views and builds a RoomJoinListPresenter over a
 * RoomDataSource on the DatabaseRefContainer singleton. onActivityCreated, which runs later, sets
 * up the list and its adapter and asks the presenter for the current uid's rooms. The presenter
 * then reports each change through the RoomJoinView callbacks, and these forward it to the adapter
 * by position. Search text is filtered by the presenter, and onDestroyView unsubscribes it.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.chat;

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

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.CreateRoomActivity;
import com.branelio.avtar.gurtek.wisenger.activities.RoomActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters.RoomListAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.customviews.SearchView;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.OnTextChangedListner;
import com.branelio.avtar.gurtek.wisenger.presenter.RoomDataSource;
import com.branelio.avtar.gurtek.wisenger.presenter.RoomDataSourceImp;
import com.branelio.avtar.gurtek.wisenger.presenter.RoomJoinListPresenter;
import com.branelio.avtar.gurtek.wisenger.utils.newutils.DatabaseRefContainer;

import java.util.ArrayList;

public class RoomChatListFragment extends BaseFragment implements RoomDataSourceImp.RoomJoinView {
    private RecyclerView mMessageListView;
    private RoomListAdapter mAdapter;
    private RoomJoinListPresenter presenter;
    private ArrayList<RoomJoinModel> roomids, mFilterList;
    private SearchView mSearchBar;
    private ProgressBar mBar;
    private TextView emptyText, intenttenxt;
    private RelativeLayout emptyView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMessageListView = view.findViewById(R.id.messages_list_recyle_view);
        mSearchBar = view.findViewById(R.id.searchBar);
        mSearchBar.setTextChangeListener(mTextChangelisenter);
        mBar = view.findViewById(R.id.progressbar);
        emptyText = view.findViewById(R.id.empty_text);
        emptyView = view.findViewById(R.id.empty_view);
        intenttenxt = view.findViewById(R.id.createRoom);
        intenttenxt.setText("Create room");
        emptyText.setText("No Room Created / Joined");
        // The presenter has to exist before onActivityCreated calls retriveJoinedRooms, and before
        // any search text reaches the filter listener.
        injectObjects();
    }


    private void injectObjects() {
        RoomDataSource roomDataSource = new RoomDataSource(DatabaseRefContainer.getInstance());
        presenter = new RoomJoinListPresenter(this, roomDataSource);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh empty list goes to the adapter each time the activity is created. Rows then
        // arrive one at a time through onNewRoomAdded.
        roomids = new ArrayList<>();
        mMessageListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSearchBar.setTextChangeListener(mTextChangelisenter);
        intenttenxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCreateRoomActivty();
            }
        });
        // The adapter is set before the rooms are requested, so any presenter callback finds
        // mAdapter in place.
        setAdapter();
        retriveJoinedRooms();

    }

    private void retriveJoinedRooms() {
        presenter.getRoomJoinList(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
    }

    private void toCreateRoomActivty() {

        startActivity(new Intent(getActivity(), CreateRoomActivity.class));
    }


    private void setAdapter() {
        // mListener comes from BaseFragment and supplies the image loader used for the room rows.
        mAdapter = new RoomListAdapter(getActivity(), roomids, mListener.getImageLoader());
        mMessageListView.setAdapter(mAdapter);
        mAdapter.setOnRoomClickListener(onRoomItemClickListener);
    }

    private RoomListAdapter.OnRoomListItemClick onRoomItemClickListener = new RoomListAdapter.OnRoomListItemClick() {
        @Override
        public void onRoomItemClick(RoomJoinModel roomModel) {
            toRoomActivity(roomModel);
        }
    };

    public void toRoomActivity(RoomJoinModel roomModel) {
        RoomActivity.openA(getActivity(), RoomActivity.ROOM_MESSAGE, true, false, roomModel, false);
    }


    OnTextChangedListner mTextChangelisenter = new OnTextChangedListner() {
        @Override
        public void filterlist(String query) {
            // Typing before setAdapter has run is ignored. Otherwise the adapter is given the
            // presenter's list filtered by the query.
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged(presenter.getFilterRoomList(query));
        }
    };



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves, under ROOM_MODEL_LIST, the list the presenter returns for an empty query.
        outState.putParcelableArrayList(ListHoldKey.ROOM_MODEL_LIST, presenter.getFilterRoomList(""));
    }

    @Override
    public void onNewRoomAdded(RoomJoinModel roomModel) {
        // The visibility of the empty-state text decides whether the whole empty view is hidden
        // when a room arrives.
        if (emptyText.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        mAdapter.addNewRoom(roomModel);
    }

    @Override
    public void onOldRoomUpdated(RoomJoinModel roomModel, int index) {
        // Updates and removals reach the adapter by the index the presenter reports. onRoomRemoved
        // uses only that index, not roomid.
        mAdapter.notifyChange(roomModel, index);
    }

    @Override
    public void onRoomRemoved(String roomid, int index) {
        mAdapter.notifyRemoved(index);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops presenter callbacks with the view that onViewCreated made the presenter for.
        presenter.unsubcribe();
    }
}
