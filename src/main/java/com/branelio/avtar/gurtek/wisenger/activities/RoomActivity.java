/*
 * Each openA variant puts the model, and for rooms two boolean flags, into the intent. onCreate
 * reads them, builds the toolbar, and sets up a two-page pager: messages at index 0, roommates at
 * index 1. The menu stored in onCreateOptionsMenu is then used by the tab listener, which shows
 * the attachment action only on the messages tab. Selection counts open, retitle or close the
 * contextual bar, whose delete action is forwarded to the chat fragment. On back, the chat
 * fragment is notified and the visit's roommate row may be removed before the screen closes.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.RoomateViewFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.chat.ProfileChatFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.MessageSelectedListener;
import com.branelio.avtar.gurtek.wisenger.interfacess.MessagesInteractionListener;

import in.arjsna.cab.CabCallback;
import in.arjsna.cab.ContextualActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen of a room (ROOM_MESSAGE, model RoomJoinModel) or of a followed page (PAGE_MESSAGE,
 * model PageJoinModel). Hosts two tabs: messages (ProfileChatFragment, given the room or page id)
 * and roommates (reads the model through MessagesInteractionListener). Message-selection counts reported through MessageSelectedListener
 * drive the contextual action bar.
 */
public class RoomActivity extends BaseActivity implements MessageSelectedListener, MessagesInteractionListener<Parcelable> {
    public static String ROOM_MESSAGE = "ROOM_MESSAGE";
    public static String PAGE_MESSAGE = "PAGE_MESSAGE";
    /**
     * Private extra keys, used only between openA and onCreate.
     */
    private static final String IS_JOINING = "isJoining";
    private static final String DELETE_ON_BACK = "deleteDataOnBack";
    private Parcelable mModel;
    private boolean mIsJoining, mDeleteOnBack;
    private static final int SELECT_PICTURE =1 ;
    private String TAG=HomeActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ViewPagerAdapter mPagerAdapter;
    private ContextualActionBar customCab;
    private Menu mMenu;
    private FrameLayout mMenuLayout;
    private LinearLayout mAllIcon;


    /**
     * The type (ROOM_MESSAGE or PAGE_MESSAGE) follows from the model's class, so it is not passed
     * on. deleteDataOnBack is true when the caller has just written the user's roommate row; when the
     * user only entered the room (isJoining false) that row is removed again on back. modifyData
     * (a row overwritten with RoomJoined) is not undone, since the earlier status is not passed.
     */
    public static void openA(Activity activity, String type, boolean isJoining, boolean deleteDataOnBack, RoomJoinModel model, boolean modifyData) {
        activity.startActivity(new Intent(activity, RoomActivity.class)
                .putExtra(IS_JOINING, isJoining).putExtra(DELETE_ON_BACK, deleteDataOnBack)
                .putExtra(ListHoldKey.ROOM_MODEL_INTENT, model));
    }

    /**
     * Puts no flags, so onCreate falls back to isJoining true and deleteDataOnBack false, and back
     * never removes anything for a page.
     */
    public static void openA(Activity activity, String type, PageJoinModel model) {
        activity.startActivity(new Intent(activity, RoomActivity.class)
                .putExtra(ListHoldKey.ROOM_MODEL_INTENT, model));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which re-attaches saved fragments that ask for the model.
        mModel = getIntent().getParcelableExtra(ListHoldKey.ROOM_MODEL_INTENT);
        // When the extras are missing, the defaults are joining = true and delete-on-back = false.
        mIsJoining = getIntent().getBooleanExtra(IS_JOINING, true);
        mDeleteOnBack = getIntent().getBooleanExtra(DELETE_ON_BACK, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_messages);
        init();
        // The extra must be a RoomJoinModel or a PageJoinModel. Any other class fails the cast
        // here, and null fails as well.
        setTitle(mModel instanceof RoomJoinModel ? ((RoomJoinModel) mModel).getRoomName() : ((PageJoinModel) mModel).getPageName());
    }

    /**
     * Hands the same Parcelable to fragments for both kinds of chat. Callers must check its class
     * themselves.
     */
    @Override
    public Parcelable getModel() {
        return mModel;
    }

