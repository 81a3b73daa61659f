/*
 * Checks, under Robolectric, rules that FireBaseDataRefrenceUtils and FireBaseAuthUtils keep over
 * the database: a pushed model reaches a value listener, the total-unread and notification
 * counters rise and fall, a map of paths is deleted in one call, prefix search returns its hits in
 * order, and a wrong password shows a dialog. Each test starts from TestSupport.reset() and a root
 * reference. It writes through the helpers or directly, then runs the main looper with idle() so
 * that queued callbacks and writes finish before it asserts. Stored values are read back through
 * TestSupport.read and compared as strings.
 */
package com.branelio.avtar.gurtek.wisenger;

import android.app.Activity;

import com.branelio.avtar.gurtek.wisenger.activities.auth.AuthActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.BlockUserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the data layer (FireBaseDataRefrenceUtils over the database replacement) rests on. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Taken when JUnit builds the test instance, which is before setUp runs reset.
     */
    private final FireBaseDataRefrenceUtils mData = FireBaseDataRefrenceUtils.getInstance();
    private DatabaseReference mRoot;

    @Before
    public void setUp() {
        // Runs first, so the root reference below is taken from the state TestSupport has just set
        // up.
        TestSupport.reset();
        mRoot = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Returns a mutable java.util.ArrayList because the helpers take ArrayList<String>.
     * Arrays.asList alone gives a fixed-size list of another class.
     */
    private static ArrayList<String> path(String... segments) {
        return new ArrayList<>(Arrays.asList(segments));
    }

    /**
     * Runs every main-looper task that is due. Without it, listeners attached or writes made
     * before it have not reported back yet.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pushedModelReachesValueListener() {
        // pushData returns the generated child key, and the listener below is attached at that
        // key.
        String key = mData.pushData(path("Blocked", "u1"), new BlockUserModel(true, "u2"), true, null);
        final List<DataSnapshot> seen = new ArrayList<>();
        mData.getDataValueEvent(path("Blocked", "u1", key), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                seen.add(snapshot);
            }
        });
        idle();
        // Takes the last snapshot, so that if the listener fired more than once, the newest value
        // is the one checked.
        BlockUserModel model = seen.get(seen.size() - 1).getValue(BlockUserModel.class);
        assertTrue(model.getBlockUser());
        assertEquals("u2", model.getByUserId());
    }

    @Test
    public void totalUnreadCountRaisesAndResets() {
        ArrayList<String> childs = ChildsListRef.getTotalUnReadCountChilds("u1");
        // Two raises with the reset flag false take the counter from nothing to 2. The third call
        // passes true and sets it back to 0.
        mData.increaseTotalUnreadCount(childs, false);
        mData.increaseTotalUnreadCount(ChildsListRef.getTotalUnReadCountChilds("u1"), false);
        idle();
        // read() uses toString, so the check passes whether the count is stored as the number 2 or
        // the string "2".
        assertEquals("2", read(FireBaseChilds.TOTAL_UNREAD_COUNT + "/u1"));
        mData.increaseTotalUnreadCount(childs, true);
        idle();
        assertEquals("0", read(FireBaseChilds.TOTAL_UNREAD_COUNT + "/u1"));
    }

    @Test
    public void notificationCountMovesFromStoredString() {
        String path = FireBaseChilds.USER_NOTIFICATION + "/u1/" + FireBaseChilds.USER_NOTIFICATION_COUNT;
        // The count is seeded as the string "0", so the helper has to work from a stored string.
        // Worked example: "0" +1 +1 gives "2", and the false call then gives "1".
        mRoot.child(path).setValue("0");
        mData.incrementNotificaitonValue("u1", true);
        mData.incrementNotificaitonValue("u1", true);
        idle();
        assertEquals("2", read(path));
        mData.incrementNotificaitonValue("u1", false);
        idle();
        assertEquals("1", read(path));
    }

    @Test
    public void removeValueOfMapDeletesEveryPath() {
        mRoot.child("Friends/u1/u2").setValue("a");
        mRoot.child("Friends/u2/u1").setValue("b");
        mRoot.child("Friends/u3/u4").setValue("c");
        Map<String, Object> paths = new HashMap<>();
        // The keys start with "/" and name two of the three seeded paths. Friends/u3/u4 is not in
        // the map and must keep "c".
        paths.put("/Friends/u1/u2", "a");
        paths.put("/Friends/u2/u1", "b");
        mData.removevalue(paths);
        idle();
        assertNull(read("Friends/u1/u2"));
        assertNull(read("Friends/u2/u1"));
        assertEquals("c", read("Friends/u3/u4"));
    }

    @Test
    public void searchFindsUsersByStartOfName() {
        mRoot.child("userdetail/a/firstname").setValue("Anna");
        mRoot.child("userdetail/b/firstname").setValue("Andrew");
        mRoot.child("userdetail/c/firstname").setValue("Bob");
        final List<String> found = new ArrayList<>();
        // Prefix "An" matches Anna and Andrew but not Bob. The hits come ordered by firstname:
        // "Andrew" sorts before "Anna" because 'd' < 'n', so the keys arrive as b, a.
        mData.searchDataBy(path(FireBaseChilds.USER_REFERENCE), "An", "firstname", new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    found.add(child.getKey());
                }
            }
        });
        idle();
        assertEquals(Arrays.asList("b", "a"), found);
    }

    @Test
    public void signInWithWrongPasswordReportsAndStaysSignedOut() {
        TestSupport.account("ann@example.com", "people", "Ann", "Lee");
        // The account is created and then signed out, so the failed sign-in starts with nobody
        // signed in.
        FireBaseAuthUtils.getInstance().logoutUser();
        Activity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // A one-element array lets the anonymous listener record a call from inside the callback.
        final boolean[] called = {false};
        FireBaseAuthUtils.getInstance().signInUser("ann@example.com", "wrong12", activity, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception e) {
                called[0] = true;
            }
        });
        idle();
        // A failed sign-in never calls the completion listener. It shows an alert with
        // R.string.email_password and leaves isSignIn false.
        assertFalse(called[0]);
        assertFalse(FireBaseAuthUtils.getInstance().isSignIn());
        assertEquals(activity.getString(R.string.email_password),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static String read(String path) {
        Object value = TestSupport.read(path);
        // Returns null for a missing path rather than the string "null", so assertNull works on
        // deleted values.
        return value == null ? null : value.toString();
    }
}
