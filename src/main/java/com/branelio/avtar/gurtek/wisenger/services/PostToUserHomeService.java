/*
 * Although this is an IntentService, all the work runs in onStartCommand as a chain of Firebase
 * callbacks. The friends read is followed by the page-members read, then one multi-path write,
 * then stopSelf. A single map, captured by both callbacks, collects every home path first. A user
 * reached twice maps to the same key and is written once.
 */
package com.branelio.avtar.gurtek.wisenger.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.NotificationType;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts a news-feed post id (extra "pkey") on the home of its user (extra "uID"), of his accepted
 * friends (Friends/uID) and of his page's members (PageMembers/uID): usersHome/x/pkey = pkey.
 * Like the other services here, the work runs from onStartCommand and the Firebase callbacks finish
 * it.
 */
public class PostToUserHomeService extends IntentService {

    public PostToUserHomeService() {
        super(PostToUserHomeService.class.getSimpleName());
    }

    /**
     * Never runs: onStartCommand is overridden without calling super, so IntentService never
     * queues the intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        // The extra keys are case-sensitive ("pkey", "uID") and must match what the starter puts
        // in.
        final String pkey = intent.getStringExtra("pkey");
        final String uid = intent.getStringExtra("uID");
        final Map<String, Object> homes = new HashMap<>();
        // The poster's own home is always included, even when he has no friends or members.
        homes.put(homePath(uid, pkey), pkey);
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.getFriendListChilds(uid), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // Friends are keyed by their uid.
                for (DataSnapshot friend : snapshot.getChildren()) {
                    FriendAddingModel model = friend.getValue(FriendAddingModel.class);
                    // Exact, case-sensitive match on the accepted status; requests in any other
                    // state are skipped.
                    if (model != null && NotificationType.FRIEND_REQUEST_ACCEPT.equals(model.getmFRstatus())) {
                        homes.put(homePath(friend.getKey(), pkey), pkey);
                    }
                }
                FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.getPageRoomMembersChilds(uid), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        for (DataSnapshot member : snapshot.getChildren()) {
                            RoommatesModel model = member.getValue(RoommatesModel.class);
                            // Members without a userId are skipped. A user who is both friend and
                            // member gives the same path, so the put simply overwrites.
                            if (model != null && model.getUserId() != null) {
                                homes.put(homePath(model.getUserId(), pkey), pkey);
                            }
                        }
                        // One updateChildren call writes every path together. Example: poster A,
                        // accepted friend B, member D and post p1 give /…/A/p1, /…/B/p1 and
                        // /…/D/p1, each with the value p1.
                        FireBaseDataRefrenceUtils.getInstance().getDatabaseRef().updateChildren(homes);
                        // stopSelf(startId) stops the service only if no later start has arrived,
                        // so overlapping posts each finish their chain.
                        stopSelf(startId);
                    }
                });
            }
        });
        // Not restarted if killed before the write, so that post is then not spread to the homes.
        return START_NOT_STICKY;
    }

    private static String homePath(String uid, String pkey) {
        // Builds a path such as "/" + USERS_HOME + "/A/p1"; the leading slash makes it absolute
        // from the database root that updateChildren is called on.
        return "/" + FireBaseChilds.USERS_HOME + "/" + uid + "/" + pkey;
    }
}
