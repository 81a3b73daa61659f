package com.branelio.avtar.gurtek.wisenger.fragments;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.interfacess.BaseInteractionListener;

import java.util.ArrayList;
import java.util.List;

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
     * Same styling as BaseActivity.setTabView: call after the tabs exist. Tab 0 gets white text on
     * the accent colour, the rest get accent text.
     */
    public void setTabView(TabLayout mTabLayout) {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, mTabLayout, false);
            TextView tabTextView = (TextView) relativeLayout.findViewById(R.id.tab_title);
            tabTextView.setText(tab.getText());
            tabTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            tab.setCustomView(relativeLayout);
        }

        TabLayout.Tab tab = mTabLayout.getTabAt(0);
        RelativeLayout v = (RelativeLayout) tab.getCustomView();
        // The title TextView is the first child of the custom_tab root layout.
        TextView t = (TextView) v.getChildAt(0);
        t.setTextColor(Color.WHITE);
        tab.getCustomView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Pages and titles are parallel lists, filled by addFragment in page order.
     */
    public static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
