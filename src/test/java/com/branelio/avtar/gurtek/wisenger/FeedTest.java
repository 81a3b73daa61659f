/*
 * Drives the home screen and its news feed under Robolectric against the database state that
 * TestSupport seeds and reads back. Helpers create accounts and two-way friendships, write each
 * post under NewsFeed/<id> and link its id into usersHome/<viewer>. The feed's RecyclerView is
 * then laid out tall enough for every row to be bound. Row order is checked as a space-joined
 * string of adapter view types: 5 for a day header, 4 for a photo, 3 for a friendship and 6 for a
 * wall chat, going by these tests' expectations. Row content is checked as the '|'-joined text of
 * its TextViews. Tests click rows, menus, popups and buttons, then check the next started
 * activity, the texts shown or the values written.
 */
package com.branelio.avtar.gurtek.wisenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.activities.CreatePageActivity;
import com.branelio.avtar.gurtek.wisenger.activities.CreateRoomActivity;
import com.branelio.avtar.gurtek.wisenger.activities.FriendsMessagesActivity;
import com.branelio.avtar.gurtek.wisenger.activities.FullScreenImageActivity;
import com.branelio.avtar.gurtek.wisenger.activities.HomeActivity;
import com.branelio.avtar.gurtek.wisenger.activities.NotificationActivity;
import com.branelio.avtar.gurtek.wisenger.activities.PhotoLikeCommetActivity;
import com.branelio.avtar.gurtek.wisenger.activities.RoomActivity;
import com.branelio.avtar.gurtek.wisenger.activities.UploadActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.HomeFeedAdapter;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.Comment;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FileModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.LastMessageModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PostReqAModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.models.FeedItem;
import com.branelio.avtar.gurtek.wisenger.services.PostToUserHomeService;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, the news feed and its rows, photo posts, likes and comments (issue 5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class FeedTest {

    /**
     * 86,400,000 ms. Subtracting it dates a wall post to the previous day so that it falls under
     * the "Yesterday" header.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * User ids returned by TestSupport.account, filled only by annAndBob.
     */
    private String mAnn;
    private String mBob;

    @Before
    public void setUp() {
        // Clears the state before each test; the executor override below follows it.
        TestSupport.reset();
        // The feed sorts in an AsyncTask: run it at once, so that an idle shows its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Lets the screens' background image loads report back while this test's application is still there. */
    @After
    public void tearDown() throws InterruptedException {
        Thread.sleep(300);
        // The idle after the sleep runs whatever those loads posted back to the main looper.
        TestSupport.idle();
    }

    /** Ann and Bob, friends as an accepted request leaves them; Ann is signed in. */
    private void annAndBob() {
        // Ann's account is made last. Tests that add a third account call TestSupport.signIn to
        // put her back as the signed-in user.
        mBob = TestSupport.account("bob@x.com", "people", "bob", "ray");
        mAnn = TestSupport.account("ann@x.com", "people", "ann", "lee");
        set("Friends/" + mAnn + "/" + mBob, new FriendAddingModel(user(mBob, "Bob Ray"), "FriendReqAccept", "c1", "people", 1));
        set("Friends/" + mBob + "/" + mAnn, new FriendAddingModel(user(mAnn, "Ann Lee"), "FriendReqAccept", "c1", "people", 1));
    }

    /**
     * Idles after every write, so the write and any listeners it triggers have run before the next
     * step.
     */
    private static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        TestSupport.idle();
    }

    private static UserModel user(String uid, String name) {
        // Sets only the sender id and name.
        UserModel model = new UserModel();
        model.setSenderId(uid);
        model.setSenderName(name);
        return model;
    }

    /** Bob's photo post p1 in Ann's home. */
    private void bobsPhoto() {
        // Stamped with the current time so the row sorts under "Today" as view type 4.
        post(new FeedItem(FeedItem.PROFILE_PIC_UPDATED_POST, String.valueOf(Utils.getTime()), "p1", user(mBob, "Bob Ray"),
                new FileModel("img", "file:/bob.png", "bob.png", "")));
    }

    /**
     * A post needs both entries. The tests that delete only the usersHome link show that this link
     * decides whether the post is in the feed.
     */
    private void post(FeedItem item) {
        set("NewsFeed/" + item.getId(), item);
        set("usersHome/" + mAnn + "/" + item.getId(), item.getId());
    }

    private static HomeActivity home() {
        // setup() takes the activity through create, start and resume. The idle that follows lets
        // its first reads report.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        return home;
    }

    /** The feed list, laid out so that every row has its view (the screen is tall enough for all), and the reads its rows start done. */
    private static RecyclerView feed(Activity home) {
        // The first idle lets pending reads fill the adapter. Measuring at 1080x20000 exactly
        // gives every row a view, and the second idle runs the reads that binding those rows
        // starts.
        TestSupport.idle();
        RecyclerView list = home.findViewById(R.id.home_recycleview);
        // With no scrolling, getChildAt(i) is the row at adapter position i, which the index-based
        // checks below rely on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        TestSupport.idle();
        return list;
    }

    /**
     * Example: a today header, a photo, a yesterday header and a wall chat give "5 4 5 6". An
     * empty feed gives "".
     */
    private static String types(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.append(list.getAdapter().getItemViewType(i)).append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Recurses through groups. Any TextView subclass, buttons included, counts as text, and other
     * leaf views add "". Example: a row holding "Bob Ray" and "Uploaded" yields "Bob
     * Ray|Uploaded|".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static Intent next(Activity activity) {
        // Robolectric removes the intent from the started-activity queue, so each call returns the
        // next launch, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Class<?> nextClass(Activity activity) throws ClassNotFoundException {
        // If no activity was started, next() returns null and getComponent throws, which fails the
        // test.
        return Class.forName(next(activity).getComponent().getClassName());
    }

    private static Object read(String path) {
        return TestSupport.read(path);
    }

    @Test
    public void homeOffersTabsButtonAndMenu() throws Exception {
        annAndBob();
        Activity screen = StartApp.launch();
        assertEquals(HomeActivity.class, screen.getClass());
        // A "people" account gets five tabs; the page account in the next test gets three.
        assertEquals(5, ((TabLayout) screen.findViewById(R.id.tabs)).getTabCount());
        // latest_version/VERSION_CODE is seeded equal to the app's version: no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The floating button opens a different screen per tab: index 0 opens UploadActivity, 1
        // opens CreateRoomActivity and 3 opens CreatePageActivity.
        int[] tabs = {0, 1, 3};
        Class<?>[] opened = {UploadActivity.class, CreateRoomActivity.class, CreatePageActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            pager.setCurrentItem(tabs[i]);
            TestSupport.idle();
            screen.findViewById(R.id.floating_btn).performClick();
            assertEquals(opened[i], nextClass(screen));
        }

        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        for (int id : new int[]{R.id.action_search, R.id.action_notification, R.id.action_profile, R.id.createRoom,
                R.id.friends_invite_list, R.id.action_block_list, R.id.action_privacy_settings, R.id.action_logout}) {
            // All eight menu items are visible for a people account. The page test checks that
            // createRoom is hidden.
            assertTrue(menu.findItem(id).isVisible());
        }
        screen.onOptionsItemSelected(menu.findItem(R.id.action_notification));
        assertEquals(NotificationActivity.class, nextClass(screen));
    }

    @Test
    public void pageGetsThreeTabsAndUpdatePromptOnlyForNewerVersion() {
        set("latest_version/VERSION_CODE", 2);
        TestSupport.account("page@x.com", "page", "bakery", "food");
        Activity screen = StartApp.launch();
        assertEquals(3, ((TabLayout) screen.findViewById(R.id.tabs)).getTabCount());
        assertFalse(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.createRoom).isVisible());

        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        // The positive button opens the store listing built from the app's own package name.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("market://details?id=" + screen.getPackageName(), next(screen).getDataString());
    }

    @Test
    public void feedListsPostsAndProfileChatsByDayAndRefreshReloads() throws Exception {
        annAndBob();
        bobsPhoto();
        // convertime of now minus DAY stamps the wall message as yesterday's.
        LastMessageModel wall = new LastMessageModel("Bob Ray", "hello wall", mBob, Utils.convertime(Utils.getTime() - DAY), "msg");
        set("ProfileChat/" + mBob + "/lastmessage", wall);

        // The controller is kept so that recreate() can simulate a rotation on the same activity.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView list = feed(home);
        // Newest first, each day under its header: today's photo, yesterday's wall post.
        assertEquals("5 4 5 6", types(list));
        // Index 0 is the "Today" header, 1 the photo, 2 "Yesterday" and 3 the wall chat, matching
        // the types above.
        assertEquals("Today|", text(list.getChildAt(0)));
        assertTrue(text(list.getChildAt(1)).contains("Bob Ray|Uploaded|Photo :|"));
        assertEquals("Yesterday|", text(list.getChildAt(2)));
        assertTrue(text(list.getChildAt(3)).contains("hello wall"));

        // Pull to refresh, also on the screen restored after a rotation.
        refresh(home);
        // refresh() asserts the full "5 4 5 6" feed again on the recreated screen.
        home = controller.recreate().get();
        refresh(home);
        // A post taken out of Ann's home leaves her feed, with its day's header.
        set("usersHome/" + mAnn + "/p1", null);
        // The photo and its now-empty "Today" header both leave, so only "5 6" (the Yesterday
        // header and the wall chat) remains.
        assertEquals("5 6", types(feed(home)));
    }

    /** A recycled wall-chat row keeps its own unread count when the earlier wall's count changes. */
    @Test
    public void recycledWallChatRowKeepsItsOwnUnreadCount() {
        annAndBob();
        // Only Ann's side of the friendship with Cy is written below, and only Cy's wall has a
        // seeded unread count of 1 for Ann.
        String cy = TestSupport.account("cy@x.com", "people", "cy", "fox");
        TestSupport.signIn("ann@x.com");
        set("Friends/" + mAnn + "/" + cy, new FriendAddingModel(user(cy, "Cy Fox"), "FriendReqAccept", "c2", "people", 1));
        set("ProfileChat/" + mBob + "/lastmessage", new LastMessageModel("Bob Ray", "hello wall", mBob, Utils.convertime(Utils.getTime()), "msg"));
        set("ProfileChat/" + cy + "/lastmessage", new LastMessageModel("Cy Fox", "hi wall", cy, Utils.convertime(Utils.getTime()), "msg"));
        set("ProfileChat/" + cy + "/counts/" + mAnn + "/count", 1);
        RecyclerView list = feed(home());
        HomeFeedAdapter adapter = (HomeFeedAdapter) list.getAdapter();
        // One view holder is bound first to Bob's wall row and then to Cy's, as a recycled row
        // would be.
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(list, FeedItem.PROFILE_CHAT);
        for (String wall : new String[]{mBob, cy}) {
            int row = 0;
            // Header rows have no user model and are skipped. If no row matches, get() throws and
            // the test fails.
            while (adapter.getList().get(row).getUserModel() == null || !wall.equals(adapter.getList().get(row).getUserModel().getSenderId())) {
                row++;
            }
            adapter.bindViewHolder(recycled, row);
            TestSupport.idle();
        }
        set("ProfileChat/" + mBob + "/counts/" + mAnn + "/count", 2);
        assertEquals("1", ((TextView) recycled.itemView.findViewById(R.id.countTxt)).getText().toString());
    }

    @Test
    public void emptyFeedRestoredAfterRotationFillsWithLaterPost() {
        annAndBob();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The feed starts empty. A post written after the recreate must still appear on the
        // restored screen as "5 4".
        assertEquals("", types(feed(controller.get())));
        HomeActivity home = controller.recreate().get();
        bobsPhoto();
        assertEquals("5 4", types(feed(home)));
    }

    @Test
    public void feedBackFromAFarTabStillTakesNewPosts() {
        annAndBob();
        bobsPhoto();
        HomeActivity home = home();
        // Two tabs away the pager drops the feed's page; coming back makes it again from its state.
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The pager is laid out at phone size so that it builds pages. The false flag switches
        // tabs without smooth scrolling.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        pager.setCurrentItem(3, false);
        TestSupport.idle();
        pager.setCurrentItem(0, false);
        TestSupport.idle();
        post(new FeedItem(FeedItem.PROFILE_PIC_UPDATED_POST, String.valueOf(Utils.getTime()), "p2", user(mBob, "Bob Ray"),
                new FileModel("img", "file:/bob2.png", "bob2.png", "")));
        // Both photos are stamped today, so they share one header: "5 4 4".
        assertEquals("5 4 4", types(feed(home)));
    }

    @Test
    public void postTakenOutOfHomeStaysOutWhenItChangesLater() {
        annAndBob();
        bobsPhoto();
        HomeActivity home = home();
        assertEquals("5 4", types(feed(home)));
        set("usersHome/" + mAnn + "/p1", null);
        set("NewsFeed/p1/likesCount", 2);
        assertEquals("", types(feed(home)));
    }

    /** Pulls to refresh (the layout sets the indicator and calls its listener); the feed reloads. */
    private static void refresh(Activity home) throws Exception {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swiperefresh);
        // setRefreshing(true) alone does not call the listener, so the listener is read from
        // SwipeRefreshLayout's private mListener field and called by hand. If the support library
        // renames that field, getDeclaredField throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals("5 4 5 6", types(feed(home)));
        // After the reload, the screen has cleared the refresh indicator.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void friendshipRowAddsAndCancelsRequestAndRowsOpenChatsAndPhoto() throws Exception {
        annAndBob();
        String cy = TestSupport.account("cy@x.com", "people", "cy", "may");
        TestSupport.signIn("ann@x.com");
        set("Notification/" + cy + "/Notificationqueue/n0", new NotificaitonReqModel("", "FriendReq", user("dan", "Dan")));
        FeedItem friends = new FeedItem(FeedItem.FRIENDSHIP_POST, "", "p2", user(mBob, "Bob Ray"),
                new PostReqAModel("<b>Bob Ray</b> and <b>Cy May</b> are now friend", "Bob Ray", "Cy May", mBob, cy));
        // Stamped one second before the photo, which is posted afterwards, so that the photo sorts
        // first. The expected order is "5 4 3 5 6": today header, photo, friendship, yesterday
        // header, wall chat.
        friends.setTimeStampServer(Utils.convertime(Utils.getTime() - 1000));
        post(friends);
        set("ProfileChat/" + mBob + "/lastmessage", new LastMessageModel("Bob Ray", "hi", mBob, Utils.convertime(Utils.getTime() - DAY), "msg"));
        bobsPhoto();

        HomeActivity home = home();
        RecyclerView list = feed(home);
        assertEquals("5 4 3 5 6", types(list));
        View friendship = list.getChildAt(2);
        // Clicking the friendship row and idling fills in both users' names and their buttons.
        friendship.performClick();
        TestSupport.idle();
        assertTrue(text(friendship).contains("Cy May"));
        TextView addCy = friendship.findViewById(R.id.add_user_right);
        assertEquals("Add friend", addCy.getText().toString());
        // Bob is already Ann's friend, so his side reads "Friends"; Cy is not, so hers offers "Add
        // friend".
        assertEquals("Friends", ((TextView) friendship.findViewById(R.id.add_user)).getText().toString());

        addCy.performClick();
        TestSupport.idle();
        assertEquals("Request sent", addCy.getText().toString());
        // The first click stores a FriendReq status, adds a second entry to Cy's queue and sets
        // her unread count to 1.
        assertEquals("FriendReq", read("Friends/" + mAnn + "/" + cy + "/mFRstatus"));
        assertEquals(2, ((Map<?, ?>) read("Notification/" + cy + "/Notificationqueue")).size());
        assertEquals(1L, read("Notification/" + cy + "/unreadcount"));

        addCy.performClick();
        TestSupport.idle();
        // The second click cancels the request: the status becomes "UNKNOWN", the queue is back to
        // n0 alone and the unread count returns to 0.
        assertEquals("UNKNOWN", read("Friends/" + mAnn + "/" + cy + "/mFRstatus"));
        // Only Ann's request leaves Cy's queue.
        assertEquals("n0", ((Map<?, ?>) read("Notification/" + cy + "/Notificationqueue")).keySet().iterator().next());
        assertEquals(1, ((Map<?, ?>) read("Notification/" + cy + "/Notificationqueue")).size());
        assertEquals(0L, read("Notification/" + cy + "/unreadcount"));

        friendship.findViewById(R.id.chat_user).performClick();
        TestSupport.idle();
        assertEquals(FriendsMessagesActivity.class, nextClass(home));
        // The list is laid out again after the changes before rows 4 (the wall chat) and 1 (the
        // photo) are clicked.
        list = feed(home);
        list.getChildAt(4).performClick();
        assertEquals(FriendsMessagesActivity.class, nextClass(home));
        list.getChildAt(1).performClick();
        assertEquals(PhotoLikeCommetActivity.class, nextClass(home));
    }

    /** Bob accepted Ann's request: on Ann's side of the post nothing adds or chats with Ann. */
    @Test
    public void friendshipRowOffersNoActionsOnTheViewer() {
        annAndBob();
        post(new FeedItem(FeedItem.FRIENDSHIP_POST, String.valueOf(Utils.getTime()), "p2", user(mBob, "Bob Ray"),
                new PostReqAModel("<b>Bob Ray</b> and <b>Ann Lee</b> are now friend", "Bob Ray", "Ann Lee", mBob, mAnn)));
        RecyclerView list = feed(home());
        // Only the today header and the friendship row are in the feed.
        assertEquals("5 3", types(list));
        View friendship = list.getChildAt(1);
        friendship.performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, friendship.findViewById(R.id.add_user).getVisibility());
        assertEquals(View.VISIBLE, friendship.findViewById(R.id.chat_user).getVisibility());
        // isShown is false when the view or any ancestor is not visible. Ann is the receiver here,
        // so her side offers no add or chat.
        assertFalse(friendship.findViewById(R.id.add_user_right).isShown());
        assertFalse(friendship.findViewById(R.id.chat_user_right).isShown());
    }

    private static RoomCreationModel room(String id, String restriction, String admin) {
        RoomCreationModel room = new RoomCreationModel();
        room.setRoomId(id);
        room.setName(id);
        room.setType("music");
        room.setRestriction(restriction);
        room.setAdminId(admin);
        set("Room/" + id, room);
        set("Room/" + id + "/RoomMates/" + admin, new RoommatesModel(admin, Utils.getTime(), "RoomJoined"));
        return room;
    }

    /** Clicks the first item of the popup menu the row's option button opens. */
    private static void popupFirstItem(View row) {
        row.findViewById(R.id.optionMenuImage).performClick();
        TestSupport.idle();
        View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Descends through first children until it reaches the popup's ListView. It throws
        // ClassCastException if a leaf view comes first.
        while (!(items instanceof ListView)) {
            items = ((ViewGroup) items).getChildAt(0);
        }
        ((ListView) items).performItemClick(null, 0, 0);
        TestSupport.idle();
    }

    @Test
    public void roomAndPageRowsAddKnockAndAskToFollow() throws Exception {
        annAndBob();
        room("open", "Open", "dan");
        room("locked", "Locked", "dan");
        long now = Utils.getTime();
        post(new FeedItem(FeedItem.ROOM_JOIN_POST, String.valueOf(now), "r1", user(mBob, "Bob Ray"), new PostReqAModel("", "Bob Ray", "open", mBob, "open")));
        post(new FeedItem(FeedItem.ROOM_JOIN_POST, String.valueOf(now), "r2", user(mBob, "Bob Ray"), new PostReqAModel("", "Bob Ray", "locked", mBob, "locked")));
        // As a page follow posts it: the follower is the sender, the page the receiver.
        post(new FeedItem(FeedItem.PAGE_JOIN_POST, String.valueOf(now), "f1", user(mBob, "Bob Ray"), new PostReqAModel("", "Bob Ray", "Bakery", mBob, "bakery")));
        // The page account's record, where a join request looks up the page's owner.
        set("userdetail/bakery/uid", "bakery");

        HomeActivity home = home();
        RecyclerView list = feed(home);
        View open = null;
        View locked = null;
        View page = null;
        // Each row is picked by its text rather than by index. A row that matches none leaves the
        // variables unchanged, and a variable stays null if its row is never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = text(list.getChildAt(i));
            open = row.contains("Joined|a Room|open") ? list.getChildAt(i) : open;
            locked = row.contains("Joined|a Room|locked") ? list.getChildAt(i) : locked;
            page = row.contains("Following|") ? list.getChildAt(i) : page;
        }
        // For an "Open" room, the first popup item joins at once: a userJoinedRooms entry, a
        // RoomJoined status and RoomActivity opened.
        popupFirstItem(open);
        assertNotNull(read("userJoinedRooms/" + mAnn + "/open"));
        assertEquals("RoomJoined", read("Room/open/RoomMates/" + mAnn + "/status"));
        assertEquals(RoomActivity.class, nextClass(home));

        // For a "Locked" room, the first item only knocks: Ann is stored as RoomJoinReq, the
        // admin's status is untouched, and a RoomKnockReq notification goes to the admin.
        popupFirstItem(locked);
        assertEquals("RoomJoinReq", read("Room/locked/RoomMates/" + mAnn + "/status"));
        assertEquals("RoomJoined", read("Room/locked/RoomMates/dan/status"));
        assertTrue(read("Notification/dan/Notificationqueue").toString().contains("type=RoomKnockReq"));

        TextView follow = page.findViewById(R.id.add_user);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        TestSupport.idle();
        // Takes the first entry of the page's queue, which holds only this request.
        Map<?, ?> ask = (Map<?, ?>) ((Map<?, ?>) read("Notification/bakery/Notificationqueue")).values().iterator().next();
        assertEquals("PageJoinReq", ask.get("type"));
        assertEquals("Join request sent", follow.getText().toString());
    }

    @Test
    public void uploadedPhotoBecomesPostInFeedsOfOwnerAndFriends() throws Exception {
        annAndBob();
        // Signs Bob back in, since Ann was created last. On tab 0 the floating button starts
        // UploadActivity, which is built here from that intent.
        TestSupport.signIn("bob@x.com");
        HomeActivity home = home();
        home.findViewById(R.id.floating_btn).performClick();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, next(home)).setup().get();
        upload.findViewById(R.id.upload_btn).performClick();
        // Uploading before a photo is picked only shows the act_pick_photo toast.
        assertEquals(upload.getString(R.string.act_pick_photo), ShadowToast.getTextOfLatestToast());

        File png = new File(upload.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 8x6 PNG to the cache directory. Its file URI is then returned as the
            // gallery picker's result.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        upload.findViewById(R.id.upload_gallery).performClick();
        shadowOf(upload).receiveResult(next(upload), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        upload.findViewById(R.id.upload_btn).performClick();
        // Advances the looper two seconds so the upload's queued and delayed steps run, ending
        // with the screen finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(upload.isFinishing());

        // Bob's home was empty before, so its only key is the new post's id.
        String key = ((Map<?, ?>) read("usersHome/" + mBob)).keySet().iterator().next().toString();
        // postType reads back as a Long, 4L, the photo type.
        assertEquals(4L, read("NewsFeed/" + key + "/postType"));
        assertTrue(new File(Uri.parse((String) read("NewsFeed/" + key + "/fileModel/url_file")).getPath()).isFile());
        assertNotNull(read("userImages/" + mBob + "/" + key + "/photoUrl"));

        Intent fanOut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Drains the started-service queue until it reaches the PostToUserHomeService intent,
        // skipping other services. If it is never found, the null intent throws.
        while (!fanOut.getComponent().getClassName().equals(PostToUserHomeService.class.getName())) {
            fanOut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Runs the service by hand. It must copy the post id into the friend's home,
        // usersHome/<mAnn>/<key>.
        Robolectric.buildService(PostToUserHomeService.class, fanOut).create().startCommand(0, 1);
        TestSupport.idle();
        assertEquals(key, read("usersHome/" + mAnn + "/" + key));
    }

    private PhotoLikeCommetActivity openBobsPhoto() throws Exception {
        HomeActivity home = home();
        // Row 0 is the "Today" header and row 1 the photo, which opens the photo screen.
        feed(home).getChildAt(1).performClick();
        return (PhotoLikeCommetActivity) StartApp.follow(next(home));
    }

    @Test
    public void likeCommentAndFullScreenPhoto() throws Exception {
        annAndBob();
        bobsPhoto();
        PhotoLikeCommetActivity photo = openBobsPhoto();
        photo.findViewById(R.id.likeTxt).performClick();
        TestSupport.idle();
        // One like shows "1", stores Ann under NewsFeedLikes/p1 and sets the post's likesCount to
        // 1.
        assertEquals("1", ((TextView) photo.findViewById(R.id.likeCount)).getText().toString());
        assertNotNull(read("NewsFeedLikes/p1/" + mAnn));
        assertEquals(1L, read("NewsFeed/p1/likesCount"));

        ((EditText) photo.findViewById(R.id.messageInput)).setText("nice one");
        photo.findViewById(R.id.messageSendButton).performClick();
        TestSupport.idle();
        // Sending a comment raises the shown count to "1" and adds its text to the comment
        // container.
        assertEquals("1", ((TextView) photo.findViewById(R.id.commetCount)).getText().toString());
        assertTrue(text(photo.findViewById(R.id.container)).contains("nice one"));

        photo.findViewById(R.id.photo_shown).performClick();
        Activity full = StartApp.follow(next(photo));
        assertEquals(FullScreenImageActivity.class, full.getClass());
        // The full-screen image's toolbar shows the sender's name.
        assertEquals("Bob Ray", ((Toolbar) full.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** A closed photo screen stops following its comment count. */
    @Test
    public void closedPhotoScreenStopsCountingComments() throws Exception {
        annAndBob();
        bobsPhoto();
        HomeActivity home = home();
        feed(home).getChildAt(1).performClick();
        // Built through a controller so the screen can be paused, stopped and destroyed below. The
        // two-second idle lets its first reads finish.
        ActivityController<PhotoLikeCommetActivity> photo = Robolectric.buildActivity(PhotoLikeCommetActivity.class, next(home)).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView count = photo.get().findViewById(R.id.commetCount);
        assertEquals("0", count.getText().toString());
        photo.pause().stop().destroy();
        set("NewsFeedComments/p1/messages/c1/messagetag", 0);
        assertEquals("0", count.getText().toString());
    }

    /** In the comment box, a recycled comment row without text shows none. */
    @Test
    public void recycledCommentRowWithoutTextShowsNone() throws Exception {
        annAndBob();
        bobsPhoto();
        set("NewsFeedComments/p1/c0", new Comment("Bob Ray", "first!", "1", ""));
        set("NewsFeedComments/p1/c1", new Comment("Cy Fox", null, "2", ""));
        ((HomeFeedAdapter) feed(home()).getAdapter()).onShowCommentBox("p1", 0, 1);
        TestSupport.idle();
        Dialog box = ShadowDialog.getLatestDialog();
        RecyclerView comments = box.findViewById(R.id.commentsRecycleView);
        RecyclerView.ViewHolder recycled = comments.getAdapter().createViewHolder(comments, 0);
        comments.getAdapter().bindViewHolder(recycled, 0);
        // Binding the same holder to row 0 and then to row 1 checks that the null-text comment
        // clears "first!" and shows "".
        comments.getAdapter().bindViewHolder(recycled, 1);
        assertEquals("", ((TextView) recycled.itemView.findViewById(R.id.commentTxt)).getText().toString());
    }

    @Test
    public void earlierLikeShowsAndUnlikeNeverGoesBelowZero() throws Exception {
        annAndBob();
        bobsPhoto();
        // Ann's like is stored while the post's count already reads 0.
        set("NewsFeedLikes/p1/" + mAnn + "/username", "Ann Lee");
        // The stored like makes the screen show the post as already liked, so the click below
        // removes it.
        PhotoLikeCommetActivity photo = openBobsPhoto();
        photo.findViewById(R.id.likeTxt).performClick();
        TestSupport.idle();
        assertEquals("0", ((TextView) photo.findViewById(R.id.likeCount)).getText().toString());
        assertNull(read("NewsFeedLikes/p1/" + mAnn));
        // Removing the like deletes Ann's entry and keeps likesCount at 0 rather than letting it
        // fall to -1.
        assertEquals(0L, read("NewsFeed/p1/likesCount"));
    }
}
