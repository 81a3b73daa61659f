/*
 * Shows one list of search results, either people or pages, chosen by the type string given to
 * newInstance and read back once the activity is created. The lists come from the host activity
 * through mLocalListener, which the base class sets in onAttach when the host implements
 * SearchResultInteraction. onViewCreated must run first: it finds the views and builds the
 * PageJoinPresenter that page follow taps are sent to. onDestroyView unsubscribes that presenter.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.searchresukt;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.adapters.searchresultadapter.SearchResultAdapter;
import com.branelio.avtar.gurtek.wisenger.adapters.searchresultadapter.SearchResultPageAdapter;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.presenter.DataSource;
import com.branelio.avtar.gurtek.wisenger.presenter.PageJoinPresenter;
import com.branelio.avtar.gurtek.wisenger.presenter.PageJoinView;
import com.branelio.avtar.gurtek.wisenger.utils.newutils.DatabaseRefContainer;

/**
 * Fragment class which holds people/page search result data
 */

public class PeopleSearchFoundFragment extends SearchResultBaseFragment  implements PageJoinView.JoinView{

    private String mLtype;
    private static String LIST_TYPE = "type";
    public static String PEPOLE_LIST = "peoplelist";
    public static String PAGE_LIST = "pagelist";
    private RecyclerView mRecycleView;
    private TextView mEmptyText;
    private PageJoinPresenter presenter;

    /**
     * Stores the type under LIST_TYPE so it survives re-creation; PEPOLE_LIST gives the people
     * list and any other value gives the page list.
     */
    public static PeopleSearchFoundFragment newInstance(String type){
        Bundle args = new Bundle();
        args.putString(LIST_TYPE,type);
        PeopleSearchFoundFragment fragment = new PeopleSearchFoundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handed to the page adapter; each follow tap goes straight to the presenter, which exists
     * only after onViewCreated has called injectObjects.
     */
    public SearchResultPageAdapter.OnPageJoinRequestListener mPageJoinListener = new SearchResultPageAdapter.OnPageJoinRequestListener() {
        @Override
        public void followPage(UserDetail userDetail) {
            presenter.joinPage(userDetail);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
          return inflater.inflate(R.layout.frg_search_result,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycleView = (RecyclerView) view.findViewById(R.id.recycle_view);
        mEmptyText = (TextView) view.findViewById(R.id.empty_text);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        injectObjects();
    }

    /**
     * Builds the presenter from the shared DataSource and DatabaseRefContainer instances, with
     * this fragment as the view that receives its callbacks.
     */
    private void injectObjects(){
        DatabaseRefContainer refContainer = DatabaseRefContainer.getInstance();
        DataSource pageFireBaseRepository = DataSource
                .getInstance(refContainer);
        presenter = new PageJoinPresenter(pageFireBaseRepository,this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on the arguments set by newInstance; a fragment made with the bare constructor
        // has none, and getArguments returns null.
        mLtype = getArguments().getString(LIST_TYPE);
        setAdapter(mLtype);
    }

    /**
     * Does nothing unless the host implements SearchResultInteraction and returns a non-null
     * people list, and that check gates the page branch as well. A type equal to PEPOLE_LIST gets
     * a SearchResultAdapter. Every other type gets a SearchResultPageAdapter wired to
     * mPageJoinListener.
     */
    public void setAdapter(String mLtype){
        if(mLocalListener!=null){
            if(mLocalListener.getpeopleSearchData()!=null){
        if(mLtype.equals(PEPOLE_LIST)){
            SearchResultAdapter mAdapter = new SearchResultAdapter(getActivity(), mLocalListener.getpeopleSearchData(), mListener.getImageLoader());
            mRecycleView.setAdapter(mAdapter);
        }else{
            SearchResultPageAdapter mAdapterP = new SearchResultPageAdapter(getActivity(), mLocalListener.getpageSearchData(), mListener.getImageLoader());
            mAdapterP.setOnPageRequestListener(mPageJoinListener);
            mRecycleView.setAdapter(mAdapterP);
        }
        // An empty result says so.
        mEmptyText.setVisibility(mRecycleView.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }}
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPageAddedToFollowList() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the presenter's work when the view goes away; the null check covers a view that
        // never reached injectObjects.
        if(presenter!=null)
        presenter.unsubscribe();
    }
}
