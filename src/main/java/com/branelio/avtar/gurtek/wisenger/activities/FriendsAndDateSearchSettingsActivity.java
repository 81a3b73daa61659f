package com.branelio.avtar.gurtek.wisenger.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.search.DatePeopleeSearchSettingsFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.search.DateProfileSearchSettingsFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.OnSettingInteraction;
import com.branelio.avtar.gurtek.wisenger.pref.PrivacySettingsPref;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;

/**
 * Dating counterpart of ProfesstionalSearchSettingsActivity: tabs Profile and People, and "save"
 * stores the visible tab's settings as active under Dating/{uid}/profile or Dating/{uid}/people.
 */
public class FriendsAndDateSearchSettingsActivity extends BaseActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freinds_and_date_search_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPageAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Order matters: the save switch below reads page 0 as profile and page 1 as people.
        mViewPageAdapter.addFragment(new DateProfileSearchSettingsFragment(), getString(R.string.profile));
        mViewPageAdapter.addFragment(new DatePeopleeSearchSettingsFragment(), getString(R.string.people));
        mViewPager.setAdapter(mViewPageAdapter);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backIcon(R.color.white));
        setTitle("Search Settings");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Utils.hideKeyborad(FriendsAndDateSearchSettingsActivity.this);
                Utils.setSelectedTab(FriendsAndDateSearchSettingsActivity.this, tab, mTabLayout);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Utils.setUnSelectedTab(FriendsAndDateSearchSettingsActivity.this, tab, mTabLayout);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setTabView(mTabLayout);
        // Select each tab once so the selected/unselected styling is applied, ending on the first.
        mTabLayout.getTabAt(1).select();
        mTabLayout.getTabAt(0).select();
        findViewById(R.id.toolbarSaveTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int page = mViewPager.getCurrentItem();
                SearchSettingsModel model = ((OnSettingInteraction) mViewPageAdapter.getItem(page)).onSettingChanged();
                // A null model means the page has nothing to save.
                if (model == null) {
                    return;
                }
                if (page == 1) {
                    // The age range is kept locally from the page's static pin values.
                    PrivacySettingsPref.getInstance(FriendsAndDateSearchSettingsActivity.this).setPeopleMinAge(Integer.parseInt(DatePeopleeSearchSettingsFragment.minAgeVal));
                    PrivacySettingsPref.getInstance(FriendsAndDateSearchSettingsActivity.this).setPeopleMaxAge(Integer.parseInt(DatePeopleeSearchSettingsFragment.maxAgeVal));
                    PrivacySettingsPref.getInstance(FriendsAndDateSearchSettingsActivity.this).setPeopleGender(model.getGender());
                }
                model.setActive(true);
                ArrayList<String> childs = ChildsListRef.getDatingChild();
                childs.add(page == 0 ? FireBaseChilds.SETTINGS_PROFILE : FireBaseChilds.SETTINGS_PEOPLE);
                FireBaseDataRefrenceUtils.getInstance().pushData(childs, model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        // A failed push shows its error and the screen stays.
                        if (e != null) {
                            L.sT(FriendsAndDateSearchSettingsActivity.this, e.getMessage());
                            return;
                        }
                        L.sT(FriendsAndDateSearchSettingsActivity.this, "Settings saved successfully.");
                        onBackPressed();
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