    private void init() {
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mMenuLayout=(FrameLayout)findViewById(R.id.menu_layout);
        mAllIcon=(LinearLayout)findViewById(R.id.reveal_items);
        mAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuLayout.setVisibility(View.GONE);
            }
        });
        mViewPager=(ViewPager)findViewById(R.id.viewpager);
        mTabLayout=(TabLayout)findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(mViewPager);
        mToolbar.findViewById(R.id.backpressed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Depends on mMenu, which onCreateOptionsMenu stores. It is null until the menu
                // has been created.
                MenuItem itm= mMenu.findItem(R.id.action_attachment);
                // Tab 0 (messages) shows the attachment action and tab 1 (roommates) hides it. Any
                // other index changes nothing.
                switch (tab.getPosition()){
                    case 0:
                        itm.setVisible(true);
                        break;
                    case 1:
                        itm.setVisible(false);
                        break;
                    default:
                        break;
                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_menu, menu);
        mMenu=menu;
        // Invites carry a room, so a page chat offers none.
        menu.findItem(R.id.invite).setVisible(mModel instanceof RoomJoinModel);
        return super.onCreateOptionsMenu(menu);
    }


    private void setupViewPager(ViewPager viewPager) {
        mPagerAdapter= new ViewPagerAdapter(getSupportFragmentManager());
        // The order matters: index 0 must be the chat fragment, because onBackPressed and the tab
        // listener assume it.
        mPagerAdapter.addFragment(mModel instanceof RoomJoinModel
                ? ProfileChatFragment.newInstance(((RoomJoinModel) mModel).getRoomId(), ProfileChatFragment.ROOMCHAT)
                : ProfileChatFragment.newInstance(((PageJoinModel) mModel).getPageid(), ProfileChatFragment.PAGE_CHAT), "MESSAGES");
        mPagerAdapter.addFragment(new RoomateViewFragment(), "ROOMMATES");
        viewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void OnMessageSelected(int count) {
       initContextualToolbar(count);
    }

    @Override
    public void onTypingStatusChange(boolean istyping, UserModel model) {

    }

    /**
     * Actions for the contextual bar. Star only closes the bar. Delete closes it only when the
     * current page is a ProfileChatFragment, after telling that fragment to delete its selection.
     * Forward, star and delete all report the click as handled, while any other item returns
     * false.
     */
    private CabCallback cabCallback=new CabCallback() {
        @Override
        public boolean onCreateCab(ContextualActionBar cab, Menu menu) {
            return true;
        }

        @Override
        public boolean onCabItemClicked(MenuItem item) {
            boolean handle=false;
            switch (item.getItemId()){

                case R.id.forward:

                    Toast.makeText(RoomActivity.this, "yet to implement! :)", Toast.LENGTH_SHORT).show();

                    handle=true;
                    break;
                case R.id.star:
                    customCab.finish();
                    handle=true;
                    break;
                case R.id.delete:
                    Fragment fragment=mPagerAdapter.getCurrentFragment(mViewPager.getCurrentItem());
                    if(fragment instanceof ProfileChatFragment){
                        ((ProfileChatFragment)fragment).deleteSelectedItems();
                        customCab.finish();
                    }
                    handle=true;
                    break;
            }

            return handle;
        }

        @Override
        public boolean onDestroyCab(ContextualActionBar cab) {
            return true;
        }
    };

    private void initContextualToolbar(int count){

        // The first call builds and starts the bar with the count as its title. Later calls close
        // it when the count is 0, and otherwise restore it and retitle it, so a count of 3 shows
        // "3".
        if (null == this.customCab) {
            // init the contextual action bar
            this.customCab = new ContextualActionBar(this, R.id.cab_stub)
                    .setMenu(R.menu.messageselectedmenu)
                    .setCloseDrawableRes(R.drawable.ic_arrow_back_white_24dp)
                    .setTitle(""+count)
                    .setLayoutAnim(R.anim.layout_anim)
                    .start(cabCallback);

        } else {
            if(count==0){
                customCab.finish();
                return;
            }
            customCab.restore();
            customCab.setTitle(""+count);

        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, so position i pairs fragment i with title
     * i.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * After a restore the pager shows the saved instance, not the one added; it replaces the
         * added one in the list.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        /**
         * Returns the instance the pager shows, looked up by pager position. An index outside
         * 0..getCount()-1 throws.
         */
        public Fragment getCurrentFragment(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            // Both lists grow together here, which keeps getPageTitle aligned with getItem.
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_attachment:
                // Toggles the attachment panel. Tapping its reveal_items row also hides it.
                if(mMenuLayout.getVisibility()== View.GONE){
                    mMenuLayout.setVisibility(View.VISIBLE);
                }else {
                    mMenuLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.invite:
                toInviteFriendsActivity();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void toInviteFriendsActivity() {
        // The cast holds because onCreateOptionsMenu shows the invite item only for a
        // RoomJoinModel.
        InviteFriendsActivity.openInviteActiivty(this,(RoomJoinModel) mModel);
    }

    @Override
    public void onBackPressed() {
        // Always takes index 0, the chat fragment, whichever tab is showing, so the chat gets its
        // back hook before the screen closes.
        Fragment fragment=mPagerAdapter.getCurrentFragment(0);
        if (fragment instanceof ProfileChatFragment) {
            ((ProfileChatFragment) fragment).onBackpressed();
        }
        // Leaving a room that was only entered removes the roommate row written for the visit.
        if (mDeleteOnBack && !mIsJoining && mModel instanceof RoomJoinModel) {
            // The flag is cleared before the removal, so a second back press never repeats it.
            mDeleteOnBack = false;
            // Builds the path as the room's roommate list plus the current uid, then removes that
            // single entry.
            ArrayList<String> childs = ChildsListRef.getRoomMatesChilds(((RoomJoinModel) mModel).getRoomId());
            childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
            FireBaseDataRefrenceUtils.getInstance().removevalue(childs, false);
        }
        // Closes the screen only after the chat fragment hook and the optional removal have run.
        super.onBackPressed();
    }
}
