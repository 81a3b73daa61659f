/*
 * Shows a splash layout, then routes the user. A signed-in user with a verified email goes to home
 * at once, with the unread total updated and the badge service started. Everyone else waits 2000
 * ms and is sent to sign-in. The sign-in state is checked twice, once to pick the delay and again
 * when the runnable runs, and the splash always finishes afterwards.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.services.LaucherIconBadgeService;

public class SplashActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        // 2000 ms by default, dropped to 0 for a verified signed-in user.
        int delayMs = 2000;
        if (FireBaseAuthUtils.getInstance().isSignIn() && FireBaseAuthUtils.getInstance().getCurrentuser().isEmailVerified()) {
            delayMs = 0;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FireBaseAuthUtils.getInstance().isSignIn() && FireBaseAuthUtils.getInstance().getCurrentuser().isEmailVerified()) {
                    toHomeActivity();
                    makeTotalCountZero();
                    startService();
                } else {
                    toSignInFragment();
                }
                // Finishing removes the splash from the back stack, so back from the next screen
                // does not return here.
                finish();
            }
        }, delayMs);


    }

    public void startService() {
        startService(new Intent(this, LaucherIconBadgeService.class));

    }


    private void makeTotalCountZero() {
        // Targets the user's total-unread-count node by uid, passing true. This runs before the
        // badge service starts.
        FireBaseDataRefrenceUtils.getInstance().increaseTotalUnreadCount(ChildsListRef.getTotalUnReadCountChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), true);

    }

    private void toHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
