/*
 * Hosts two copies of the same join form in a ViewPager with tabs. The copies differ only by their
 * position in the adapter. The host gets the pager through getViewpager() and reads which page is
 * showing. The host is cast to SignUpInteractionListener in onAttach and sets the toolbar title
 * once the view exists.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.joinus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.SignUpInteractionListener;

/**
 * First sign-up screen: a pager with the account form once for people (page 0) and once for pages
 * (page 1). SignUpActivity reads the current page to pick the join type.
 */
public class JoinUsfragment extends BaseFragment {

    private SignUpInteractionListener mAcListener;
    private ViewPager mViewPager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAcListener = (SignUpInteractionListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_join_us, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The order fixes the join type: page 0 people, page 1 page.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new PeopleAndPageJoinFragment(), getString(R.string.people));
        // The same class on both pages, so swapping these two lines would swap the join types.
        adapter.addFragment(new PeopleAndPageJoinFragment(), getString(R.string.page));
        mViewPager.setAdapter(adapter);
        // Creates one tab per adapter page and keeps the tab selection and the pager in sync in
        // both directions.
        tabLayout.setupWithViewPager(mViewPager);
        mAcListener.setToolbarTitle(getString(R.string.frg_join_us));
    }

    /**
     * Null until onViewCreated has run, so callers must wait until the view exists.
     */
    public ViewPager getViewpager() {
        return mViewPager;
    }
}
