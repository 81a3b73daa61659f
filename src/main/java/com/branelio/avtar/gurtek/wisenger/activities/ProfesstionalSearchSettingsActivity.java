/*
 * Shows a two-tab search-settings screen whose pager holds a Profile fragment and a People
 * fragment, and saves whichever tab is visible when the toolbar save text is tapped. The save
 * handler asks that tab's fragment for a SearchSettingsModel through onSettingChanged, marks it
 * active and builds a child path from the professional child list plus the tab's section key.
 * saveToFirebase pushes the model to that path through FireBaseDataRefrenceUtils. The People tab
 * also stores its min and max age locally in PrivacySettingsPref. init must run after
 * setContentView, because it looks up every view and builds the adapter that the tab calls and the
 * save handler depend on.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.newsearch.ProfesstionalPeopleSearchSettingsFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.newsearch.ProfesstionalProfileSearchSettingsFragment;
import com.branelio.avtar.gurtek.wisenger.pref.PrivacySettingsPref;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;

public class ProfesstionalSearchSettingsActivity extends BaseActivity {
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Created in setupViewPager; the save handler reads fragments back from it by index.
     */
    ViewPagerAdapter mViewPageAdapter;
    private TextView mSaveText;
    /**
     * Set in onCreate so the asynchronous Firebase callback has a context for its toast messages.
     */
    private Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freinds_and_date_search_settings);
        mActivity=this;
        init();
    }
    private void init() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mSaveText = (TextView) findViewById(R.id.toolbarSaveTxt);
        mTabLayout.setupWithViewPager(mViewPager);

        // The adapter is attached here, before setTabView and the getTabAt calls below, which need
        // both tabs to exist; getTabAt(1) returns null if fewer than two pages are added.
        setupViewPager(mViewPager);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeAsUpIndicator(backIcon(R.color.white));
        setTitle("Search Settings");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides the soft keyboard on every tab switch, so a field being edited on the
                // other page does not keep it open.
                Utils.hideKeyborad(ProfesstionalSearchSettingsActivity.this);
                Utils.setSelectedTab(ProfesstionalSearchSettingsActivity.this,tab,mTabLayout);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Utils.setUnSelectedTab(ProfesstionalSearchSettingsActivity.this,tab,mTabLayout);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setTabView(mTabLayout);
        // Select each tab once so the selected/unselected styling is applied, ending on the first tab
        mTabLayout.getTabAt(1).select();
        mTabLayout.getTabAt(0).select();
        mSaveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the visible page is saved, and the page index must match the order in which
                // setupViewPager adds fragments: 0 is Profile and 1 is People.
                switch (mViewPager.getCurrentItem()){
                    case 0:
                        ProfesstionalProfileSearchSettingsFragment profileFragment= (ProfesstionalProfileSearchSettingsFragment) mViewPageAdapter.getItem(0);
                        SearchSettingsModel profileModel=profileFragment.onSettingChanged();
                        // A null model means nothing is pushed and the screen stays open.
                        if(profileModel!=null){
                            profileModel.setActive(true);
                            ArrayList<String> childs= ChildsListRef.getProfessionalChild();
                            // The profile section key goes after the professional base children,
                            // so the push targets that section's node.
                            childs.add(FireBaseChilds.SETTINGS_PROFILE);
                            saveToFirebase(profileModel,childs);
                        }

                        break;
                    case 1:
                        ProfesstionalPeopleSearchSettingsFragment peopleFragment= (ProfesstionalPeopleSearchSettingsFragment) mViewPageAdapter.getItem(1);
                        SearchSettingsModel peopleModel=peopleFragment.onSettingChanged();
                        if(peopleModel!=null){
                            // The age limits are parsed from the fragment's static string fields
                            // and stored before the push, so they stay stored even if the push
                            // fails; Integer.parseInt throws NumberFormatException when either
                            // string is not a whole number.
                            PrivacySettingsPref.getInstance(ProfesstionalSearchSettingsActivity.this).setProfMinAge(Integer.parseInt(ProfesstionalPeopleSearchSettingsFragment.minAgeVal));
                            PrivacySettingsPref.getInstance(ProfesstionalSearchSettingsActivity.this).setProfMaxAge(Integer.parseInt(ProfesstionalPeopleSearchSettingsFragment.maxAgeVal));
                            peopleModel.setActive(true);
                            ArrayList<String> childs= ChildsListRef.getProfessionalChild();
                            // Same path building as the profile case, with the people section key
                            // instead.
                            childs.add(FireBaseChilds.SETTINGS_PEOPLE);
                            saveToFirebase(peopleModel,childs);
                        }


                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The order of the addFragment calls sets the tab order and the indices that the save switch
     * relies on.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPageAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPageAdapter.addFragment(new ProfesstionalProfileSearchSettingsFragment(),getString(R.string.profile));
        mViewPageAdapter.addFragment(new ProfesstionalPeopleSearchSettingsFragment(),getString(R.string.people));
        viewPager.setAdapter(mViewPageAdapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow closes the screen without saving anything.
            case android.R.id.home:
                finish();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Pushes the model to the given child path. The screen closes through onBackPressed once the
     * call succeeds; a failure shows its error and the screen stays.
     */
    private void saveToFirebase(SearchSettingsModel model, ArrayList<String> childs){

        FireBaseDataRefrenceUtils.getInstance().pushData(childs, model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                if (e != null) {
                    L.sT(mActivity, e.getMessage());
                    return;
                }
                L.sT(mActivity,"Settings saved successfully.");
                onBackPressed();
            }
        });
    }
}
