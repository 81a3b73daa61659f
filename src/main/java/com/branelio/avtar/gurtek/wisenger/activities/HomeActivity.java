/*
 * HomeActivity is the main screen after sign-in. It builds a tabbed pager whose pages depend on
 * whether the signed-in user's display name equals SignUpActivity.INFOUSER or
 * SignUpActivity.INFOPAGE. At creation it registers itself with App, may clear the user's external
 * notification queue, offers an update when a database version code is higher than the installed
 * one, and resends location. One floating button takes a per-page icon, and its clicks are
 * dispatched by pager position. Firebase listeners feed a toolbar count badge and copy privacy
 * flags into PrivacySettingsPref, and location-gated menu items resume after the permission result
 * through mLocationItemId.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import berlin.volders.badger.BadgeShape;
import berlin.volders.badger.Badger;
import berlin.volders.badger.CountBadge;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.App;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.auth.AuthActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters.FriendsListAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.HomeNewsFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.chat.RoomChatListFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.homechatfrg.FriendListFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.homechatfrg.PageListFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.InviteFriendFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.FloatingButtonChanging;
import com.branelio.avtar.gurtek.wisenger.pref.PrivacySettingsPref;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.branelio.avtar.gurtek.wisenger.utils.MPermissions;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;

/**
 * Implements FloatingButtonChanging through changeView, which onPageSelected also calls to set the
 * floating button icon for each page.
 */
public class HomeActivity extends BaseActivity implements FloatingButtonChanging{

