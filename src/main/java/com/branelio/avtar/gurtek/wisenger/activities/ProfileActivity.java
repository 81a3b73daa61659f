package com.branelio.avtar.gurtek.wisenger.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.branelio.avtar.gurtek.wisenger.App;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.chat.UserInfoFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.profile.ProfilePhotoFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.MessagesInteractionListener;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

/**
 * Profile of the signed-in user, or of a page he owns (every caller opens one of the two): photos
 * with the upload tab, and info. The info of a page is read through MessagesInteractionListener,
 * which hands UserInfoFragment the page id as a PageJoinModel; the own profile gets null and the
 * editable own info.
 */
public class ProfileActivity extends BaseActivity implements MessagesInteractionListener<PageJoinModel> {

    private static final String UID = "uid";
    private static final String INFO_TYPE = "infoType";
    private PageJoinModel mPageModel;

    /**
     * infoType is the account type ("people" or "page"); flag is not used here.
     */
    public static void openA(Activity activity, String uid, boolean flag, String infoType) {
        activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra(UID, uid).putExtra(INFO_TYPE, infoType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String uid = getIntent().getStringExtra(UID);
        String currentUid = FireBaseAuthUtils.getInstance().getCurrentuser().getUid();
        if (uid == null) {
            uid = currentUid;
        }
        // Read before super.onCreate, which re-attaches saved fragments that ask for the model.
        if (!uid.equals(currentUid)) {
            mPageModel = new PageJoinModel();
            mPageModel.setPageid(uid);
        }
        App.getInstance().setProfileActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(uid), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                if (detail != null) {
                    setTitle(Utils.detailToUserModel(detail).getSenderName());
                }
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(ProfilePhotoFragment.getInstance(ProfilePhotoFragment.SHOW_UPLOAD, uid), getString(R.string.thumbnail));
        adapter.addFragment(UserInfoFragment.newInstance(mPageModel == null ? 0 : 1, getIntent().getStringExtra(INFO_TYPE)), getString(R.string.act_info));
        viewPager.setAdapter(adapter);
    }

    @Override
    public PageJoinModel getModel() {
        return mPageModel;
    }
}
