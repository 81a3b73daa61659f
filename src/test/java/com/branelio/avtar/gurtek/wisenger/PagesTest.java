/*
 * These Robolectric tests drive the page features end to end: creating a page, following it, join
 * requests, chatting with a page, and listing or unfollowing one's pages. Each test seeds accounts
 * through TestSupport, opens each screen from the intent the previous screen started, clicks real
 * views, and then reads the database paths the app wrote. The helpers build on one another: open
 * checks and builds a started screen and records it in mScreen, and homeTab, searchPages and
 * answerRequest all rely on that. Lists fill only after posted or background work, so rows,
 * searchPages and click pump the main looper, and the waits in rows and searchPages are bounded.
 */
package com.branelio.avtar.gurtek.wisenger;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.activities.BaseActivity;
import com.branelio.avtar.gurtek.wisenger.activities.CreatePageActivity;
import com.branelio.avtar.gurtek.wisenger.activities.FriendsMessagesActivity;
import com.branelio.avtar.gurtek.wisenger.activities.HomeActivity;
import com.branelio.avtar.gurtek.wisenger.activities.NotificationActivity;
import com.branelio.avtar.gurtek.wisenger.activities.ProfileActivity;
import com.branelio.avtar.gurtek.wisenger.activities.RoomActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SearchResultActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.services.PostToUserHomeService;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages: create a page, follow, join requests, page chat, my pages and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Application whose shadow grants or denies permissions and supplies the location and
     * connectivity services.
     */
    private Application mApp;
    /**
     * Last screen built by open; tests read started activities and click menu items on it, so open
     * must run before it is used.
     */
    private Activity mScreen;

    @Before
    public void setUp() {
        // Reset first so that accounts, sign-in and data from an earlier test do not carry over.
        TestSupport.reset();
        mApp = RuntimeEnvironment.getApplication();
        // Granting all four up front lets the screens read position and pick pictures without
        // prompts; the storage test denies two of them again itself.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        // This fix is what a created page stores as its location: createPageFromHome expects
        // [52.52, 13.4] under nearby/page/<key>/l.
        shadowOf(mApp.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A page account as sign-up leaves it: with the device's push token ("" until one arrives). */
    private static String page(String email, String name) {
        // Creates an account of kind "page" with the given name and returns its uid.
        String uid = TestSupport.account(email, "page", name, "food");
        // The idle call after this write lets it land before the caller signs in or searches.
        FirebaseDatabase.getInstance().getReference("userdetail/" + uid + "/fcmToken").setValue("");
        TestSupport.idle();
        return uid;
    }

    /** Opens the screen the intent names and lets it settle. */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Precondition: the intent exists and names cls; a null intent fails here with a readable
        // message instead of a NullPointerException below.
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() carries the screen through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        TestSupport.idle();
        // Recorded so later helpers can read intents and menus from whichever screen was opened
        // last.
        mScreen = screen;
        return screen;
    }

    /** Lets posted work, frames and background filtering run until the list shows rows (bounded). */
    private static RecyclerView rows(RecyclerView list) throws InterruptedException {
        // At most 100 rounds of a 20 ms sleep plus 50 ms of looper time, roughly 7 s. The sleep
        // lets background threads such as filtering finish, and idleFor runs what they posted. The
        // loop stops as soon as an adapter exists and at least one row is laid out. An empty list
        // is still returned, so callers fail on getChildAt(0) rather than here.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return list;
    }

    /** The list on a tab of the signed-in user's Home. */
    private RecyclerView homeTab(int tab, int listId) throws InterruptedException {
        // Builds a fresh Home on every call, replacing mScreen.
        HomeActivity home = open(HomeActivity.class, new Intent(mApp, HomeActivity.class));
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Selecting the tab makes the pager create that fragment's view; the idle lets it finish
        // before the fragment is reached into.
        pager.setCurrentItem(tab);
        TestSupport.idle();
        // The list is found inside the view of the fragment that the pager's adapter returns for
        // this tab position.
        return rows((RecyclerView) ((BaseActivity.ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(listId));
    }

    /** The page results for the query, as the search screen opens them. */
    private RecyclerView searchPages(String query) throws InterruptedException {
        // The query travels as an intent extra, as the search screen receives it.
        SearchResultActivity search = open(SearchResultActivity.class,
                new Intent(mApp, SearchResultActivity.class).putExtra(ListHoldKey.SEARCH_QUERY, query));
        ViewPager pager = search.findViewById(R.id.viewpager);
        // The pager gets its adapter only after the screen's asynchronous work, so this uses the
        // same bounded wait as rows.
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Position 1 is the tab holding page results.
        pager.setCurrentItem(1);
        return rows((RecyclerView) ((BaseActivity.ViewPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recycle_view));
    }

    /** Clicks the item with this title in the popup menu on show. */
    private static void popupItem(String title) {
        // Takes the most recent popup in the application, so callers must have just clicked the
        // view that shows it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The list may be nested inside the popup's content view, hence the recursive search.
        ListView list = find(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by their toString; callers pass resolved string resources such as
            // R.string.follow.
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                // Assumes item i is laid out as child i, which holds while the menu is short
                // enough not to scroll.
                list.performItemClick(list.getChildAt(i), i, i);
                TestSupport.idle();
                return;
            }
        }
        // Fails the test when no item carries the title.
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search that returns the first ListView under view, or null when there is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks, then lets the posted work and the next frames run. */
    private static void click(View view) {
        // idleFor(50 ms) instead of a plain idle also runs work posted with a delay of up to 50
        // ms, such as the next frames.
        view.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String dialogText() {
        // Reads the most recent alert dialog in the application; this throws if no dialog has been
        // shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void confirm() {
        // The positive button is the confirming choice in the unfollow and reject dialogs.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The page signs in, opens its notifications from Home and answers the newest request. */
    private NotificationActivity answerRequest(String email, int answer) throws InterruptedException {
        // Signing in as the page's account makes the Home opened next belong to it.
        TestSupport.signIn(email);
        // Home must be in mScreen so that the menu click below targets it.
        homeTab(0, R.id.home_recycleview);
        shadowOf(mScreen).clickMenuItem(R.id.action_notification);
        NotificationActivity notes = open(NotificationActivity.class, shadowOf(mScreen).getNextStartedActivity());
        // The newest request is expected in the first row; its option menu holds the answers.
        click(rows((RecyclerView) notes.findViewById(R.id.recycle_view)).getChildAt(0).findViewById(R.id.optionmenu));
        // answer is a string resource id, for example R.string.accept or R.string.reject, resolved
        // to its menu title.
        popupItem(notes.getString(answer));
        return notes;
    }

    @Test
    @Config(shadows = AccountsTest.FileImageDecoder.class)
    public void createPageFromHome() throws Exception {
        // A people account gets its page form from Home tab 3, whereas a page account uses tab 1
        // (see pageAccountCreatesAPageFromThePagesTab).
        String ann = TestSupport.account("ann@x.com", "people", "ann", "lee");
        HomeActivity home = open(HomeActivity.class, new Intent(mApp, HomeActivity.class));
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(3);
        click(home.findViewById(R.id.floating_btn));
        CreatePageActivity create = open(CreatePageActivity.class, shadowOf(home).getNextStartedActivity());

        // Validation runs in order: name, then type, then connectivity. Each click stops at the
        // first missing piece and shows one dialog.
        click(create.findViewById(R.id.createPage));
        assertEquals("Please enter Page name.", dialogText());
        ((EditText) create.findViewById(R.id.name_edt)).setText("bakery");
        click(create.findViewById(R.id.createPage));
        assertEquals("Please enter Page type.", dialogText());
        ((EditText) create.findViewById(R.id.type_edt)).setText("food");
        ConnectivityManager net = mApp.getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network makes the screen treat the device as offline. The saved value is
        // restored afterwards so that the final submit goes through.
        shadowOf(net).setActiveNetworkInfo(null);
        click(create.findViewById(R.id.createPage));
        assertEquals(create.getString(R.string.internet_connection_down), dialogText());
        // Only ann's own entry exists, which proves the offline submit wrote no page.
        assertEquals(1, ((Map<?, ?>) TestSupport.read("userdetail")).size());
        shadowOf(net).setActiveNetworkInfo(online);

        // A real, non-empty PNG file lets the final assertion check that the stored picture has
        // content.
        File picture = new File(mApp.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(create.findViewById(R.id.camera_intent));
        popupItem(create.getString(R.string.frm_phone));
        // Answers the intent the popup started with the file's URI, as a gallery pick would.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        click(create.findViewById(R.id.createPage));

        ProfileActivity profile = open(ProfileActivity.class, shadowOf(create).getNextStartedActivity());
        // Name "bakery" and type "food" appear capitalised in the profile title: "Bakery Food".
        assertEquals("Bakery Food", profile.getTitle().toString());
        // The new page's key reaches the profile as its "uid" extra.
        String key = profile.getIntent().getStringExtra("uid");
        Map<?, ?> detail = (Map<?, ?>) TestSupport.read("userdetail/" + key);
        assertEquals("bakery", detail.get("firstname"));
        assertEquals("food", detail.get("lastname"));
        assertEquals("page", detail.get("infoType"));
        // "pageownderid" is the key exactly as the app stores it; it holds the creator's uid.
        assertEquals(ann, detail.get("pageownderid"));
        // profilePic holds a file URI, and the file behind it must be non-empty.
        assertTrue(new File(Uri.parse((String) detail.get("profilePic")).getPath()).length() > 0);
        // The creator is also recorded as following and as a member of the new page.
        assertEquals("PageJoined", TestSupport.read("userfollowpages/" + ann + "/" + key + "/type"));
        Map<?, ?> members = (Map<?, ?>) TestSupport.read("PageMembers/" + key);
        assertEquals(ann, ((Map<?, ?>) members.values().iterator().next()).get("userId"));
        // The location comes from the last known fix set in setUp.
        assertEquals(Arrays.asList(52.52, 13.4), TestSupport.read("nearby/page/" + key + "/l"));
    }

    /** Picking from the phone asks for storage first; the grant opens the gallery, and a later cancelled camera keeps the pick. */
    @Test
    @Config(shadows = AccountsTest.FileImageDecoder.class)
    public void createPagePictureFromPhoneAfterTheStorageGrant() throws Exception {
        TestSupport.account("ann@x.com", "people", "ann", "lee");
        // Storage is denied so that picking from the phone must ask for it first.
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreatePageActivity create = open(CreatePageActivity.class, new Intent(mApp, CreatePageActivity.class));
        click(create.findViewById(R.id.camera_intent));
        popupItem(create.getString(R.string.frm_phone));
        ShadowActivity.PermissionsRequest asked = shadowOf(create).getLastRequestedPermission();
        shadowOf(mApp).grantPermissions(asked.requestedPermissions);
        // Robolectric does not deliver the answer itself, so the result is fed by hand, with one
        // grant per requested permission (two here).
        create.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(create).getNextStartedActivity();
        // After the grant the gallery opens through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());

        File picture = new File(mApp.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Opening the camera and then cancelling it must leave the earlier gallery pick in place,
        // which the final check on profilePic confirms.
        create.openCamera();
        create.onActivityResult(CreatePageActivity.REQUEST_PICTURE, Activity.RESULT_CANCELED, null);
        ((EditText) create.findViewById(R.id.name_edt)).setText("bakery");
        ((EditText) create.findViewById(R.id.type_edt)).setText("food");
        click(create.findViewById(R.id.createPage));

        // The new page's key is taken from the extra on the started profile intent.
        String key = shadowOf(create).getNextStartedActivity().getStringExtra("uid");
        assertTrue(new File(Uri.parse((String) TestSupport.read("userdetail/" + key + "/profilePic")).getPath()).length() > 0);
    }

    /** A page account's Home has three tabs; the button on its pages tab opens the page form. */
    @Test
    public void pageAccountCreatesAPageFromThePagesTab() throws Exception {
        // For a page account the pages tab is position 1, not 3.
        page("shop@x.com", "bakery");
        HomeActivity home = open(HomeActivity.class, new Intent(mApp, HomeActivity.class));
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        click(home.findViewById(R.id.floating_btn));
        assertEquals(CreatePageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followPageFromSearch() throws Exception {
        String page = page("shop@x.com", "bakery");
        String ann = TestSupport.account("ann@x.com", "people", "ann", "lee");
        // The first result row for "bak" is the bakery page; its add_user label switches from
        // Follow to Following.
        TextView follow = searchPages("bak").getChildAt(0).findViewById(R.id.add_user);
        assertEquals("Follow", follow.getText().toString());
        click(follow);

        assertEquals("Following", follow.getText().toString());
        assertEquals("PageJoined", TestSupport.read("userfollowpages/" + ann + "/" + page + "/type"));
        Map<?, ?> members = (Map<?, ?>) TestSupport.read("PageMembers/" + page);
        assertEquals(ann, ((Map<?, ?>) members.values().iterator().next()).get("userId"));
        // The owner is told, and the follow is posted to the members' homes.
        Map<?, ?> queue = (Map<?, ?>) TestSupport.read("Notification/" + page + "/Notificationqueue");
        assertTrue(((Map<?, ?>) queue.values().iterator().next()).get("message").toString().contains("start following your page"));
        assertEquals(1L, TestSupport.read("Notification/" + page + "/unreadcount"));
        // Takes the first post id in ann's home feed and checks that it is type 7 and addressed to
        // the page.
        String post = (String) ((Map<?, ?>) TestSupport.read("usersHome/" + ann)).keySet().iterator().next();
        assertEquals(7L, TestSupport.read("NewsFeed/" + post + "/postType"));
        assertEquals(page, TestSupport.read("NewsFeed/" + post + "/postModel/reciverId"));
    }

    @Test
    public void joinRequestsReachThePageWhichAcceptsOrRejects() throws Exception {
        String page = page("shop@x.com", "bakery");
        String bob = TestSupport.account("bob@x.com", "people", "bob", "ray");
        String ann = TestSupport.account("ann@x.com", "people", "ann", "lee");
        // Accepted friendship in both directions lets Bob later see Ann's follow post in his feed.
        FirebaseDatabase.getInstance().getReference("Friends/" + ann + "/" + bob + "/mFRstatus").setValue("FriendReqAccept");
        FirebaseDatabase.getInstance().getReference("Friends/" + bob + "/" + ann + "/mFRstatus").setValue("FriendReqAccept");
        // Ann chatted with the page, so it is in her chats tab; she asks to join from there.
        click(searchPages("bak").getChildAt(0).findViewById(R.id.chat_user));
        click(homeTab(4, R.id.messages_list_recyle_view).getChildAt(0).findViewById(R.id.optionmenu));
        // Follow from a chat row's menu sends a join request, unlike the direct follow button in
        // search.
        popupItem(mScreen.getString(R.string.follow));

        NotificationActivity notes = answerRequest("shop@x.com", R.string.accept);
        assertEquals("PageJoined", TestSupport.read("userfollowpages/" + ann + "/" + page + "/type"));
        assertTrue(TestSupport.read("PageMembers/" + page).toString().contains("userId=" + ann + ", status=PageJoined"));
        // Accepting starts PostToUserHomeService. Robolectric only records started services, so
        // the test builds and runs it with flags 0 and start id 1.
        Intent fanOut = shadowOf(notes).getNextStartedService();
        Robolectric.buildService(PostToUserHomeService.class, fanOut).create().startCommand(0, 1);
        TestSupport.idle();

        // Ann's friend Bob sees the follow in his feed and asks to join from there; the page rejects.
        TestSupport.signIn("bob@x.com");
        // The follow post is expected as the last row of Bob's feed.
        RecyclerView feed = homeTab(0, R.id.home_recycleview);
        View post = feed.getChildAt(feed.getChildCount() - 1);
        click(post);
        // Bob's join request appears in the page's notification queue with him as sender.
        click(post.findViewById(R.id.add_user));
        assertTrue(TestSupport.read("Notification/" + page + "/Notificationqueue").toString().contains("senderId=" + bob));
        answerRequest("shop@x.com", R.string.reject);
        // Rejecting needs a confirmation dialog.
        confirm();
        // Once rejected, the request leaves the queue and Bob follows no page at all.
        assertFalse(TestSupport.read("Notification/" + page + "/Notificationqueue").toString().contains(bob));
        assertNull(TestSupport.read("userfollowpages/" + bob));
    }

    @Test
    public void joinRequestToACreatedPageReachesItsOwnerWhoAccepts() throws Exception {
        String cid = TestSupport.account("cid@x.com", "people", "cid", "ray");
        String ann = TestSupport.account("ann@x.com", "people", "ann", "lee");
        // Sign-up stores the device's push token ("" until one arrives); the page copies it.
        FirebaseDatabase.getInstance().getReference("userdetail/" + ann + "/fcmToken").setValue("");
        CreatePageActivity create = open(CreatePageActivity.class, new Intent(mApp, CreatePageActivity.class));
        ((EditText) create.findViewById(R.id.name_edt)).setText("greenhouse");
        ((EditText) create.findViewById(R.id.type_edt)).setText("plants");
        click(create.findViewById(R.id.createPage));
        // The created page's key comes from the started profile intent.
        String page = shadowOf(create).getNextStartedActivity().getStringExtra("uid");
        // Cid chatted with the page, so it is in his chats tab; he asks to join from there.
        TestSupport.signIn("cid@x.com");
        click(searchPages("green").getChildAt(0).findViewById(R.id.chat_user));
        click(homeTab(4, R.id.messages_list_recyle_view).getChildAt(0).findViewById(R.id.optionmenu));
        popupItem(mScreen.getString(R.string.follow));

        // ann created the page, so the request reaches her account's notifications and she accepts
        // it.
        answerRequest("ann@x.com", R.string.accept);
        assertEquals("PageJoined", TestSupport.read("userfollowpages/" + cid + "/" + page + "/type"));
        assertTrue(TestSupport.read("PageMembers/" + page).toString().contains("userId=" + cid + ", status=PageJoined"));
    }

    @Test
    public void chatWithPage() throws Exception {
        String page = page("shop@x.com", "bakery");
        String ann = TestSupport.account("ann@x.com", "people", "ann", "lee");
        click(searchPages("bak").getChildAt(0).findViewById(R.id.chat_user));
        FriendsMessagesActivity chat = open(FriendsMessagesActivity.class, shadowOf(mScreen).getNextStartedActivity());
        // The chat screen is started with type extra 3 and titled with the page's name.
        assertEquals(3, chat.getIntent().getIntExtra("type", 0));
        assertEquals("bakery", chat.getTitle().toString());
        ((EditText) chat.findViewById(R.id.messageInput)).setText("hello");
        click(chat.findViewById(R.id.messageSendButton));
        // The conversation key is taken from the chat screen's model, which is a PageJoinModel
        // here.
        String key = ((PageJoinModel) chat.getModel()).getConversationKey();
        assertEquals("hello", TestSupport.read("Private_Chat/" + key + "/lastmessage/lastMessage"));

        TestSupport.signIn("shop@x.com");
        // For a page account the chats list is on Home tab 2; Ann's message appears there under
        // her name.
        View row = homeTab(2, R.id.messages_list_recyle_view).getChildAt(0);
        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.senderName)).getText().toString());
        assertEquals("hello", ((TextView) row.findViewById(R.id.senderLastMessage)).getText().toString());
    }

    @Test
    public void myPagesOpenThePageAndUnfollow() throws Exception {
        page("shop@x.com", "bakery");
        String ann = TestSupport.account("ann@x.com", "people", "ann", "lee");
        // Ann follows the bakery and then creates the cafe, so her pages tab holds one followed
        // page and one owned page.
        click(searchPages("bak").getChildAt(0).findViewById(R.id.add_user));
        CreatePageActivity create = open(CreatePageActivity.class, new Intent(mApp, CreatePageActivity.class));
        ((EditText) create.findViewById(R.id.name_edt)).setText("cafe");
        ((EditText) create.findViewById(R.id.type_edt)).setText("drinks");
        click(create.findViewById(R.id.createPage));

        RecyclerView list = homeTab(3, R.id.messages_list_recyle_view);
        // Home is kept here because opening RoomActivity replaces mScreen.
        Activity home = mScreen;
        assertEquals(2, list.getChildCount());
        View bakery = null, cafe = null;
        // Row order is not fixed, so the two rows are found by name.
        for (int i = 0; i < 2; i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.senderName)).getText().toString();
            if (name.equals("Bakery")) {
                bakery = list.getChildAt(i);
            } else if (name.equals("Cafe")) {
                cafe = list.getChildAt(i);
            }
        }
        // A followed page opens its room, while an owned page opens its profile.
        click(bakery.findViewById(R.id.messagelistRootLayout));
        RoomActivity room = open(RoomActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("Bakery", room.getTitle().toString());
        click(cafe.findViewById(R.id.messagelistRootLayout));
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(bakery.findViewById(R.id.optionmenu));
        popupItem(home.getString(R.string.unfollow));
        confirm();
        // Each unfollow removes one row. After both, her userfollowpages entry is gone and the
        // list is empty.
        assertEquals(1, list.getChildCount());
        click(list.getChildAt(0).findViewById(R.id.optionmenu));
        popupItem(home.getString(R.string.unfollow));
        confirm();
        assertNull(TestSupport.read("userfollowpages/" + ann));
        assertEquals(0, list.getChildCount());
    }
}
