/*
 * Shows one room's members in a RecyclerView that refreshes live. onAttach takes the room from the
 * host, onViewCreated binds the list and the empty text, and onActivityCreated runs after both. At
 * that point it either subscribes to the member node through FireBaseDataRefrenceUtils or shows
 * the empty text when no room was found. Each delivered snapshot replaces the whole list instead
 * of patching it.
 */
package com.branelio.avtar.gurtek.wisenger.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.adapters.RoomatesAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.NotificationType;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.MessagesInteractionListener;

import java.util.ArrayList;

/**
 * Lists the members of the host's room (rows of Room/roomId/RoomMates with status RoomJoined). The
 * room comes from the host's MessagesInteractionListener.getModel().
 */
public class RoomateViewFragment extends BaseFragment {

    /**
     * Bundle key for a list type; PeopleShareListFragment keeps its type under it.
     */
    public static final String FRG_TYPE = "frg_type";

    private RecyclerView mRecyclerView;
    private TextView mEmptyText;
    /**
     * Stays null unless the host provided a RoomJoinModel; null means no listener is ever attached
     * and the empty text is shown.
     */
    private RoomJoinModel mRoomModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both checks guard the cast below. A host of another type, or a model of another class,
        // leaves mRoomModel null instead of throwing ClassCastException. getModel() is called
        // twice, so it is expected to return the same object each time.
        if (context instanceof MessagesInteractionListener
                && ((MessagesInteractionListener) context).getModel() instanceof RoomJoinModel) {
            mRoomModel = (RoomJoinModel) ((MessagesInteractionListener) context).getModel();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_roomate_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        mEmptyText = (TextView) view.findViewById(R.id.empty_text);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Safe to touch mEmptyText here because onActivityCreated runs after onViewCreated has
        // bound the views.
        if (mRoomModel != null) {
            getRoomMates();
        } else {
            mEmptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Persistent listener: every change of the member node rebuilds the list. Deliveries after the
     * view is gone are ignored.
     */
    private void getRoomMates() {
        FireBaseDataRefrenceUtils.getInstance().getDataValueEvent(ChildsListRef.getRoomMatesChilds(mRoomModel.getRoomId()),
                new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        if (getView() == null) {
                            return;
                        }
                        ArrayList<RoommatesModel> roommates = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            RoommatesModel model = child.getValue(RoommatesModel.class);
                            // Null models (children that do not map) are skipped, and calling
                            // equalsIgnoreCase on the constant skips null statuses. Example:
                            // children with statuses "roomjoined", null and any other value give a
                            // one-row list.
                            if (model != null && NotificationType.ROOM_JOINED.equalsIgnoreCase(model.getStatus())) {
                                roommates.add(model);
                            }
                        }
                        // Recomputed on each delivery, so the empty text comes back if the last
                        // joined member leaves.
                        mEmptyText.setVisibility(roommates.isEmpty() ? View.VISIBLE : View.GONE);
                        // A fresh adapter is built per delivery, carrying the room id and admin id
                        // with the filtered rows.
                        mRecyclerView.setAdapter(new RoomatesAdapter(roommates, mListener.getImageLoader(), getActivity(), mRoomModel.getRoomId(), mRoomModel.getAdminId()));
                    }
                });
    }
}
