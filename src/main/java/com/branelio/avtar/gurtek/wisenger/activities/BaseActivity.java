/*
 * Common base for the app's screens, giving subclasses shared behaviour through the
 * BaseInteractionListener methods and public helpers. On create it adds a foreground listener to
 * the application-wide Foreground tracker and removes it on destroy, so every live activity keeps
 * FcmPref's foreground flag current. It exposes a Glide-backed ImageLoader whose variants differ
 * by size override, placeholder and lifecycle owner. It moves between fragments with one
 * back-stack entry per fragment class, and finishes the activity when the last entry would be
 * popped. A nested ViewPagerAdapter and a tab styling helper serve tabbed screens.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.auth.AuthActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.BaseInteractionListener;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;
import com.branelio.avtar.gurtek.wisenger.utils.Foreground;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements BaseInteractionListener {
    private FragmentManager manager;


    /**
     * True from onStart until onDestroy. Only the drawable-resource image loader checks it, and it
     * skips loads once the activity is destroyed.
     */
    private boolean isActivityRunning;

    /**
     * Records foreground or background state in FcmPref, and resets the unread total each time the
     * app comes to the foreground with someone signed in.
     */
    Foreground.Listener listener = new Foreground.Listener() {

        public void onBecameForeground() {
            FcmPref.getInstance(BaseActivity.this).saveIsForeGround(true);
            if (FireBaseAuthUtils.getInstance().getCurrentuser() != null)
                makeTotalCountZero();

        }

        public void onBecameBackground() {
            FcmPref.getInstance(BaseActivity.this).saveIsForeGround(false);
        }

    };

    @Override
    protected void onStart() {
        super.onStart();

        isActivityRunning = true;


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each created activity registers this listener with the application-wide Foreground
        // tracker, and removes it in onDestroy.
        Foreground.get(this.getApplication()).addListener(listener);

    }


    /**
     * Passes true to increaseTotalUnreadCount for the signed-in user's total-unread child. Callers
     * must first check that a user is signed in, as the foreground callback does, because the uid
     * is read without a null check.
     */
    private void makeTotalCountZero() {
        FireBaseDataRefrenceUtils.getInstance().increaseTotalUnreadCount(
                ChildsListRef.getTotalUnReadCountChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()),
                true);
    }


    ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void loadImage(ImageView imageView, String imagee, boolean fullsize) {

            try {

                DrawableRequestBuilder<String> load = Glide.with(BaseActivity.this)
                        .load(imagee).diskCacheStrategy(DiskCacheStrategy.RESULT);

                // Thumbnails are capped at 300 by 300 pixels, while full-size requests leave the
                // size to Glide.
                if (!fullsize) {
                    load.override(300, 300);
                }

                load.into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                if (FireBaseAuthUtils.getInstance().getCurrentuser() != null)
                    Crashlytics.setUserName(FireBaseAuthUtils.getInstance().getCurrentuser().getEmail());
                Crashlytics.logException(e);
            }

        }

        @Override
        public void loadImage(ImageView imageView, String imagee, @DrawableRes int placeholder) {
            try {
                // Fixed 100 by 100 request that shows the given drawable while the image loads.
                Glide.with(BaseActivity.this)
                        .load(imagee).placeholder(placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .override(100, 100)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                if (FireBaseAuthUtils.getInstance().getCurrentuser() != null)
                    Crashlytics.setUserName(FireBaseAuthUtils.getInstance().getCurrentuser().getEmail());
                Crashlytics.logException(e);
            }
        }

        @Override
        public void loadImage(ImageView imageView, String imagee, Activity activity) {
            // Tied to the given activity's lifecycle rather than this one's, so Glide stops the
            // request together with that owner.
            Glide.with(activity)
                    .load(imagee)

                    .diskCacheStrategy(DiskCacheStrategy.RESULT)

                    .into(imageView);
        }

        @Override
        public void loadImage(ImageView imageView, String imagee, Fragment fragment) {
            // Same as above, but bound to the fragment's lifecycle.
            Glide.with(fragment)
                    .load(imagee)

                    .diskCacheStrategy(DiskCacheStrategy.RESULT)

                    .into(imageView);
        }

        @Override
        public void loadImage(ImageView imageView, @DrawableRes int imagee, Boolean fullsize) {
            // Requests made after onDestroy are dropped silently. fullsize is unboxed below, so a
            // null Boolean would throw.
            if (isActivityRunning) {
                DrawableRequestBuilder<Integer> load = Glide.with(BaseActivity.this)
                        .load(imagee)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT);
                if (!fullsize) {

                    load.override(100, 100);
                }

                load.into(imageView);


            }
        }

        @Override
        public void loadImage(ImageView imageView) {
            // Always shows the bundled search drawable.
            Glide.with(BaseActivity.this).load(R.drawable.searchh)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        }

        @Override
        public void loadImage(ImageView imageView, int id, int w, int h) {
            Glide.with(BaseActivity.this)
                    .load(id)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .override(w, h)
                    .into(imageView);
        }
    };

    @Override
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void toSignInFragment() {
        startActivity(new Intent(this, AuthActivity.class));
    }



    /**
     * Uses the fragment's simple class name as its tag, so this method keeps at most one
     * back-stack entry per fragment class.
     */
    public void doFragmentTransaction(int container, Fragment fragment) {

        Utils.hideKeyborad(this);

        manager = getSupportFragmentManager();

        String fragTag = fragment.getClass().getSimpleName();

        Fragment frag = manager.findFragmentByTag(fragTag);
        // For example, with A, B and C stacked, asking for B finds B and pops only C, because flag
        // 0 keeps the named entry. The new instance passed in is then discarded.
        if (frag == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(container, fragment, fragTag);
            transaction.addToBackStack(fragTag);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            // Allows the commit even after the activity's state has been saved, accepting that
            // this change may be lost if the activity is recreated.
            transaction.commitAllowingStateLoss();

        } else {
            manager.popBackStackImmediate(fragTag, 0);

        }


    }

    @Override
    public void onBackPressed() {

        // With one entry left, popping would leave an empty container, so the activity closes
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else

            super.onBackPressed();
    }

    public void tohomeActivity() {
        Intent i = new Intent(BaseActivity.this, HomeActivity.class);
        // CLEAR_TOP finishes any activities above an existing HomeActivity, and the intent carries
        // HOME_TAG_OPEN set to 1.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(ListHoldKey.HOME_TAG_OPEN, 1);
        startActivity(i);
    }

    public void toRoomActivity(RoomJoinModel model) {
        RoomActivity.openA(this,
                RoomActivity.ROOM_MESSAGE,
                true, false, model, false);
    }

    /**
     * Replaces every tab's view with the custom_tab layout in accent-coloured text, then gives tab
     * 0 white text on an accent background. It needs at least one tab, and the title must be the
     * layout's first child, since getChildAt(0) is cast to TextView.
     */
    public void setTabView(TabLayout mTabLayout) {

        final RelativeLayout.LayoutParams layoutParams = new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, mTabLayout, false);
            TextView tabTextView = (TextView) relativeLayout.findViewById(R.id.tab_title);
            View view = relativeLayout.findViewById(R.id.tab_divider);
            tabTextView.setText(tab.getText());
            tabTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            tab.setCustomView(relativeLayout);

        }

        TabLayout.Tab tab = mTabLayout.getTabAt(0);
        RelativeLayout v = (RelativeLayout) tab.getCustomView();
        TextView t = (TextView) v.getChildAt(0);
        t.setTextColor(Color.WHITE);
        tab.getCustomView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    public Drawable backIcon(int color) {

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_back);

        // color is a colour resource id, not a colour value. SRC_ATOP tints the arrow's opaque
        // pixels with it.
        upArrow.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        return upArrow;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityRunning = false;
        // Matches the addListener call in onCreate, so the tracker does not keep a reference to a
        // destroyed activity.
        Foreground.get(this.getApplication()).removeListener(listener);


    }


    /**
     * addFragment fills the fragment list and the title list together, so position i in one
     * matches position i in the other.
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

        /**
         * Returns the instance that was added at that position. An index outside 0 to getCount()-1
         * throws.
         */
        public Fragment getCurrentFragment(int positon) {


            return mFragmentList.get(positon);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }
}
