/*
 * Shows a list of people to invite in a RecyclerView, filled either from a contact list or from
 * the signed-in user's accepted friends loaded from Firebase. newInstance stores two ints in the
 * arguments: the invite medium (email or phone) and the calling flow (sign-up or friends).
 * onActivityCreated reads both back and picks the data source. The host activity must implement
 * InviteIntractionListener, which onAttach casts it to and which is later passed to the adapter.
 * setAdapter builds the adapter once and then only swaps its data, and getSelectedFriends reads
 * the current selection back from that same adapter.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.joinus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.InviteFriendAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;

import java.util.ArrayList;

public class InviteFriendFragment extends BaseFragment {
    /**
     * Invite medium values for the first argument of newInstance; outside sign-up, EMAIL_INVITE is
     * also what triggers the Firebase friends query.
     */
    public static int EMAIL_INVITE = 0;
    public static int PHONE_NUMBER_INVITE = 1;
    /**
     * Flow values for the second argument of newInstance; only INVITE_TYPE_SIGN_UP is compared
     * directly, so any other value takes the friends path.
     */
    public static int INVITE_TYPE_SIGN_UP = 2;
    public static int INVITE_TYPE_FRIENDS = 3;

    private RecyclerView mFriendslist;
    private ArrayList<FriendAddingModel> mContactList;
    private int type;
    /**
     * Holds -1 until onActivityCreated overwrites it from the arguments.
     */
    private int intentType = -1;
    Activity mActivity;


    public InviteIntractionListener mInviteListener;


    /**
     * Contract the host activity has to implement; it supplies data the adapter reads while
     * building invites.
     */
    public interface InviteIntractionListener {
        RoomJoinModel getModel();

        int getInviteType();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // InviteIntractionListener.
        mInviteListener = (InviteIntractionListener) context;
    }

    /**
     * Example: newInstance(EMAIL_INVITE, INVITE_TYPE_FRIENDS) makes onActivityCreated query
     * accepted friends, while newInstance(PHONE_NUMBER_INVITE, INVITE_TYPE_SIGN_UP) shows
     * mContactList in phone-number mode.
     */
    public static InviteFriendFragment newInstance(int type, int intenttype) {
        Bundle bnde = new Bundle();
        bnde.putInt(ListHoldKey.ROOMMATES_INVITE_TYPE, type);
        bnde.putInt(ListHoldKey.INVITE_INTENT_TYPE, intenttype);
        InviteFriendFragment frg = new InviteFriendFragment();
        frg.setArguments(bnde);
        return frg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_invite, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFriendslist = (RecyclerView) view.findViewById(R.id.friends_invite_list);
        mFriendslist.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // getArguments() is only non-null when the fragment was built through newInstance;
        // otherwise these reads throw NullPointerException.
        type = getArguments().getInt(ListHoldKey.ROOMMATES_INVITE_TYPE);
        intentType = getArguments().getInt(ListHoldKey.INVITE_INTENT_TYPE);

        // In the sign-up flow the adapter mode follows the medium, and a null mContactList leaves
        // the RecyclerView without any adapter.
        if (intentType == INVITE_TYPE_SIGN_UP) {
            if (type == EMAIL_INVITE) {
                if (mContactList != null) {
                    setAdapter(mContactList, InviteFriendAdapter.CONTACT_EMAIL);
                }
            } else if (type == PHONE_NUMBER_INVITE) {
                if (mContactList != null) {
                    setAdapter(mContactList, InviteFriendAdapter.CONTACT_NUMBER);
                }
            }
        } else if (type == EMAIL_INVITE) {
            getFriendsList();

        }

    }

    private void getFriendsList() {
        // Filters the friend-list node on "FriendReqAccept" under the FRIENDRELATION child, and
        // the result arrives later in OnDataRecive.
        FireBaseDataRefrenceUtils.getInstance().searchDataBy(ChildsListRef.getFriendListChilds(), "FriendReqAccept", FireBaseChilds.FRIENDRELATION, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        ArrayList<FriendAddingModel> friendlist = new ArrayList<FriendAddingModel>();
                        for (DataSnapshot u : snapshot.getChildren()) {
                            FriendAddingModel model = u.getValue(FriendAddingModel.class);

                            // Filters again on the client, keeping only INFOUSER entries whose
                            // status is still FriendReqAccept; each child must carry a user type
                            // and a status, because both are dereferenced.
                            if (model.getUserType().equals(SignUpActivity.INFOUSER) && model.getmFRstatus().equals("FriendReqAccept")) {
                                friendlist.add(model);
                            }
                        }
                        // An empty result still installs an adapter in APP_FRIENDS mode, showing
                        // no rows.
                        setAdapter(friendlist, InviteFriendAdapter.APP_FRIENDS);
                    }
                }
        );
    }


    /**
     * The first call creates the adapter from the host listener, the activity saved in
     * onActivityCreated and the image loader from BaseFragment's mListener; later calls reuse it
     * through changeData. mFriendslist must already be bound, so this needs onViewCreated to have
     * run.
     */
    public void setAdapter(ArrayList<FriendAddingModel> addingModels, int type) {
        if (mAdapter == null) {
            mAdapter = new InviteFriendAdapter(mInviteListener, addingModels, type, mActivity, mListener.getImageLoader());
            mFriendslist.setAdapter(mAdapter);
        } else {
            mAdapter.changeData(addingModels, type);
        }
    }

    private InviteFriendAdapter mAdapter;

    /**
     * Returns null until setAdapter has run, for example before the friends query answers, so
     * callers must handle null.
     */
    public ArrayList<FriendAddingModel> getSelectedFriends() {
        return mAdapter != null ? mAdapter.getSelectedFriends() : null;
    }
}
