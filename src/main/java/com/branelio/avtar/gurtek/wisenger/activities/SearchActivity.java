/*
 * Hosts the search entry screen: a toolbar search box above a tabbed pager whose pages depend on
 * the signed-in user. Users whose display name equals SignUpActivity.INFOUSER get three pages:
 * date search, rooms and professional search. Anyone else gets only the professional page, with
 * the tab strip hidden. Every search path ends in startSearchResultActivity, which opens
 * SearchResultActivity with the query; these are the search button, the keyboard search key, a
 * suggestion pick and a text change report. A refresh icon reloads the page being shown, and its
 * visibility follows the selected tab and the privacy settings.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.App;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.customviews.CustomAutoCompleteView;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.search.DateSearchFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.search.ProfeestionalSearchFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.search.RoomSearchFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.ViewActivateListener;
import com.branelio.avtar.gurtek.wisenger.pref.PrivacySettingsPref;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

public class SearchActivity extends BaseActivity implements View.OnClickListener, ViewActivateListener {

    private CustomAutoCompleteView mSearchBoxEdt;
    private Toolbar mToolBar;
    private ImageView mBackArrowImage;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Two icons for up to three tabs: index 0 goes to the tab at position 0 and index 1 to the
     * professional tab at position 2, while the rooms tab shows its "ROOMS" title instead.
     */
    private int[] mTabIcons = {
            R.drawable.ic_action_fav_icon_white,

            R.drawable.ic_action_professional_icon_sml
    };
    ImageView mRefreshIcon;

    private ImageView mSearchImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        App.getInstance().setSearchActivity(this);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Finds the views, builds the pager, wires every listener and then selects page 1. The pager
     * is built before any handler that reads mViewPagerAdapter or the current page can run.
     */
    private void init() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mSearchBoxEdt = (CustomAutoCompleteView) findViewById(R.id.search_edt);
        mSearchImage = (ImageView) findViewById(R.id.search_image);
        mBackArrowImage = (ImageView) findViewById(R.id.back_arrow);
        mRefreshIcon = (ImageView) findViewById(R.id.refresh_icon);
        mBackArrowImage.setOnClickListener(this);
        mSearchImage.setOnClickListener(this);
        // Linked before setupViewPager attaches the adapter, and the tab icons are only set after
        // that, so getTabAt can find the tabs.
        mTabLayout.setupWithViewPager(mViewPager);
        setupViewPager(mViewPager);
        mSearchBoxEdt.setOnSelectionListener(new CustomAutoCompleteView.OnSelectionListener() {
            @Override
            public void onSelect(int position, UserDetail detail, String query) {
                // A picked suggestion sends the whole query without the first-word trimming the
                // search button applies. An empty query opens nothing.
                if (query.length() > 0)
                    startSearchResultActivity(query);
            }
        });
        mRefreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the visible page to its fragment: 1 is always rooms and 2 always
                // professional, since those positions only exist in the three-page layout.
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        // With only one page the first position holds the professional search
                        if (mViewPager.getChildCount() > 1)
                            refreshDateFragment();
                        else refreshProfeestionalFragment();
                        break;
                    case 1:
                        refreshRoomDataFragment();
                        break;
                    case 2:
                        refreshProfeestionalFragment();
                        break;
                }
            }
        });

        // The keyboard's search key reuses the search button path, so it gets the same first-word
        // trimming. Other editor actions return false and keep their default handling.
        mSearchBoxEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onClick(mSearchImage);
                    handled = true;
                }
                return handled;
            }
        });
        mSearchBoxEdt.setTextChangeListner(new CustomAutoCompleteView.onTextStartChanging() {
            @Override
            public void onTextChange(String query) {
                // Any non-empty text the box reports opens the result screen straight away,
                // untrimmed.
                if (query.length() > 0)
                    startSearchResultActivity(query);
            }
        });


        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Each tab change hides the keyboard and then sets the refresh icon. The rooms tab
                // always shows it, while tabs 0 and 2 show it only when the dating or the
                // professional setting is on.
                Utils.hideKeyborad(SearchActivity.this);
                switch (tab.getPosition()) {

                    case 0: {
                        Boolean isActivated = PrivacySettingsPref.getInstance(SearchActivity.this).isDatingActivate();
                        if (isActivated) {
                            mRefreshIcon.setVisibility(View.VISIBLE);
                        } else
                            mRefreshIcon.setVisibility(View.GONE);
                        break;
                    }
                    case 1:
                        mRefreshIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2: {
                        Boolean isActivated = PrivacySettingsPref.getInstance(SearchActivity.this).isProfessinalActivate();
                        if (isActivated) {
                            mRefreshIcon.setVisibility(View.VISIBLE);
                        } else
                            mRefreshIcon.setVisibility(View.GONE);
                        break;
                    }
                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Opens on the rooms page. In the one-page layout there is no index 1, and ViewPager
        // clamps the request to the last page, 0.
        mViewPager.setCurrentItem(1);

    }

    /**
     * Only reached from page 1, which exists only in the three-page layout. The instanceof check
     * makes the call do nothing if another fragment is returned.
     */
    private void refreshRoomDataFragment() {
        Fragment fragment = mViewPagerAdapter.getItem(1);
        if (fragment instanceof RoomSearchFragment)
            ((RoomSearchFragment) fragment).refreshData();
    }

    private void refreshProfeestionalFragment() {


        // Added last: position 2 with three pages, 0 with the professional page alone.
        Fragment fragment = mViewPagerAdapter.getItem(mViewPagerAdapter.getCount() - 1);
        if (fragment instanceof ProfeestionalSearchFragment)
            ((ProfeestionalSearchFragment) fragment).refreshData();
    }

    /**
     * Position 0 holds DateSearchFragment only in the three-page layout; otherwise the instanceof
     * check skips the refresh.
     */
    private void refreshDateFragment() {
        Fragment fragment = mViewPagerAdapter.getItem(0);
        if (fragment instanceof DateSearchFragment)
            ((DateSearchFragment) fragment).refreshData();
    }

    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Users who don't match get no date or rooms pages and no tab strip. The professional page
        // is added after this branch, so it is last in both layouts.
        if (FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOUSER)) {

            mViewPagerAdapter.addFragment(new DateSearchFragment(), "");
            mViewPagerAdapter.addFragment(new RoomSearchFragment(), "ROOMS");
        } else
            mTabLayout.setVisibility(View.GONE);

        mViewPagerAdapter.addFragment(new ProfeestionalSearchFragment(), "");

        viewPager.setAdapter(mViewPagerAdapter);
        // The null checks cover the one-page layout, where there is no tab 2.
        if (mTabLayout.getTabAt(0) != null)
            mTabLayout.getTabAt(0).setIcon(mTabIcons[0]);
        if (mTabLayout.getTabAt(2) != null)
            mTabLayout.getTabAt(2).setIcon(mTabIcons[1]);

    }


    /**
     * Handles the search button and the back arrow. The keyboard search key also arrives here
     * through the editor action listener.
     */
    @Override
    public void onClick(View view) {
        String query;
        switch (view.getId()) {

            case R.id.search_image:
                // Only the text before the first space is searched. "john smith" becomes "john",
                // and " john" or only spaces become an empty query (the limit keeps empty parts).
                if (mSearchBoxEdt.getText().toString().contains(" ")) {

                    query = mSearchBoxEdt.getText().toString().split(" ", -1)[0];
                } else
                    query = mSearchBoxEdt.getText().toString();

                startSearchResultActivity(query);

                break;
            case R.id.back_arrow:
                finish();
                break;


        }
    }

    /**
     * The query goes under ListHoldKey.SEARCH_QUERY, the key SearchResultActivity checks before
     * filling its search box. Each call starts a new activity.
     */
    private void startSearchResultActivity(String query) {
        Intent searchResult = new Intent(SearchActivity.this, SearchResultActivity.class);
        searchResult.putExtra(ListHoldKey.SEARCH_QUERY, query);
        startActivity(searchResult);
    }

    /**
     * Shows the refresh icon for any view number passed, since the argument is not read.
     */
    @Override
    public void viewActivated(int activateview) {
        mRefreshIcon.setVisibility(View.VISIBLE);
    }
}
