/*
 * A started service that, on its first start while signed in, attaches one value listener to the
 * user's unread-count node. Each change is parsed to an int and broadcast with this package and
 * SplashActivity as the badge target. START_STICKY asks the system to recreate the service after
 * it is killed. onDestroy detaches the listener through the same stored reference.
 */
package com.branelio.avtar.gurtek.wisenger.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.activities.SplashActivity;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.utils.L;

/**
 * Mirrors totalUnreadCount/uid of the signed-in user onto the launcher icon through the
 * BADGE_COUNT_UPDATE broadcast. The count itself is reset elsewhere (SplashActivity at start,
 * BaseActivity when the app comes to the foreground); the listener then posts the 0.
 */
public class LaucherIconBadgeService extends Service {

    private static final String TAG = LaucherIconBadgeService.class.getSimpleName();
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private DatabaseReference mCountRef;

    /**
     * Kept in a field so onDestroy removes exactly the instance that was added.
     */
    private ValueEventListener mCountListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            int count = 0;
            if (dataSnapshot.getValue() != null) {
                try {
                    // Going through a String lets a Long 3 and a Double 3.0 both parse; the cast
                    // truncates, so 2.9 gives 2. A missing node or a non-numeric value posts 0.
                    count = (int) Double.parseDouble(String.valueOf(dataSnapshot.getValue()));
                } catch (NumberFormatException e) {
                    L.e(TAG, "count is not a number: " + dataSnapshot.getValue());
                }
            }
            showBadge(count);
        }

        // Errors are ignored, so the badge keeps the last count posted.
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One listener per service instance; later starts only keep it running.
        if (mCountRef == null && FireBaseAuthUtils.getInstance().isSignIn()) {
            mCountRef = FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.TOTAL_UNREAD_COUNT)
                    .child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
            mCountRef.addValueEventListener(mCountListener);
        }
        // A recreated instance has a null mCountRef, so its onStartCommand attaches the listener
        // again.
        return START_STICKY;
    }

    private void showBadge(int count) {
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // The extras name this app's package and SplashActivity's class as the component whose
        // icon gets the count.
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", SplashActivity.class.getName());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Null when the service never attached, for example when it started while signed out.
        if (mCountRef != null) {
            mCountRef.removeEventListener(mCountListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }
}
