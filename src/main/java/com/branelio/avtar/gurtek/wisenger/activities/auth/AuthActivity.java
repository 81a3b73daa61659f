/*
 * Hosts the sign-in flow. On creation it sets the layout, registers itself with the App singleton,
 * checks Google Play Services and shows a SignInFragment in the auth container. Other code can
 * call doFragChange to swap the fragment shown there.
 */
package com.branelio.avtar.gurtek.wisenger.activities.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.branelio.avtar.gurtek.wisenger.App;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.BaseActivity;
import com.branelio.avtar.gurtek.wisenger.fragments.auth.SignInFragment;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

public class AuthActivity extends BaseActivity {

    private FrameLayout mFragmentContainerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before init, because the auth_container that doFragChange targets lives in
        // this layout.
        setContentView(R.layout.activity_auth);
        App.getInstance().setAuthActivity(this);
        init();
    }

    private void init() {
        Utils.checkGooglePlayServicesAvailable(this);
        doFragChange(new SignInFragment());
    }

    public void doFragChange(Fragment fragment) {
        doFragmentTransaction(R.id.auth_container, fragment);
    }
}
