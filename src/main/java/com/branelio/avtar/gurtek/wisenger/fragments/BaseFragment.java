package com.branelio.avtar.gurtek.wisenger.fragments;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.branelio.avtar.gurtek.wisenger.activities.BaseActivity;
import com.branelio.avtar.gurtek.wisenger.interfacess.BaseInteractionListener;


/**
 * Base for the app's fragments: gives them the host's BaseInteractionListener, the tab styling of
 * BaseActivity and a pager adapter for child fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * The host activity; set in onAttach, so subclasses read it after super.onAttach.
     */
    protected BaseInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every host is a BaseActivity, which implements BaseInteractionListener.
        mListener = (BaseInteractionListener) context;
    }

    /**
     * Styles the tabs as BaseActivity.setTabView does (the host is always a BaseActivity); call after
     * the tabs exist.
     */
    public void setTabView(TabLayout mTabLayout) {
        ((BaseActivity) getActivity()).setTabView(mTabLayout);
    }

    /**
     * The pager adapter of the fragments' tabs: the activities' one, under the name the subclasses use.
     */
    public static class ViewPagerAdapter extends BaseActivity.ViewPagerAdapter {
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
    }
}
