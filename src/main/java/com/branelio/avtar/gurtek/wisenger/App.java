/*
 * Application subclass that prepares multidex, turns on Firebase Realtime Database offline
 * persistence, starts Crashlytics reporting and then publishes itself through a static accessor.
 * It also holds references that the main screens register, so other code can reach them through
 * matching getter and setter pairs. Each getter returns null until its setter has been called.
 */
package com.branelio.avtar.gurtek.wisenger;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.activities.FriendsMessagesActivity;
import com.branelio.avtar.gurtek.wisenger.activities.HomeActivity;
import com.branelio.avtar.gurtek.wisenger.activities.ProfileActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SearchActivity;
import com.branelio.avtar.gurtek.wisenger.activities.auth.AuthActivity;

import io.fabric.sdk.android.Fabric;

public class App extends MultiDexApplication {

    /**
     * Set at the end of onCreate, so getInstance returns null before the application has been
     * created.
     */
    private static App app;
    private AuthActivity mAuthActivity;
    private HomeActivity mHomeActivity;
    private ProfileActivity mProfileActivity;
    private SearchActivity mSearchActivity;
    private FriendsMessagesActivity friendsMessagesActivity;


    public static App getInstance() {
        return app;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any class from them is loaded, which is why it
        // runs in attachBaseContext, ahead of onCreate.
        MultiDex.install(this);
    }

    @Override

    public void onCreate() {
        super.onCreate();
        // Persistence has to be enabled before the database instance is used anywhere else, which
        // is why it comes first in onCreate.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        Fabric.with(this, new Crashlytics());
        app = this;
    }

    public HomeActivity getHomeActivity() {
        return mHomeActivity;
    }

    public void setHomeActivity(HomeActivity mHomeActivity) {
        this.mHomeActivity = mHomeActivity;
    }

    public AuthActivity getAuthActivity() {
        return mAuthActivity;
    }

    public void setAuthActivity(AuthActivity mAuthActivity) {
        this.mAuthActivity = mAuthActivity;
    }

    public ProfileActivity getProfileActivity() {
        return mProfileActivity;
    }

    public void setProfileActivity(ProfileActivity mProfileActivity) {
        this.mProfileActivity = mProfileActivity;
    }

    public SearchActivity getSearchActivity() {
        return mSearchActivity;
    }

    public void setSearchActivity(SearchActivity mSearchActivity) {
        this.mSearchActivity = mSearchActivity;
    }

    public FriendsMessagesActivity getFriendsMessagesActivity() {
        return friendsMessagesActivity;
    }

    public void setFriendsMessagesActivity(FriendsMessagesActivity friendsMessagesActivity) {
        this.friendsMessagesActivity = friendsMessagesActivity;
    }


}
