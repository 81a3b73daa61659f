/*
 * Lists users found by a parent search screen, in one of four modes chosen by the type string
 * passed to newInstance. On activity creation it pulls the online or distance list from the parent
 * through ListGetListener. It then filters that list on a background task with the parent's
 * settings model, adding the age range and gender from PrivacySettingsPref in the date modes. The
 * result is sorted by distance from the current location and shown with OnlineSearchAdapter.
 * isViewCreated guards these late callbacks, and notifyRefreshingView hides the list until the
 * next setAdapter call shows it again.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.searchh;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.OnlineSearchAdapter;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.search.DateSearchFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.search.ProfeestionalSearchFragment;
import com.branelio.avtar.gurtek.wisenger.pref.PrivacySettingsPref;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.branelio.avtar.gurtek.wisenger.utils.SortList;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;

public class OnlineSearchFragment extends BaseFragment {

    /**
     * Argument key holding the mode, which is one of the four constants below.
     */
    private static String TYPE = "types";
    private RecyclerView mRecyleView;
    /**
     * ONLINE and DISTANCE read from DateSearchFragment; PONLINE and PDISTANCE read from
     * ProfeestionalSearchFragment.
     */
    public static final String ONLINE = "online";
    public static final String DISTANCE = "distance";
    public static final String PONLINE = "ponline";
    public static final String PDISTANCE = "pdistance";

    OnlineSearchAdapter mAdapter;
    /**
     * True between onViewCreated and onDestroyView; setAdapter does nothing while it is false.
     */
    boolean isViewCreated;
    private ArrayList<SearchSettingsModel> list;
    /**
     * The parent that supplies the lists, chosen by mode in onActivityCreated.
     */
    ListGetListener mListlistener;
    private String frgType;
    private String infoType;
    /**
     * Distance sort started by setAdapter, kept so onDestroyView can cancel it.
     */
    private AsyncTask<Object, Object, ArrayList<SearchSettingsModel>> task;

    /**
     * This is the only shown path that sets the mode argument. Creating the fragment any other way
     * leaves getArguments() null, and onCreate would then throw.
     */
    public static OnlineSearchFragment newInstance(String frgtype) {
        Bundle args = new Bundle();
        args.putString(TYPE, frgtype);
        OnlineSearchFragment fragment = new OnlineSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // frgType must not be null, because a switch on a null string throws NullPointerException.
        this.frgType = getArguments().getString(TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_onlinesearch, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyleView = (RecyclerView) view.findViewById(R.id.recycle_view);
        isViewCreated = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecyleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A value that matches no case loads no list.
        switch (this.frgType) {
            case OnlineSearchFragment.PONLINE:
                mListlistener = ProfeestionalSearchFragment.getInstance();
                // Professional modes filter with the parent's settings model only. The online list
                // is shown with INFOUSER and the distance list with INFOPAGE.
                new Utils.SortWithSettingsData(mListlistener.getOnlineList(), ProfeestionalSearchFragment.mySettingModel, new Utils.SortWithSettingsData.ResultListener() {
                    @Override
                    public void onResult(ArrayList<SearchSettingsModel> list) {
                        setAdapter(list, SignUpActivity.INFOUSER);
                    }
                }).execute();
                break;

            case OnlineSearchFragment.PDISTANCE:
                mListlistener = ProfeestionalSearchFragment.getInstance();
                new Utils.SortWithSettingsData(mListlistener.getDistanceList(), ProfeestionalSearchFragment.mySettingModel, new Utils.SortWithSettingsData.ResultListener() {
                    @Override
                    public void onResult(ArrayList<SearchSettingsModel> list) {
                        setAdapter(list, SignUpActivity.INFOPAGE);
                    }
                }).execute();
                break;


            case OnlineSearchFragment.ONLINE:
                mListlistener = DateSearchFragment.getInstance();
                mListlistener = DateSearchFragment.getInstance();
                // Date modes also apply the stored minimum and maximum age and the gender, and
                // both lists use INFOUSER.
                new Utils.SortWithAgeAndGender(mListlistener.getOnlineList(), PrivacySettingsPref.getInstance(getActivity()).getPeopleMinAge(), PrivacySettingsPref.getInstance(getActivity()).getPeopleMaxAge(), PrivacySettingsPref.getInstance(getActivity()).getPeopleGender(), DateSearchFragment.mySettingmodel, new Utils.SortWithAgeAndGender.ResultListener() {
                    @Override
                    public void onResult(ArrayList<SearchSettingsModel> list) {
                        setAdapter(list, SignUpActivity.INFOUSER);

                    }
                }).execute();
                break;


            case OnlineSearchFragment.DISTANCE:
                mListlistener = DateSearchFragment.getInstance();
                new Utils.SortWithAgeAndGender(mListlistener.getDistanceList(), PrivacySettingsPref.getInstance(getActivity()).getPeopleMinAge(), PrivacySettingsPref.getInstance(getActivity()).getPeopleMaxAge(), PrivacySettingsPref.getInstance(getActivity()).getPeopleGender(), DateSearchFragment.mySettingmodel, new Utils.SortWithAgeAndGender.ResultListener() {
                    @Override
                    public void onResult(ArrayList<SearchSettingsModel> list) {

                        setAdapter(list, SignUpActivity.INFOUSER);
                    }
                }).execute();
                break;

        }


    }

    public void setAdapter(final ArrayList<SearchSettingsModel> list, final String infoType) {

        if (isViewCreated) {
            // Undoes notifyRefreshingView once fresh data arrives.
            if (mRecyleView.getVisibility() == View.GONE) {
                mRecyleView.setVisibility(View.VISIBLE);
            }
            // Two or more entries are sorted by distance on an AsyncTask; zero or one entry is
            // shown as it is.
            if(list.size()>1) {
                this.task = new SortList<ArrayList<SearchSettingsModel>>(list, LocationHelper.getInstance(getActivity()).getlatLng(), new SortList.OnListSort<ArrayList<SearchSettingsModel>>() {
                    @Override
                    public void onResults(ArrayList<SearchSettingsModel> sortedList) {
                        setSortedAdapter(sortedList, infoType);

                    }
                }).execute();
            }
            else{
                setSortedAdapter(list,infoType);
            }


        }
    }

    private void setSortedAdapter(ArrayList<SearchSettingsModel> list1, String infoType) {
        // A new adapter is built for every result instead of updating the old one; the image
        // loader comes from mListener.
        this.mAdapter = new OnlineSearchAdapter(getActivity(), list1,infoType,mListener.getImageLoader());
        mRecyleView.setAdapter(mAdapter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the distance sort is cancelled. Clearing isViewCreated makes any filter result that
        // still arrives skip setAdapter's work.
        if(task!=null)
        task.cancel(true);
        isViewCreated = false;
    }

    public void notifyRefreshingView() {
        // Hides the list while the parent reloads; the next setAdapter call makes it visible
        // again.
        if (isViewCreated && mRecyleView != null)
            mRecyleView.setVisibility(View.GONE);
    }

    /**
     * Implemented by the parent search fragments, which hold the two lists this fragment shows.
     */
    public interface ListGetListener {
        public ArrayList<SearchSettingsModel> getOnlineList();

        public ArrayList<SearchSettingsModel> getDistanceList();
    }


}
