/*
 * Robolectric tests that drive the friends features through the app's real activities, adapters
 * and service against the default Firebase database. Each test seeds state by signing in, tapping
 * through search, notification and block screens, or by writing nodes directly with db and relate.
 * After each change it calls TestSupport.idle before anything is read back. Results are checked
 * two ways: as string snapshots of the rows a RecyclerView has laid out, built by rows and texts,
 * and as raw values read from database paths. The popup and yes helpers drive option menus and
 * confirmation dialogs through Robolectric shadows, so any step that opens a dialog must be
 * followed by yes.
 */
package com.branelio.avtar.gurtek.wisenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.activities.BaseActivity;
import com.branelio.avtar.gurtek.wisenger.activities.BlockUserListActivity;
import com.branelio.avtar.gurtek.wisenger.activities.NotificationActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SearchResultActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters.FriendsListAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.BlockUserModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.LastMessageModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.services.PostToUserHomeService;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import berlin.volders.badger.CountBadge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends: the Home friend/chat lists, friend requests, the notification list, the bell, block and unblock. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * User ids returned by TestSupport.account, filled anew by setUp before each test; the relate,
     * status and path helpers key database nodes by them.
     */
    private String mAnn, mBob, mCy;

    @Before
    public void setUp() {
        // reset is called before any account is made, so the ids kept below come from the account
        // calls that follow it.
        TestSupport.reset();
        // The display names the assertions expect, such as Cy Fox and Ann Lee, come from the first
        // and last names given here.
        mCy = TestSupport.account("cy@example.com", "people", "cy", "fox");
        mBob = TestSupport.account("bob@example.com", "people", "bob", "ray");
        mAnn = TestSupport.account("ann@example.com", "people", "ann", "lee");
    }

    /** Job 1 and its rules: accepted friends in one tab, other chats in the other, blocked in none. */
    @Test
    public void homeTabsListRelationsWithLastMessageUnreadTypingAndFilter() {
        // Two extra accounts used only by this test, one with a pending request and one blocked.
        String dee = TestSupport.account("dee@example.com", "people", "dee", "moe");
        String eve = TestSupport.account("eve@example.com", "people", "eve", "kay");
        TestSupport.signIn("ann@example.com");
        Activity home = StartApp.launch();
        // Index 2 is the page that lists accepted friends and index 4 the page with other chats,
        // as the assertions below show.
        View friends = tab(home, 2), chats = tab(home, 4);
        // One relation per status: accepted, unknown, pending request and blocked; Dee's empty
        // conversation id is why that row reads Start a new conversation.
        relate(mAnn, mBob, "Bob Ray", "FriendReqAccept", "c1");
        relate(mAnn, mCy, "Cy Fox", "UNKNOWN", "c2");
        relate(mAnn, dee, "Dee Moe", "FriendReq", "");
        relate(mAnn, eve, "Eve Kay", "Blocked", "c3");
        db("Private_Chat/c1/lastmessage").setValue(new LastMessageModel("Bob Ray", "see you", mBob, null, "msg"));
        // A count of 2 under Ann's id in conversation c1 is what shows as the unread bubble 2 on
        // Bob's row.
        db("Private_Chat/c1/counts/" + mAnn + "/count").setValue(2);
        db("Private_Chat/c2/lastmessage").setValue(new LastMessageModel("Cy Fox", "hi", mCy, null, "msg"));
        TestSupport.idle();

        // Each entry reads name, last message, unread; Eve, whose status is Blocked, appears on
        // neither page.
        assertEquals("[Bob Ray | see you | 2]", rows(friends));
        assertEquals("[Cy Fox | hi | , Dee Moe | Start a new conversation | ]", rows(chats));
        // A friend's menu offers Delete where a non-friend's offers Add; both offer Block.
        assertEquals("[Delete, Block]", popupTitles(row(friends, "Bob Ray")));
        assertEquals("[Add, Block]", popupTitles(row(chats, "Cy Fox")));

        // A typingStatus entry for Cy in c2 replaces his last message with the typing text until
        // it is removed.
        db("Private_Chat/c2/typingStatus/" + mCy).setValue(user(mCy, "Cy Fox"));
        TestSupport.idle();
        assertEquals("[Cy Fox | Cy Fox is typing... | , Dee Moe | Start a new conversation | ]", rows(chats));
        ((EditText) ((ViewGroup) chats.findViewById(R.id.searchBar)).getChildAt(1)).setText("MOE");
        TestSupport.idle();
        assertEquals("[Dee Moe | Start a new conversation | ]", rows(chats));
    }

    /** A redrawn row shows its last message again once the other stops typing. */
    @Test
    public void typingIndicatorClearsAfterTheListIsRedrawn() {
        View friends = tab(StartApp.launch(), 2);
        relate(mAnn, mBob, "Bob Ray", "FriendReqAccept", "c1");
        db("Private_Chat/c1/lastmessage").setValue(new LastMessageModel("Bob Ray", "see you", mBob, null, "msg"));
        EditText filter = (EditText) ((ViewGroup) friends.findViewById(R.id.searchBar)).getChildAt(1);
        // Typing a filter and clearing it redraws the list before the typing status arrives, which
        // is the state this test checks.
        filter.setText("B");
        TestSupport.idle();
        filter.setText("");
        TestSupport.idle();
        db("Private_Chat/c1/typingStatus/" + mBob).setValue(user(mBob, "Bob Ray"));
        TestSupport.idle();
        assertEquals("[Bob Ray | Bob Ray is typing... | ]", rows(friends));
        // Removing the typing entry must bring back the stored last message see you.
        db("Private_Chat/c1/typingStatus/" + mBob).removeValue();
        TestSupport.idle();
        assertEquals("[Bob Ray | see you | ]", rows(friends));
    }

    /** A rebound row drops the earlier row's time, unread bubble and type icon, and offers Block again. */
    @Test
    public void reboundRowShowsOnlyItsOwnStateAndActions() {
        Activity home = StartApp.launch();
        // An img message with empty text, plus an unread count of 2, gives row 0 a visible bubble
        // and a visible message-type icon.
        db("Private_Chat/c1/lastmessage").setValue(new LastMessageModel("Bob Ray", "", mBob, null, "img"));
        db("Private_Chat/c1/counts/" + mAnn + "/count").setValue(2);
        // Three models: Bob with conversation c1, Cy as a page user with c2, and Cy as a people
        // user with no conversation.
        ArrayList<FriendAddingModel> models = new ArrayList<>();
        models.add(new FriendAddingModel(user(mBob, "Bob Ray"), "FriendReqAccept", "c1", "people", 1));
        models.add(new FriendAddingModel(user(mCy, "Cy Fox"), "FriendReqAccept", "c2", "page", 1));
        models.add(new FriendAddingModel(user(mCy, "Cy Fox"), "FriendReqAccept", "", "people", 1));
        FriendsListAdapter adapter = new FriendsListAdapter(home, models,
                FriendsListAdapter.FriendType.getNewFriendType(FriendsListAdapter.FriendType.FRIENDS),
                ((BaseActivity) home).getImageLoader());
        // One holder is bound to positions 0, 1 and 2 in turn to mimic recycling, so the views
        // fetched once here are the same views checked after each bind.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        View unread = row.itemView.findViewById(R.id.senderUnreadBubble), type = row.itemView.findViewById(R.id.senderLastMessageUserAvatar);
        adapter.onBindViewHolder(row, 0);
        TestSupport.idle();
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals(View.VISIBLE, type.getVisibility());

        adapter.onBindViewHolder(row, 1);
        TestSupport.idle();
        // Position 1's conversation c2 has no data, so the bubble, type icon and date must be
        // cleared rather than left over from Bob's row.
        assertEquals(View.GONE, unread.getVisibility());
        assertEquals(View.GONE, type.getVisibility());
        assertEquals("", text(row.itemView, R.id.sendDate));
        // For the page user at position 1 the block control is disabled.
        assertFalse(row.itemView.findViewById(R.id.block_frd).isEnabled());
        // the earlier row's conversation changes: this row does not follow it
        db("Private_Chat/c1/counts/" + mAnn + "/count").setValue(5);
        TestSupport.idle();
        assertEquals(View.GONE, unread.getVisibility());

        // Position 2 is a people user, so block must be enabled again on the same recycled views.
        adapter.onBindViewHolder(row, 2);
        TestSupport.idle();
        assertTrue(row.itemView.findViewById(R.id.block_frd).isEnabled());
    }

    /** Job 2: a request from the search results lands in the other's queue; cancelling removes only it. */
    @Test
    public void friendRequestFromSearchRaisesCountAndCancelRemovesOnlyIt() {
        // Cy's request goes first, so Bob's count is already 1 when Ann's request raises it to 2.
        sendRequest("cy@example.com", "bob");
        TextView add = sendRequest("ann@example.com", "bob");
        assertEquals("Request sent", add.getText().toString());
        assertEquals("FriendReq", status(mAnn, mBob));
        assertEquals(2L, TestSupport.read("Notification/" + mBob + "/unreadcount"));
        assertEquals("[Ann Lee, Cy Fox]", queueSenders(mBob));

        // Tapping the same button again cancels: the text and status revert, the count falls from
        // 2 to 1, and only Ann's queue entry is removed.
        add.performClick();
        TestSupport.idle();
        assertEquals("Add friend", add.getText().toString());
        assertEquals("UNKNOWN", status(mAnn, mBob));
        assertEquals(1L, TestSupport.read("Notification/" + mBob + "/unreadcount"));
        assertEquals("[Cy Fox]", queueSenders(mBob));
    }

    /** Job 3: accept makes both friends, tells the sender and posts to the feeds; reject clears the request. */
    @Test
    public void acceptMakesFriendsAndPostsToFeedsRejectClears() {
        sendRequest("cy@example.com", "bob");
        sendRequest("ann@example.com", "bob");
        TestSupport.signIn("bob@example.com");
        // Bob is signed in, so this list is built from his queue; texts keeps adapter order, which
        // puts Ann first and Cy second.
        Activity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = notifications.findViewById(R.id.recycle_view);
        assertEquals("[Ann Lee | Friend request, Cy Fox | Friend request]", texts(list, R.id.senderName, R.id.senderLastMessage));

        // Child 1 is Cy's request; reject asks for confirmation, while accept below completes
        // without yes.
        popup(list.getChildAt(1), "Reject");
        yes();
        assertEquals("UNKNOWN", status(mCy, mBob));
        popup(list.getChildAt(0), "Accept");
        assertEquals("FriendReqAccept", status(mAnn, mBob));
        assertEquals("FriendReqAccept", status(mBob, mAnn));
        // After accepting, the list shows a single row carrying the friendship text.
        assertEquals("[You and Ann Lee are now friends]", texts(list, R.id.notification_text));
        // Accepting adds one unread notification to Ann, the sender.
        assertEquals(1L, TestSupport.read("Notification/" + mAnn + "/unreadcount"));
        // The first key under NewsFeed is taken as the friendship post, and its postType must be
        // 3.
        Map<?, ?> feed = (Map<?, ?>) TestSupport.read("NewsFeed");
        String post = (String) feed.keySet().iterator().next();
        assertEquals(3L, ((Map<?, ?>) feed.get(post)).get("postType"));
        // Accept starts PostToUserHomeService; the test runs it by hand with the captured intent,
        // then checks that the post id lands in both users' usersHome.
        Intent fanOut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PostToUserHomeService.class, fanOut).create().startCommand(0, 1);
        TestSupport.idle();
        assertEquals(post, TestSupport.read("usersHome/" + mAnn + "/" + post));
        assertEquals(post, TestSupport.read("usersHome/" + mBob + "/" + post));

        // Ann, on her side, sees the mirror text naming Bob.
        TestSupport.signIn("ann@example.com");
        notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("[You and Bob Ray are now friends]", texts(notifications.findViewById(R.id.recycle_view), R.id.notification_text));
    }

    /** Job 4 and the count floor: opening the list zeroes the count, a late cancel keeps it at 0, clear empties it. */
    @Test
    public void notificationListZeroesCountAndClearEmptiesQueue() {
        // Ann sends first, and her add button is kept so the request can be cancelled later.
        TextView add = sendRequest("ann@example.com", "bob");
        sendRequest("cy@example.com", "bob");
        TestSupport.signIn("bob@example.com");
        Activity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TestSupport.idle();
        // Opening the list stores the count as the string 0, while the later cancel leaves the
        // number 0.
        assertEquals("0", TestSupport.read("Notification/" + mBob + "/unreadcount"));
        TestSupport.signIn("ann@example.com");
        // Ann is signed in again before the cancel tap, matching the account that sent the
        // request; with Bob's count already 0, the cancel must not push it below 0.
        add.performClick();
        TestSupport.idle();
        assertEquals(0L, TestSupport.read("Notification/" + mBob + "/unreadcount"));
        TestSupport.signIn("bob@example.com");
        // The still-open list drops Ann's cancelled request and keeps only Cy's.
        assertEquals("[Cy Fox | Friend request]", texts(notifications.findViewById(R.id.recycle_view), R.id.senderName, R.id.senderLastMessage));

        // Clear asks for confirmation, then deletes the whole queue node and empties the adapter.
        notifications.findViewById(R.id.clear_notification).performClick();
        yes();
        assertNull(TestSupport.read("Notification/" + mBob + "/Notificationqueue"));
        assertEquals(0, ((RecyclerView) notifications.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
    }

    /** Job 5: the bell shows the count waiting at start and plays the default sound when it rises. */
    @Test
    public void bellShowsUnreadCountAndSoundsWhenItRises() {
        sendRequest("ann@example.com", "bob");
        TestSupport.signIn("bob@example.com");
        // The default notification sound is registered with a 500 ms duration so the shadow
        // MediaPlayer can prepare it, and every created player is captured.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Activity home = StartApp.launch();
        CountBadge bell = (CountBadge) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notification).getIcon();
        // The badge starts at Ann's one waiting request, and no sound plays because the count has
        // not risen yet.
        assertEquals(1, bell.getCount());
        assertEquals(0, players.size());

        // Raising Bob's count by one takes the badge to 2 and starts exactly one player on the
        // default sound.
        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(mBob, true);
        TestSupport.idle();
        assertEquals(2, bell.getCount());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound), shadowOf(players.get(0)).getDataSource());
        // Tapping the bell opens the notification screen and resets the badge to 0.
        shadowOf(home).clickMenuItem(R.id.action_notification);
        assertTrue(StartApp.follow(shadowOf(home).getNextStartedActivity()) instanceof NotificationActivity);
        assertEquals(0, bell.getCount());
    }

    /** Job 6: block and delete from the friends popup; the block list shows only my blocks and unblocks both sides. */
    @Test
    public void blockDeleteAndUnblockFromListsActOnBothSides() {
        // Friendship is written in both directions, since relate stores only one side.
        relate(mAnn, mBob, "Bob Ray", "FriendReqAccept", "");
        relate(mBob, mAnn, "Ann Lee", "FriendReqAccept", "");
        relate(mAnn, mCy, "Cy Fox", "FriendReqAccept", "");
        relate(mCy, mAnn, "Ann Lee", "FriendReqAccept", "");
        Activity home = StartApp.launch();
        tab(home, 4);
        View friends = tab(home, 2);
        assertEquals("[Bob Ray | Start a new conversation | , Cy Fox | Start a new conversation | ]", rows(friends));

        // Blocking Cy marks both sides Blocked, records Ann as byUserId under Cy's record, removes
        // Cy from Ann's friends page and from Ann's search for cy.
        popup(row(friends, "Cy Fox"), "Block");
        yes();
        assertEquals("Blocked", status(mCy, mAnn));
        assertEquals(mAnn, TestSupport.read("Friends/" + mCy + "/" + mAnn + "/blockusermodel/byUserId"));
        assertEquals("Blocked", status(mAnn, mCy));
        assertEquals("[Bob Ray | Start a new conversation | ]", rows(friends));
        assertEquals("[]", texts(search("ann@example.com", "cy"), R.id.name));
        // Delete removes both relation nodes outright rather than changing their status.
        popup(row(friends, "Bob Ray"), "Delete");
        yes();
        assertNull(TestSupport.read("Friends/" + mAnn + "/" + mBob));
        assertNull(TestSupport.read("Friends/" + mBob + "/" + mAnn));

        // Cy's block list is empty even though Cy's record says Blocked, because the block was
        // made by Ann.
        TestSupport.signIn("cy@example.com");
        Activity blocked = Robolectric.buildActivity(BlockUserListActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("[]", texts(blocked.findViewById(R.id.recycle_view), R.id.name));
        TestSupport.signIn("ann@example.com");
        // The block list is opened from the home menu using the captured intent; its radio button
        // unblocks, which resets both statuses to UNKNOWN, deletes blockusermodel and removes the
        // row.
        shadowOf(home).clickMenuItem(R.id.action_block_list);
        blocked = Robolectric.buildActivity(BlockUserListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        RecyclerView list = blocked.findViewById(R.id.recycle_view);
        assertEquals("[Cy Fox]", texts(list, R.id.name));
        list.getChildAt(0).findViewById(R.id.friendradiobtn).performClick();
        TestSupport.idle();
        assertEquals("UNKNOWN", status(mAnn, mCy));
        assertEquals("UNKNOWN", status(mCy, mAnn));
        assertNull(TestSupport.read("Friends/" + mCy + "/" + mAnn + "/blockusermodel"));
        assertEquals("[]", texts(list, R.id.name));
    }

    /** A recycled blocked-user row can unblock its own user after an unblock tap on another. */
    @Test
    @SuppressWarnings("unchecked")
    public void recycledBlockedRowCanUnblockItsUser() {
        // Two users blocked by Ann, each with a blockusermodel naming her.
        relate(mAnn, mBob, "Bob Ray", "Blocked", "");
        relate(mAnn, mCy, "Cy Fox", "Blocked", "");
        db("Friends/" + mAnn + "/" + mBob + "/blockusermodel").setValue(new BlockUserModel(true, mAnn));
        db("Friends/" + mAnn + "/" + mCy + "/blockusermodel").setValue(new BlockUserModel(true, mAnn));
        TestSupport.idle();
        RecyclerView list = Robolectric.buildActivity(BlockUserListActivity.class).setup().get().findViewById(R.id.recycle_view);
        TestSupport.idle();
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound to row 0, tapped to unblock, then rebound to row 1; its button must
        // be enabled, so the earlier tap's state must not carry over.
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(recycled, 0);
        recycled.itemView.findViewById(R.id.friendradiobtn).performClick();
        adapter.bindViewHolder(recycled, 1);
        assertTrue(recycled.itemView.findViewById(R.id.friendradiobtn).isEnabled());
    }

    // ---- steps ----

    /** Signs in as email and returns the people found for the first name, as the search screen opens them. */
    private static RecyclerView search(String email, String query) {
        // Signing in comes first, so the search runs as email's account and that account stays
        // signed in afterwards.
        TestSupport.signIn(email);
        // The query reaches SearchResultActivity through the ListHoldKey.SEARCH_QUERY extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra(ListHoldKey.SEARCH_QUERY, query);
        Activity search = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        TestSupport.idle();
        return search.findViewById(R.id.recycle_view);
    }

    /** Searches as email and taps "Add friend" on the first result. */
    private static TextView sendRequest(String email, String query) {
        // Only the first laid-out result is used, so callers pass a first name that matches one
        // account.
        TextView add = search(email, query).getChildAt(0).findViewById(R.id.add_user);
        add.performClick();
        TestSupport.idle();
        // The button is returned so a caller can tap it again to cancel the request.
        return add;
    }

    private static Object status(String me, String other) {
        // Reads the mFRstatus value stored under Friends/me/other.
        return TestSupport.read("Friends/" + me + "/" + other + "/mFRstatus");
    }

    private static DatabaseReference db(String path) {
        // Every direct write in these tests goes through the default FirebaseDatabase instance.
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static UserModel user(String uid, String name) {
        // Builds a user model with only id, name and the people type set.
        UserModel model = new UserModel();
        model.setSenderId(uid);
        model.setSenderName(name);
        model.setUserType("people");
        return model;
    }

    /** The relation of me to other as the app stores it under Friends/me/other. */
    private static void relate(String me, String other, String name, String status, String conversation) {
        // Writes one direction only; a two-sided relation needs a second call with the ids
        // swapped.
        db("Friends/" + me + "/" + other).setValue(new FriendAddingModel(user(other, name), status, conversation, "people", 1));
    }

    /** Selects the Home tab and returns its page. */
    private static View tab(Activity home, int index) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The page is selected and the queue settled before its view is read back through the
        // adapter's getItem for the same index.
        pager.setCurrentItem(index);
        TestSupport.idle();
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Each shown row of a friends list page as "name | last message | unread". */
    private static String rows(View page) {
        // Only laid-out children are read, and entries are sorted so assertions do not depend on
        // row order; the unread part is empty when the bubble is not visible.
        RecyclerView list = page.findViewById(R.id.messages_list_recyle_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView unread = row.findViewById(R.id.senderUnreadBubble);
            out.add(text(row, R.id.senderName) + " | " + text(row, R.id.senderLastMessage) + " | "
                    + (unread.getVisibility() == View.VISIBLE ? unread.getText() : ""));
        }
        Collections.sort(out);
        return out.toString();
    }

    /**
     * Returns the first laid-out row whose name matches exactly, or fails the test with that name.
     */
    private static View row(View page, String name) {
        RecyclerView list = page.findViewById(R.id.messages_list_recyle_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.senderName).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Settles pending work first, does not sort, and joins the chosen fields of each laid-out row
     * with vertical bars.
     */
    private static String texts(RecyclerView list, int... ids) {
        TestSupport.idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                row.append(row.length() > 0 ? " | " : "").append(text(list.getChildAt(i), id));
            }
            out.add(row.toString());
        }
        return out.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Expects the queue node to exist; each entry's userModel.senderName is collected and sorted.
     */
    private static String queueSenders(String uid) {
        List<String> out = new ArrayList<>();
        Map<?, ?> queue = (Map<?, ?>) TestSupport.read("Notification/" + uid + "/Notificationqueue");
        for (Object item : queue.values()) {
            out.add((String) ((Map<?, ?>) ((Map<?, ?>) item).get("userModel")).get("senderName"));
        }
        Collections.sort(out);
        return out.toString();
    }

    /** Opens the row's option menu and returns the titles it shows. */
    private static String popupTitles(View row) {
        // The titles are the toString of each item in the popup's adapter.
        ListView items = openPopup(row);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            out.add(items.getAdapter().getItem(i).toString());
        }
        return out.toString();
    }

    private static void popup(View row, String title) {
        ListView items = openPopup(row);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // The click is sent with no view, using the position as both position and id.
                items.performItemClick(null, i, i);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView openPopup(View row) {
        // The row's option button opens a popup, and the latest popup window known to the
        // application shadow is taken as its ListView.
        row.findViewById(R.id.optionmenu).performClick();
        TestSupport.idle();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Confirms the latest dialog. */
    private static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles pending work after the positive button so its writes are visible to the next
        // step.
        TestSupport.idle();
    }
}
