/*
 * Shows a profile's photo posts in tabbed pages (a thumbnail grid, a blog list and, in upload
 * mode, an upload page) and loads the posts those pages draw. Once the view exists,
 * onActivityCreated either restores a saved list or calls checkIsPhotoActivated. For another
 * user's profile, that method reads their privacy setting before loading anything. getNewsFeed
 * keeps a live listener on the user's home node, getNewsFeedStep2 resolves its ids one post at a
 * time, and setData then hands the list and message to the child page in view. The children read
 * back through getList and getErrorMsg, or through the static mInstance, which lives from onCreate
 * to onDestroy.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.UploadActivity;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.models.FeedItem;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfilePhotoFragment extends BaseFragment implements BlogFragment.onListListener {

    public static final String SHOW_UPLOAD = "SHOW_UPLOAD";
    public static final String DONT_SHOW_UPLOAD = "DONT_SHOW_UPLOAD";
    private static final String TYPE = "type";
    /**
     * Argument key for the uid of the profile being shown, read back in init.
     */
    private static String CURRENT_USER = "currenuser";
    private TabLayout mTabLayout;
    private ProgressBar mProgressBar;
    private ViewPager mViewPager;
    private List<String> mPostIdsList;
    private ArrayList<FeedItem> mPostList;
    ViewPagerAdapter mViewPagerAdapter;
    private Activity activity;
    private String comingType;
    private boolean isViewCreated;
    private String currentuser;
    /**
     * Set in onCreate and cleared in onDestroy; ThumbnailFragment falls back to it through
     * getInstance() when it has no listener of its own.
     */
    static ProfilePhotoFragment mInstance;
    /**
     * Stays empty unless checkIsPhotoActivated finds the profile's photos hidden; setData copies
     * it into both child pages and getErrorMsg returns it.
     */
    private String msg = "";
    /**
     * The user's home node and its listener from getNewsFeed, removed in onDestroyView.
     */
    private DatabaseReference mFeedRef;
    private ValueEventListener mFeedListener;
    /**
     * Replaces the list and redraws only the page in view, through setData; nothing here reads the
     * database.
     */
    public void updateList(ArrayList<FeedItem> list){
        mPostList = list;
        setData();
    }

    /**
     * Both values go into the arguments so they survive recreation; a type equal to SHOW_UPLOAD,
     * ignoring case, builds the three-page layout in setupViewPager, and any other value builds
     * the two-page chat layout.
     */
    public static ProfilePhotoFragment getInstance(String type, String uid) {
        Bundle b = new Bundle();
        b.putString(TYPE, type);
        b.putString(CURRENT_USER, uid);
        ProfilePhotoFragment f = new ProfilePhotoFragment();
        f.setArguments(b);
        return f;
    }

    public static ProfilePhotoFragment getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_profile_photos_view, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        init(view);
    }


    private void init(View view) {
        // getArguments() is null for a fragment not built by getInstance(type, uid), so this read
        // needs that factory.
        comingType = getArguments().getString(TYPE);
        currentuser = getArguments().getString(CURRENT_USER);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mTabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout.setupWithViewPager(mViewPager);
        // setupViewPager reads comingType, so the argument reads above must come first.
        setupViewPager(mViewPager);
        // Starts empty so getList returns a list, not null, before any load ends.
        mPostList = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Utils.hideKeyborad(activity);
                if (tab.getCustomView() != null) {
                    Utils.setSelectedTab(activity, tab, mTabLayout);
                }
                // Page 2 exists only in SHOW_UPLOAD mode; picking its tab opens UploadActivity for
                // the shown uid.
                if (tab.getPosition() == 2) {
                    UploadActivity.openA(getActivity(), currentuser);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    Utils.setUnSelectedTab(activity, tab, mTabLayout);
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setTabView(mTabLayout);
        // Selecting tab 0 then tab 1 runs the styling callbacks above for both tabs and, because
        // the tabs are tied to the pager, leaves page 1 current until onResume moves the pager
        // back to page 0.
        mTabLayout.getTabAt(0).select();
        mTabLayout.getTabAt(1).select();


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each child redraws from the list setData last stored in it; the upload page at
                // position 2 needs nothing.
                switch (position) {
                    case 0:
                        ThumbnailFragment th = (ThumbnailFragment) mViewPagerAdapter.getItem(0);
                        th.notifyFrag();
                        break;
                    case 1:
                        BlogFragment bl = (BlogFragment) mViewPagerAdapter.getItem(1);
                        bl.notifyFrag();
                        break;
                    case 2:
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // After recreation, a non-empty saved list is drawn without touching the database; an
        // empty one, like a fresh start, goes through the privacy check and a new load.
        if (savedInstanceState != null) {
            mPostList = savedInstanceState.getParcelableArrayList(ListHoldKey.HOME_POST_LIST_HOLD);
            assert mPostList != null;
            if (mPostList.size() > 0) {
                setData();
            } else {
                checkIsPhotoActivated();
            }
        } else {
            checkIsPhotoActivated();
        }


    }

    private void checkIsPhotoActivated() {
        // Viewing one's own profile skips the privacy read and loads at once; any other uid needs
        // its publicphotos flag checked first.
        if (!currentuser.equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
            FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.PrivacySettings)
                    .child(currentuser).child("publicphotos").addListenerForSingleValueEvent
                    (new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The read can return after onDestroyView has cleared the flag, and the pages
                    // must not be touched then.
                    if (isViewCreated) {
                        // A missing setting counts as public, so the feed loads just as it does
                        // for a true value.
                        if (dataSnapshot.getValue() != null) {
                            Boolean isActivated = (Boolean) dataSnapshot.getValue();
                            if (isActivated) {
                                getNewsFeed();
                            } else {
                                // Only the thumbnail page shows the message now; msg stays set so
                                // getErrorMsg and later setData calls pass it to both pages, while
                                // no feed is loaded.
                                msg = getString(R.string.user_set_visibilty);
                                ThumbnailFragment th = (ThumbnailFragment) mViewPagerAdapter.getItem(0);
                                BlogFragment bl = (BlogFragment) mViewPagerAdapter.getItem(1);
                                th.setMessage(msg);
                            }
                        } else {
                            getNewsFeed();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } else {
            getNewsFeed();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume returns the pager to the thumbnail page.
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        }

    }

    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // In upload mode the thumbnail page gets the signed-in uid, while chat mode passes the
        // shown uid; only upload mode adds the third page that the tab listener reacts to.
        if (comingType.equalsIgnoreCase(SHOW_UPLOAD)) {
            mViewPagerAdapter.addFragment(ThumbnailFragment.getInstance(ThumbnailFragment.FROM_PROFILE, FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), this), getString(R.string.thumbnail));
            mViewPagerAdapter.addFragment(BlogFragment.getInstance(ThumbnailFragment.FROM_PROFILE, this), getString(R.string.blog));
            mViewPagerAdapter.addFragment(new UploadFragment(), getString(R.string.upload));
        } else {
            mViewPagerAdapter.addFragment(ThumbnailFragment.getInstance(ThumbnailFragment.FROM_CHAT, currentuser, this), getString(R.string.thumbnail));
            mViewPagerAdapter.addFragment(BlogFragment.getInstance(ThumbnailFragment.FROM_CHAT, this), getString(R.string.blog));
        }
        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * This is a persistent listener, so every change under the user's home node rebuilds both
     * lists and restarts the sequential post load from index 0, until onDestroyView removes it.
     */
    private void getNewsFeed() {
        mProgressBar.setVisibility(View.VISIBLE);
        mPostIdsList = new ArrayList<>();
        mFeedRef = FirebaseDatabase.getInstance().getReference()
                .child(FireBaseChilds.USERS_HOME).child(currentuser);
        mFeedRef.addValueEventListener(mFeedListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The ids are rebuilt on every change, so removed entries drop out of the next
                // load.
                mPostIdsList = new ArrayList<>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    mPostIdsList.add(data.getValue(String.class));
                }

                mPostList = new ArrayList<>();
                // Reversing puts the last child first: for ids a, b, c the posts are fetched in
                // the order c, b, a.
                Collections.reverse(mPostIdsList);
                // mPostList is replaced before the chain starts, so posts from an earlier load are
                // not mixed in.
                getNewsFeedStep2(0);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    // Loads the posts one after another; keeps the user's own posts of type 4 with the viewer's like state.
    private void getNewsFeedStep2(final int index) {
        // The recursion ends once the index passes the last id. With no ids, the progress bar
        // hides and setData draws an empty list at once. Example: for ids c, b, a where c is the
        // user's profile-picture post, b has another sender and a has no node, only c is kept, so
        // setData receives one item.
        if (index < mPostIdsList.size()) {
            String postId = mPostIdsList.get(index);
            DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();
            mRef = mRef.child(FireBaseChilds.NEWS_FEED).child(postId);
            mRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        final FeedItem model = snapshot.getValue(FeedItem.class);
                        // Posts are matched against the shown uid, not the signed-in one.
                        if (model.getUserModel().getSenderId().equals(currentuser)) {
                            if (model.getPostType() == FeedItem.PROFILE_PIC_UPDATED_POST) {
                                String postId = model.getId();
                                // Like state is looked up for the signed-in viewer, not for the
                                // profile owner.
                                String uid = FireBaseAuthUtils.getInstance().getCurrentuser().getUid();
                                DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                                ref = ref.child(FireBaseChilds.NEWS_FEED_LIKES).child(postId).child(uid);
                                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            model.setLiked(true);
                                        } else {
                                            model.setLiked(false);
                                        }
                                        mPostList.add(model);
                                        // The next index is requested only after this add, so the
                                        // list keeps the order of the ids.
                                        getNewsFeedStep2(index + 1);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            } else {
                                getNewsFeedStep2(index + 1);
                            }
                        } else {
                            getNewsFeedStep2(index + 1);
                        }
                    } else {
                        getNewsFeedStep2(index + 1);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } else {
            mProgressBar.setVisibility(View.GONE);
            setData();
        }
    }

    private void setData() {
        // Only the page in view is drawn; the other page just receives the list in its field and
        // draws it from notifyFrag when selected. While the upload page is current, nothing is
        // updated.
        switch (mViewPager.getCurrentItem()) {
            case 0:
                ThumbnailFragment th = (ThumbnailFragment) mViewPagerAdapter.getItem(0);
                BlogFragment bl1 = (BlogFragment) mViewPagerAdapter.getItem(1);
                bl1.mPostList = mPostList;
                th.msg = msg;
                bl1.msg = msg;
                th.setAdapter(mPostList);
                break;
            case 1:
                ThumbnailFragment th1 = (ThumbnailFragment) mViewPagerAdapter.getItem(0);
                th1.mPostList = mPostList;
                final BlogFragment bl = (BlogFragment) mViewPagerAdapter.getItem(1);
                th1.setOnListListener(this);
                bl.setOnListListener(this);
                // The image loader the blog adapter needs comes from mListener.
                bl.setAdapter(mPostList, activity, mListener.getImageLoader());
                th1.msg = msg;
                bl.msg = msg;
                break;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onActivityCreated reads, so a recreated fragment can redraw
        // without reloading.
        outState.putParcelableArrayList(ListHoldKey.HOME_POST_LIST_HOLD, mPostList);
    }

    @Override
    public ArrayList<FeedItem> getList() {
        // ThumbnailFragment reads this in onActivityCreated and draws it only when it is
        // non-empty.
        return mPostList;
    }

    @Override
    public String getErrorMsg() {
        return msg;
    }

    /**
     * Clearing the flag makes the privacy callback in checkIsPhotoActivated skip a destroyed view.
     * The feed listener goes too; a new view without a saved list loads the feed again from
     * onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        // The listener exists only if getNewsFeed ran; a restored list or a hidden profile leaves
        // it null.
        if (mFeedListener != null) {
            mFeedRef.removeEventListener(mFeedListener);
        }
    }
}
