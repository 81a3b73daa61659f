/*
 * Shows public rooms near the device that other users administer. With no saved state it gets the
 * device location, waiting on LocationHelper if none is known yet, runs a GeoFire query around it
 * and collects the matching room ids in roomids. When the query is ready, the ids are fetched one
 * at a time and filtered, and the kept rooms are sorted by distance on an AsyncTask before being
 * handed to RoomAdapter. The shown list is kept in mSortedRoomList so it can be saved in the
 * bundle and restored without a new query, and refreshData restarts the whole chain.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.search;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.App;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.adapters.searchresultadapter.RoomAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.GeoFireUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.branelio.avtar.gurtek.wisenger.utils.SortList;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomSearchFragment extends BaseFragment {


    /**
     * Bundle key under which the shown room list is saved and restored.
     */
    public static final String ROOM_SEARCH_LIST = "RoomSearchList";
    private RecyclerView mRecycleView;
    private ProgressBar mBar;
    private TextView mEmptyText;

    /**
     * Rooms that passed the filter in getDataRooms, in fetch order and not yet sorted.
     */
    private ArrayList<RoomCreationModel> mRoomsList;
    /**
     * Snapshot of the GeoFire keys taken when the query is ready; getDataRooms walks it by index.
     */
    private ArrayList<String> mRoomArraylist;
    /**
     * The list last given to setAdapter, which is what onSaveInstanceState stores; it is null
     * until then.
     */
    private ArrayList<RoomCreationModel> mSortedRoomList;
    private String OPEN = "Open";
    /**
     * Index of the next id in mRoomArraylist to fetch; it must be reset to 0 before a new load, as
     * refreshData does.
     */
    private int cPosition = 0;
    /**
     * Running distance sort, kept so onDestroyView can cancel it.
     */
    private AsyncTask<Object, Object, ArrayList<RoomCreationModel>> task;

    /**
     * Room ids from the geo query, each keyed by itself so a key reported twice is stored once.
     */
    HashMap<String, String> roomids;
    /**
     * Access value a room must have to be listed.
     */
    private String PUBLICA = "Public";

    public RoomSearchFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_search, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBar = (ProgressBar) view.findViewById(R.id.progressBar);
        roomids = new HashMap<>();
        mRoomsList = new ArrayList<>();
        mRecycleView = (RecyclerView) view.findViewById(R.id.recycle_view);
        mEmptyText = (TextView) view.findViewById(R.id.empty_text);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh start runs the query. After a restore the saved list is shown instead, and an
        // empty or missing list leaves the recycler as inflated without querying again.
        if (savedInstanceState == null) {
            getNearByRooms();
        }
        else {
            mSortedRoomList = savedInstanceState.getParcelableArrayList(ROOM_SEARCH_LIST);
            if (mSortedRoomList != null && mSortedRoomList.size() != 0) {
                setAdapter(mSortedRoomList);
            }
        }
    }

    private void getNearByRooms() {
        if (mBar != null) {
            mBar.setVisibility(View.VISIBLE);
        }
        if (mRecycleView != null) {
            mRecycleView.setVisibility(View.GONE);
        }



        // GeoFire location entries for rooms; the keys found here are room ids that are then read
        // under the ROOM child.
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference(FireBaseChilds.NEARBYPLACE + "/" + FireBaseChilds.ROOM);
        Location location = LocationHelper.getInstance(getActivity()).getlatLng();
        // With no known location yet, the query waits for the first location callback.
        if (location == null) {
            LocationHelper.getInstance(getActivity()).observeLocation(new LocationHelper.LocationReciveListener() {
                @Override
                public void onLocationRecive(Location locations) {
                    getNeayByPlace(ref, locations);
                }
            });
        } else {
            getNeayByPlace(ref, location);

        }


    }

    private void getNeayByPlace(DatabaseReference refall, Location location) {
        // The radius of 100 is passed as given to GeoFireUtils. Only entered keys are collected;
        // exits and moves are ignored.
        GeoFireUtils.getInstance().getDataWithLocation(refall, location, 100, new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                roomids.put(key, key);

            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // Runs once the initial key set has been reported, so the map now holds every room
                // found in range.
                mRoomArraylist = new ArrayList<>(roomids.values());
                if (mRoomArraylist.size() > 0) {
                    getDataRooms();
                } else {
                    // No rooms are in range, so the spinner stops and the empty message is shown
                    // without fetching anything.
                    if (mBar != null) {
                        mBar.setVisibility(View.GONE);
                    }
                    if (mRecycleView != null) {
                        mRecycleView.setVisibility(View.VISIBLE);
                    }
                    mEmptyText.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                // Errors are only logged here.
                Log.e("geofire", "" + error);
            }
        });
    }

    // Loads the rooms one after another, moving to the next id after each response.
    private void getDataRooms() {
        // The recursion ends when cPosition reaches the list size. For example, with 3 ids,
        // positions 0, 1 and 2 are fetched in turn, and the call at 3 takes the else branch.
        if (cPosition < mRoomArraylist.size()) {
            ArrayList<String> childs = new ArrayList<>();
            childs.add(FireBaseChilds.ROOM);
            childs.add(mRoomArraylist.get(cPosition));
            FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                @Override
                public void OnDataRecive(DataSnapshot dataSnapshot) {
                    // A missing room still advances the index, so one absent record does not stop
                    // the chain.
                    if (dataSnapshot.getValue() != null) {
                        RoomCreationModel model = dataSnapshot.getValue(RoomCreationModel.class);
                        // Keeps only rooms whose access is Public and whose admin is not the
                        // signed-in user, so the user's own rooms are left out.
                        if (model.getAccess() != null && model.getAccess().equals(PUBLICA) && !model.getAdminId().equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                            mRoomsList.add(model);
                        }
                    }
                    // Advancing and recursing inside the callback is what makes the fetches
                    // sequential: the next request starts only after this one answers.
                    cPosition++;
                    getDataRooms();
                }
            });
        } else {
            mBar.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.VISIBLE);
            // Sorting runs only for two or more rooms. Zero or one room goes straight to the
            // adapter, and an empty list gives an empty recycler without the empty text.
            if (mRoomsList.size() > 1) {
                // SortList orders the rooms against the current location from LocationHelper and
                // reports back through onResults.
                task = new SortList<ArrayList<RoomCreationModel>>(mRoomsList, LocationHelper.getInstance(getActivity()).getlatLng(), new SortList.OnListSort<ArrayList<RoomCreationModel>>() {
                    @Override
                    public void onResults(ArrayList<RoomCreationModel> sortedList) {
                        setAdapter(sortedList);
                    }
                }).execute();

            } else {
                setAdapter(mRoomsList);
            }
        }
    }

    private void setAdapter(ArrayList<RoomCreationModel> roomsList) {
        // Remembered so the same list survives recreation through onSaveInstanceState.
        mSortedRoomList = roomsList;
        mRecycleView.setLayoutManager(new LinearLayoutManager(App.getInstance().getSearchActivity()));
        RoomAdapter mAdapter = new RoomAdapter(App.getInstance().getSearchActivity(), roomsList, mListener);
        mRecycleView.setAdapter(mAdapter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(task!=null){
            // Stops a pending sort so its result is not delivered after the view is gone.
            task.cancel(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This may store null if no list has been shown yet; onActivityCreated handles that case
        // on restore.
        outState.putParcelableArrayList(ROOM_SEARCH_LIST, mSortedRoomList);
    }

    /**
     * Repeats the whole location lookup and room load, starting from no rooms.
     */
    public void refreshData() {
        // All three resets are needed. A stale cPosition would skip ids, and the old list and map
        // would keep rooms from the previous search.
        cPosition = 0;
        mRoomsList = new ArrayList<>();
        roomids.clear();
        mEmptyText.setVisibility(View.GONE);
        getNearByRooms();
    }
}