    private String TAG=HomeActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Icons are picked by tab index in setupViewPager: the five entries match the five-page layout
     * and the three in mPageTabIco match the three-page layout used for INFOPAGE users.
     */
    private int [] mTabIcons={R.drawable.ic_action_home,R.drawable.ic_action_room_icon_white, R.drawable.ic_action_friend_icon_white,R.drawable.ic_action_fav_icon_white,R.drawable.ic_action_bubble};
    private int [] mPageTabIco={R.drawable.ic_action_home, R.drawable.ic_action_fav_icon_white,R.drawable.ic_action_bubble};
    private FireBaseAuthUtils mAuth;
    private FireBaseDataRefrenceUtils mDataRef;
    /**
     * Built in init and read in onCreateOptionsMenu, so init must have run before the menu is
     * created.
     */
    private CountBadge.Factory circleFactory;
    public CoordinatorLayout mRootView;
    public FloatingActionButton mFloatingBtn;
    private CountBadge bageview;
    /**
     * Latest notification count from the database; it starts at 0 and seeds the badge when the
     * menu is created later.
     */
    private int mNotificationCount;
    /** The menu item that asked for location permission, carried on once it is granted. */
    private int mLocationItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registers this instance with the App singleton so code holding App can reach the home
        // screen.
        App.getInstance().setHomeActivity(this);
        // The extra acts only as a trigger here; clearNotificationQueue removes the whole queue
        // node of the current user.
        if(getIntent().hasExtra(ListHoldKey.ACTION_CLEAR_NOTIFICATION_QUEUE)){
            clearNotificationQueue(getIntent().getStringExtra(ListHoldKey.ACTION_CLEAR_NOTIFICATION_QUEUE));
        }
        // init must come first because it sets mAuth and mDataRef, which the notification listener
        // it starts relies on.
        init();
        getAppVersionAndShowDialog();
        updateUserLocation();
    }

    private void updateUserLocation() {
        LocationHelper.getInstance(this).reSendLocation(FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName());
    }

    private void getAppVersionAndShowDialog() {

        // Failures such as getPackageInfo's NameNotFoundException are only logged, so the screen
        // opens without any update check.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            final int version = info.versionCode;
            FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.getVersionKeys(), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                @Override
                public void OnDataRecive(DataSnapshot snapshot) {
                    // A missing value means no dialog; for example installed versionCode 12 with
                    // stored 13 shows the dialog, while stored 12 or 11 does not.
                    if(snapshot.getValue()!=null){
                        int code=snapshot.getValue(Integer.class);
                        if(code>version){
                            showUpdateDialog();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }


    }

    /**
     * The negative button only dismisses, so the prompt comes back on the next onCreate as long as
     * the stored code stays higher.
     */
    private void showUpdateDialog() {
        android.app.AlertDialog.Builder builder=new AlertDialog.Builder(this);
        
        builder.setMessage("New Version of app is avaiable on playstore update Now.");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toPlayStoreIntent();
            }
        });

        builder.setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
                    
        builder.show();
    }

    private void toPlayStoreIntent() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            // The market URI opens the store app; when no activity handles it the
            // ActivityNotFoundException falls back to the web page for the same package id.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Removes the node EXTERNAL_NOTIFICATION_QUEUE/<current uid> through removevalue, building the
     * path as an ordered child list.
     */
    private void clearNotificationQueue(String stringExtra) {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.EXTERNAL_NOTIFICATION_QUEUE);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        FireBaseDataRefrenceUtils.getInstance().removevalue(childs,false);
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mRootView=(CoordinatorLayout)findViewById(R.id.activity_home);
        mFloatingBtn=(FloatingActionButton)findViewById(R.id.floating_btn);
        setSupportActionBar(toolbar);
        mAuth=FireBaseAuthUtils.getInstance();
        mDataRef=FireBaseDataRefrenceUtils.getInstance();
        // The factory turns the notification menu item into a red and white circular count badge
        // at the bottom end of the icon.
        circleFactory = new CountBadge.Factory(BadgeShape.circle(.5f, Gravity.BOTTOM|Gravity.END), Color.RED, Color.WHITE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Linking the tabs before setupViewPager sets the adapter lets the tab layout follow the
        // pager's adapter, so the icon loop there walks tabs built from the added fragments.
        tabLayout.setupWithViewPager(viewPager);

        setupViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides the soft keyboard whenever the user switches tabs, so input opened on one
                // page does not stay over the next.
                Utils.hideKeyborad(HomeActivity.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.setCurrentItem(0);
        // This listener is added after the initial page is set, so the first page's icon and
        // background come from the layout until the user changes page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onPageSelected(int position) {
                // Page 0 drops the window background, and every other page paints it white; from
                // Android M the theme-aware getColor is used with a null theme.
                if(position==0) {
                    getWindow().getDecorView().setBackground(null);
                }
                else {
                    ColorDrawable d=new ColorDrawable();
                    //noinspection deprecation
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                       d.setColor(getResources().getColor(R.color.white,null));
                    } else {
                        d.setColor(getResources().getColor(R.color.white));
                    }
                    getWindow().getDecorView().setBackground(d);
                }
                // Icons follow position, not page identity: in the three-page layout position 1 is
                // the pages tab and gets the create icon and position 2 gets the remove icon,
                // while positions 3 and 4 occur only in the five-page layout.
                switch (position){
                    case 0:
                        changeView(R.drawable.take_photo,true);
                        break;
                    case 1:
                        changeView(R.drawable.create_icon,true);
                        break;
                    case 2:
                        changeView(R.drawable.remove_icon,true);
                        break;
                    case 3:
                        changeView(R.drawable.create_icon,true);
                        break;
                    case 4:
                        changeView(R.drawable.remove_icon,true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setNotificationRecivieCountListener();
        mFloatingBtn.setOnClickListener(mFloatingClickListener);
    }
    FloatingActionButton.OnClickListener mFloatingClickListener=new FloatingActionButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position=viewPager.getCurrentItem();
            // Positions 2 and 4 have no action here, and neither does any other value. Position 1
            // is the rooms tab with five tabs and the pages tab with three.
            switch (position){
                case 0:
                    toUploadImageActivity();
                    break;
                case 1:
                    if(FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOUSER))
                        toCreateRoomActivity();
                    else
                        toCreatePageActivity();
                    break;
                // In the five-page layout position 3 is the pages tab.
                case 3:
                    toCreatePageActivity();
                    break;
            }
        }
    };

    private void toUploadImageActivity() {
        UploadActivity.openA(this,FireBaseAuthUtils.getInstance().getCurrentuser().getUid(),true);
    }
    private void toCreatePageActivity() {
        startActivity(new Intent(HomeActivity.this,CreatePageActivity.class));
    }

    /**
     * Listens on USER_NOTIFICATION/<current uid> for the count, then starts the privacy sync, so
     * both listeners are set up once from init.
     */
    private void setNotificationRecivieCountListener() {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.USER_NOTIFICATION);
        childs.add(mAuth.getCurrentuser().getUid());
        mDataRef.getNotificationGetCount(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // The badge exists only after onCreateOptionsMenu has run, which shows the count
                // kept here when it was delivered before then. The value is parsed from its
                // string form. A non-numeric value throws NumberFormatException.
                mNotificationCount=Integer.parseInt(snapshot.getValue()+"");
                // The sound plays for every delivery above zero once the badge exists, not only
                // when the count rises; counts delivered before the menu exists are stored
                // silently.
                if(bageview!=null ){
                    bageview.setCount(mNotificationCount);
                    if(mNotificationCount>0){
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();
                        } catch (Exception e) {
                            // A ringtone failure is only printed; the badge has already been
                            // updated at this point.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        syncUserPrivacySettings();
    }

    private void syncUserPrivacySettings() {
        // A live listener on PrivacySettings/<current uid>: every change rewrites the four known
        // flags into PrivacySettingsPref and ignores other keys. Each value is cast to Boolean, so
        // a non-boolean value throws ClassCastException, and onCancelled does nothing, which
        // leaves the last stored prefs in place.
        FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.PrivacySettings).child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot snapshot:dataSnapshot.getChildren()){
                    switch (snapshot.getKey()){
                        case "publicphotos":
                            PrivacySettingsPref.getInstance(HomeActivity.this).setPhotsAc((Boolean) snapshot.getValue());
                            break;
                        case "publicchat":
                            PrivacySettingsPref.getInstance(HomeActivity.this).setIsprofileChatA((Boolean) snapshot.getValue());
                            break;
                        case "pActivate":
                            PrivacySettingsPref.getInstance(HomeActivity.this).setProfessinalActivate((Boolean) snapshot.getValue());
                            break;
                        case "datingactivate":
                            PrivacySettingsPref.getInstance(HomeActivity.this).setDatingActivate((Boolean) snapshot.getValue());
                            break;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        tb.inflateMenu(R.menu.menu_home);
        // INFOPAGE users get a different icon on the third menu item and no create-room entry,
        // matching their three-page layout without rooms.
        if(FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOPAGE)){
            menu.getItem(2).setIcon(R.drawable.ic_insert_drive_file_white_24dp);
            menu.findItem(R.id.createRoom).setVisible(false);
        }
        // The badge is seeded with the stored count, so a count that arrived before the menu was
        // built is shown at once.
        bageview = Badger.sett(menu.findItem(R.id.action_notification), circleFactory);
        bageview.setCount(mNotificationCount);
        // Toolbar item clicks are routed into onOptionsItemSelected, so toolbar and action-bar
        // selections share one dispatch.
        tb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, listed or not, returns true and is treated as handled.
        switch (item.getItemId()){
            case R.id.action_search:
                toSearchActivity();
                break;
            case R.id.action_notification:
                toNotificationActivity();
                break;
            case R.id.action_logout:
                toSignInActivity();
                break;
            case R.id.action_profile:
                ProfileActivity.openA(HomeActivity.this, FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), false,FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName());
                break;
            case R.id.createRoom:
                // Create room, privacy settings and search need location permission: if it is
                // missing, the item id is stored before the request so onRequestPermissionsResult
                // can open the matching screen after a grant.
                if(MPermissions.checkPermissionFoAcessLocation(this)) {
                    toCreateRoomActivity();
                }
                else{
                    mLocationItemId=R.id.createRoom;
                    MPermissions.requestPermissionForLocation(this);
                }
                break;
            case R.id.friends_invite_list:
                toInviteFriendActivity();
                break;
            case R.id.action_block_list:
                toUnBlockActivity();
                break;
            case R.id.change_password:
                toChangePasswordActivity();
                break;
            case R.id.action_privacy_settings:
                if(MPermissions.checkPermissionFoAcessLocation(this)){
                    startActivity(new Intent(HomeActivity.this,PrivacySettingActivity.class));
                }
                else{mLocationItemId=R.id.action_privacy_settings;MPermissions.requestPermissionForLocation(this);}
                break;
        }
        return true;
    }

    private void toInviteFriendActivity() {
        Intent in=new Intent(HomeActivity.this,InviteFriendsActivity.class);
        in.putExtra(ListHoldKey.ROOMMATES_INVITE_TYPE,InviteFriendsActivity.OTHER);
        in.putExtra(ListHoldKey.INVITE_INTENT_TYPE,InviteFriendFragment.INVITE_TYPE_SIGN_UP);
        startActivity(in);
    }

    private void toUnBlockActivity() {
        startActivity(new Intent(HomeActivity.this,BlockUserListActivity.class));
    }

    private void toSearchActivity() {
        if(MPermissions.checkPermissionFoAcessLocation(this))
        {startActivity(new Intent(HomeActivity.this,SearchActivity.class));}
        else{mLocationItemId=R.id.action_search;MPermissions.requestPermissionForLocation(this);}
    }

    private void toSignInActivity() {
        // Signing out also clears the cached privacy flags so the next account does not inherit
        // them, and finish keeps Back from returning to this screen.
        mAuth.logoutUser();
        PrivacySettingsPref.getInstance(this).clearPref();
        startActivity(new Intent(HomeActivity.this, AuthActivity.class));
        finish();
    }
    private void toNotificationActivity(){
        startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
    }
    /**
     * Page order is Home, then Rooms and Friends only for INFOUSER, then Pages and Unfriends. That
     * gives five pages using mTabIcons[0..4], or three pages, using mPageTabIco[0..2] for INFOPAGE
     * users.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeNewsFragment(),"");
        if(FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOUSER)){
            adapter.addFragment(new RoomChatListFragment(), "");
            adapter.addFragment(FriendListFragment.newInstance(FriendsListAdapter.FriendType.FRIENDS),"");
        }
        adapter.addFragment(new PageListFragment(),"");
        adapter.addFragment(FriendListFragment.newInstance(FriendsListAdapter.FriendType.UNFRIENDS),"");
        viewPager.setAdapter(adapter);
        for( int i = 0; i < tabLayout.getTabCount(); i++) {
            if(FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOPAGE)){
                tabLayout.getTabAt(i).setIcon(mPageTabIco[i]);
            }
            else{
                tabLayout.getTabAt(i).setIcon(mTabIcons[i]);
            }
        }
        // HOME_TAG_OPEN selects position 1, which is the rooms tab in the five-page layout and the
        // pages tab in the three-page layout.
        if(getIntent().hasExtra(ListHoldKey.HOME_TAG_OPEN)) {
            viewPager.setCurrentItem(1);
        }
    }

    private void toCreateRoomActivity() {
        startActivity(new Intent(HomeActivity.this,CreateRoomActivity.class));
    }

    private void toChangePasswordActivity() {
        startActivity(new Intent(HomeActivity.this,ChangePasswordActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted LOCATION request goes on to the screen of the item that asked; a request from
        // a tab (no item) asked for search. A denial stays here.
        if (MPermissions.LOCATION == requestCode && MPermissions.checkPermissionFoAcessLocation(this)) {
            if (mLocationItemId == R.id.createRoom) {
                toCreateRoomActivity();
            } else if (mLocationItemId == R.id.action_privacy_settings) {
                startActivity(new Intent(HomeActivity.this,PrivacySettingActivity.class));
            } else {
                toSearchActivity();
            }
        }
        // Cleared after every result, including other request codes and denials, so a stale id
        // cannot send a later grant to the wrong screen.
        mLocationItemId = 0;
    }

    @Override
    public void changeView(@DrawableRes int icon,Boolean makeVisible) {
        // Only the icon changes; false leaves the current icon in place and the button's
        // visibility is never changed here.
        if(makeVisible) {
            mFloatingBtn.setImageResource(icon);
        }
    }
}
