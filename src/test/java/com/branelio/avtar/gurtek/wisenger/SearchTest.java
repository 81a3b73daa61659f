/*
 * Drives the app's search screens under Robolectric against the Firebase database and checks what
 * they write and show. Each test builds accounts and device locations with the helpers below,
 * launches the home screen, walks through menus, pagers and settings screens, and then reads
 * database paths, preferences and view texts back. The helpers share one pattern: act on a view,
 * then run pending work with TestSupport.idle() so database callbacks and posted tasks land before
 * the next step. next() follows only the activity started last, so stale start intents are cleared
 * before each step that must find a new screen.
 */
package com.branelio.avtar.gurtek.wisenger;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.branelio.avtar.gurtek.wisenger.activities.CreateRoomActivity;
import com.branelio.avtar.gurtek.wisenger.activities.HomeActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SearchResultActivity;
import com.branelio.avtar.gurtek.wisenger.activities.BaseActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.OnlineSearchAdapter;
import com.branelio.avtar.gurtek.wisenger.activities.ProfesstionalSearchSettingsActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.BlockUserModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;
import com.branelio.avtar.gurtek.wisenger.adapters.searchresultadapter.SearchResultAdapter;
import com.branelio.avtar.gurtek.wisenger.adapters.searchresultadapter.SearchResultPageAdapter;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;
import com.branelio.avtar.gurtek.wisenger.pref.PrivacySettingsPref;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search by name, dating and professional search with their settings, privacy settings and location. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchTest {

    /**
     * Runs before every test, so each one starts from the state TestSupport.reset() leaves and
     * with both location permissions granted.
     */
    @Before
    public void setUp() {
        // Runs first, so the executor override and the permission grants below are applied to that
        // fresh state.
        TestSupport.reset();
        // AsyncTask work runs at once on the calling thread; onPostExecute still comes through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With both permissions granted up front, menu items that need location open their screen
        // at once. The permission test denies them again on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device (new to the app) is at lat, lng. */
    private static void device(double lat, double lng) {
        // Gives the device a fresh state before the location is set, so each call to device()
        // stands for a new phone.
        TestSupport.freshDevice();
        // Drops start intents queued by earlier screens, so the next getNextStartedActivity() call
        // only sees what the following step starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // This is the last known GPS fix, which the home screen is expected to read on launch;
        // simulated updates are tested separately.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * A person with that gender and birthday who starts the app on a device at lat, lng, opens the search
     * and activates its page (0 dating, 2 professional). Returns the search screen; the app has started its
     * settings screen.
     */
    private static Activity member(String email, String first, String gender, String birthday,
                                   double lat, double lng, int page) {
        // The returned uid keys the database paths below, and gender and birthday are added to
        // that user's detail node.
        String uid = TestSupport.account(email, "people", first, "x");
        Map<String, Object> detail = new HashMap<>();
        detail.put("gender", gender);
        detail.put("birthday", birthday);
        // The details are written before launch, so the search and settings screens see them when
        // they first load the profile.
        FirebaseDatabase.getInstance().getReference("userdetail/" + uid).updateChildren(detail);
        device(lat, lng);
        // member() builds a new device after the account exists, so each member is a separate
        // launch of the app with its own location.
        Activity search = open(StartApp.launch(), R.id.action_search);
        ((ViewPager) search.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Activating a page makes the app start its settings screen, so callers take it with
        // next(search) or leave it unused.
        click(page(root(search), page).getView(), R.id.activate_btn);
        return search;
    }

    /** The activity the screen started last, started. */
    private static Activity next(Activity from) {
        // Takes only the last started intent. If the screen started nothing, the value passed on
        // is null.
        return StartApp.follow(shadowOf(from).getNextStartedActivity());
    }

    private static View root(Activity activity) {
        // The decor view holds the whole window, so findViewById through it also finds views
        // inside fragments and dialogs shown in that window.
        return activity.getWindow().getDecorView();
    }

    private static void click(View root, int id) {
        // Each click is followed by idle(), so clicks that write to the database or start screens
        // are complete before the caller asserts.
        root.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** Clicks the add button under root and enters the text in the dialog it shows. */
    private static void addEntry(View root, int addButtonId, String text) {
        // The add button shows a dialog; getLatestDialog() must be read right after the click, or
        // an older dialog could be returned.
        click(root, addButtonId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dataEdt)).setText(text);
        // The add button is clicked whatever the text, so an empty string also reaches the app's
        // own check.
        dialog.findViewById(R.id.addBtn).performClick();
        TestSupport.idle();
    }

    /** A birthday that makes the given age this year. */
    private static String born(int age) {
        // The birthday is the first of January, so by any day of the year it has passed and the
        // age is exactly the current year minus the birth year. For example, age 26 gives a birth
        // year 26 lower than the current one.
        return "01/01/" + (Calendar.getInstance().get(Calendar.YEAR) - age);
    }

    private static Activity open(Activity from, int menuId) {
        // The menu click goes through the shadow, so the item handler runs as if the user picked
        // it; the new screen is then followed.
        shadowOf(from).clickMenuItem(menuId);
        return next(from);
    }

    /** The fragment at index of the first pager under root. */
    private static Fragment page(View root, int index) {
        // Only the first pager found under root is used. Nested pagers in settings screens are
        // reached by passing the page's own view as root.
        ViewPager pager = root.findViewById(R.id.viewpager);
        // The caller reads getView() on the fragment returned here, so this expects getItem to
        // give the instance the pager shows.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** The texts of the views with the id under root, in order. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Adds the root's own text before its children's, so the list is in depth-first layout
        // order, the order the rows appear on screen.
        if (root.getId() == id && root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        // Non-group views end the recursion, because the loop condition fails when root is not a
        // ViewGroup.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        // An empty list means no TextView under root has that id.
        return out;
    }

    @Test
    public void homeStoresDeviceLocation() {
        // account() returns the uid that keys the user's nearby entry below.
        String uid = TestSupport.account("ann@x.com", "people", "ann", "lee");
        device(30.70, 76.70);
        Activity home = StartApp.launch();
        assertEquals(HomeActivity.class, home.getClass());
        // The nearby entry stores latitude and longitude as a two-element list under "l", in that
        // order.
        assertEquals(Arrays.asList(30.7, 76.7), TestSupport.read("nearby/people/" + uid + "/l"));
        Location last = FcmPref.getInstance(home).getLastLocation();
        assertEquals(30.70, last.getLatitude(), 1e-9);
        assertEquals(76.70, last.getLongitude(), 1e-9);
    }

    @Test
    public void laterDeviceFixMovesNearbyEntryAndLastLocation() {
        // Same setup as the home test; the move is what is checked here.
        String uid = TestSupport.account("ann@x.com", "people", "ann", "lee");
        device(30.70, 76.70);
        Activity home = StartApp.launch();
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(30.80);
        moved.setLongitude(76.90);
        // simulateLocation hands the fix to the location listeners registered by the home screen;
        // idle() then lets the database write finish.
        shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(moved);
        TestSupport.idle();
        // The first fix is replaced in the database, not added to, as the single "l" value shows
        // the new coordinates.
        assertEquals(Arrays.asList(30.8, 76.9), TestSupport.read("nearby/people/" + uid + "/l"));
        assertEquals(30.80, FcmPref.getInstance(home).getLastLocation().getLatitude(), 1e-9);
    }

    @Test
    public void searchByFirstWordListsOthersButBlocked() {
        // Matching names cover a person, a page and a blocked person; one name does not match and
        // one is the searcher.
        TestSupport.account("anna@x.com", "people", "anna", "smith");
        TestSupport.account("andes@x.com", "page", "andes", "shop");
        String angela = TestSupport.account("angela@x.com", "people", "angela", "bell");
        TestSupport.account("bob@x.com", "people", "bob", "stone");
        String me = TestSupport.account("ann@x.com", "people", "ann", "lee");
        // The block record sits under the searcher's own Friends node, keyed by the blocked user's
        // uid.
        FirebaseDatabase.getInstance().getReference("Friends/" + me + "/" + angela + "/blockusermodel")
                .setValue(new BlockUserModel(true, me));
        Activity search = open(StartApp.launch(), R.id.action_search);
        ((EditText) search.findViewById(R.id.search_edt)).setText("AN smith");
        // Cleared so the intent read below is the one the search button starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        search.findViewById(R.id.search_image).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals("AN", intent.getStringExtra(ListHoldKey.SEARCH_QUERY));
        Activity result = StartApp.follow(intent);
        View root = root(result);
        // Page 0 lists people and page 1 lists pages. The searcher, the blocked account and the
        // name without the prefix are all left out.
        assertEquals(Arrays.asList("Anna Smith"), texts(page(root, 0).getView(), R.id.name));
        assertEquals(Arrays.asList("Andes"), texts(page(root, 1).getView(), R.id.name));
        ((EditText) result.findViewById(R.id.search_edt)).setText("zed");
        TestSupport.idle();
        // With no rows anywhere in the window, the people page shows its empty text instead.
        assertEquals(0, texts(root, R.id.name).size());
        assertTrue(page(root, 0).getView().findViewById(R.id.empty_text).isShown());
    }

    /** A box of spaces searches for the empty query; results opened without a query list everyone. */
    @Test
    public void searchOfSpacesOrWithoutQueryListsEveryone() {
        TestSupport.account("anna@x.com", "people", "anna", "smith");
        TestSupport.account("ann@x.com", "people", "ann", "lee");
        Activity search = open(StartApp.launch(), R.id.action_search);
        ((EditText) search.findViewById(R.id.search_edt)).setText("   ");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        search.findViewById(R.id.search_image).performClick();
        // The spaces are trimmed away, so the query sent is the empty string rather than three
        // spaces.
        assertEquals("", shadowOf(search).getNextStartedActivity().getStringExtra(ListHoldKey.SEARCH_QUERY));

        // An intent with no SEARCH_QUERY extra at all must behave like an empty query. Only the
        // other account is listed, since the searcher is never shown.
        Activity result = StartApp.follow(new Intent(search, SearchResultActivity.class));
        assertEquals(Arrays.asList("Anna Smith"), texts(page(root(result), 0).getView(), R.id.name));
    }

    /** Location asked for by a menu item: a denial asks no more, a grant opens that item's screen. */
    @Test
    public void locationGrantOpensTheScreenOfTheItemThatAsked() {
        TestSupport.account("ann@x.com", "people", "ann", "lee");
        Activity home = StartApp.launch();
        // Denied after launch, so the home screen itself started with location and only the menu
        // item has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both permissions are reported in one result, as in the request the screen makes.
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(home).clickMenuItem(R.id.action_search);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Cleared so a screen started by the answer would show up below.
        shadowOf(home).clearNextStartedActivities();
        home.onRequestPermissionsResult(asked.requestCode, location,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // assertSame shows that no new request object was made after the denial, so the screen
        // does not ask again.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A new screen: the system keeps one request per screen open until it answers.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.createRoom);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // The request code from the first screen is reused here, so the screen must pick its
        // target from the item clicked last, not from the code.
        home.onRequestPermissionsResult(asked.requestCode, location,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(CreateRoomActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A page row bound to another page takes Follow and Chat from that page's follow record only. */
    @Test
    public void pageRowBoundAgainFollowsOnlyItsNewPage() {
        // Two page accounts; only the first is followed by the searcher.
        String andes = TestSupport.account("andes@x.com", "page", "andes", "shop");
        String anvil = TestSupport.account("anvil@x.com", "page", "anvil", "works");
        String me = TestSupport.account("ann@x.com", "people", "ann", "lee");
        DatabaseReference follow = FirebaseDatabase.getInstance().getReference("userfollowpages/" + me + "/" + andes);
        // A follow record for the first page only; the second page has none.
        follow.setValue(new PageJoinModel(andes, "andes", "k1", "1", "FOLLOW"));
        ArrayList<UserDetail> pages = new ArrayList<>();
        for (String uid : new String[]{andes, anvil}) {
            UserDetail page = new UserDetail();
            page.setUid(uid);
            page.setFirstname("page");
            pages.add(page);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The adapter is built outside any search screen, on a bare FragmentActivity, with null as
        // its third argument.
        SearchResultPageAdapter adapter = new SearchResultPageAdapter(activity, pages, null);
        // One holder is bound twice below, as a RecyclerView does when it reuses a row.
        SearchResultPageAdapter.PageViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        TextView add = row.itemView.findViewById(R.id.add_user), chat = row.itemView.findViewById(R.id.chat_user);
        adapter.onBindViewHolder(row, 0);
        TestSupport.idle();
        // Bound to the followed page, the button is turned off.
        assertFalse(add.isEnabled());

        // Bound again to the unfollowed page, the same views must drop the earlier page's state.
        adapter.onBindViewHolder(row, 1);
        TestSupport.idle();
        assertTrue(add.isEnabled() && chat.isEnabled());
        // Changing the first page's follow record after the rebind must not touch this row. A
        // listener left from the first bind would disable it again.
        follow.setValue(new PageJoinModel(andes, "andes", "k1", "2", "FOLLOW"));
        TestSupport.idle();
        assertEquals("Follow", add.getText().toString());
        assertTrue(add.isEnabled());
    }

    /** A people row bound after an accepted friend's row offers Add friend again. */
    @Test
    public void peopleRowBoundAfterAFriendOffersAddAgain() {
        String bob = TestSupport.account("bob@x.com", "people", "bob", "stone");
        String cy = TestSupport.account("cy@x.com", "people", "cy", "fox");
        String me = TestSupport.account("ann@x.com", "people", "ann", "lee");
        // Only the sender id is set; that is enough for the friend record the row looks up.
        UserModel friend = new UserModel();
        friend.setSenderId(bob);
        // An accepted friend record under the searcher's node, keyed by the first person's uid.
        FirebaseDatabase.getInstance().getReference("Friends/" + me + "/" + bob)
                .setValue(new FriendAddingModel(friend, "FriendReqAccept", "c1", "people", 1));
        ArrayList<UserDetail> people = new ArrayList<>();
        for (String uid : new String[]{bob, cy}) {
            UserDetail user = new UserDetail();
            user.setUid(uid);
            user.setFirstname("someone");
            user.setLastname("else");
            people.add(user);
        }
        // A real home screen is used because the people adapter takes its image loader.
        HomeActivity home = (HomeActivity) StartApp.launch();
        SearchResultAdapter adapter = new SearchResultAdapter(home, people, home.getImageLoader());
        SearchResultAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        TextView add = row.itemView.findViewById(R.id.add_user);
        adapter.onBindViewHolder(row, 0);
        TestSupport.idle();
        // The accepted friend's row offers no add action.
        assertFalse(add.isEnabled());
        // Rebinding to the second person, who has no friend record, must restore the label and
        // enable the button.
        adapter.onBindViewHolder(row, 1);
        TestSupport.idle();
        assertEquals("Add friend", add.getText().toString());
        assertTrue(add.isEnabled());
    }

    @Test
    public void datingListsNearbyActivePeopleByDistance() {
        // About 0.009 degrees north, roughly 1 km away, aged 26.
        member("bea@x.com", "bea", "Female", born(26), 30.709, 76.70, 0);
        // About 0.0115 degrees east; at this latitude that is roughly 1.1 km.
        member("cal@x.com", "cal", "Male", born(31), 30.70, 76.7115, 0);
        // About 0.018 degrees north, roughly 2 km, and aged 66, still inside the default 18 to 100
        // range.
        member("dan@x.com", "dan", "Male", born(66), 30.718, 76.70, 0);
        // About 1.3 degrees north, well over 100 km away, so outside the default radius.
        member("eve@x.com", "eve", "Female", "01/01/1990", 32.00, 76.70, 0);
        // This member activates, then deactivates from the settings screen's first page, so
        // despite being the nearest, about 100 m east, they must not be listed.
        click(page(root(next(member("fay@x.com", "fay", "Female", "01/01/1990", 30.70, 76.701, 0))), 0)
                .getView(), R.id.detactivateButton);

        // The searcher is made last, on a fresh device at the centre point, so distances are
        // measured from here.
        String me = TestSupport.account("ann@x.com", "people", "ann", "lee");
        device(30.70, 76.70);
        Activity search = open(StartApp.launch(), R.id.action_search);
        View date = page(root(search), 0).getView();
        // Before activation the page shows its invite text instead of results.
        assertTrue(texts(date, R.id.activate_text).contains("Meet new people near you."));
        click(date, R.id.activate_btn);
        Map<?, ?> people = (Map<?, ?>) TestSupport.read("Dating/" + me + "/people");
        // Activation writes the defaults: all ages from 18 to 100, everyone, and a 100 km radius
        // stored as a long.
        assertEquals("18-100", people.get("ageRange"));
        assertEquals("everyone", people.get("gender"));
        assertEquals(100L, people.get("distance"));
        assertEquals(true, TestSupport.read("PrivacySettings/" + me + "/datingactivate"));
        // The app opens the settings, which take the saved range into the filter; the user comes back.
        next(search).finish();
        ((ViewPager) date.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Switching to the distance tab loads results only after pending callbacks run.
        TestSupport.idle();
        View distance = page(date, 1).getView();
        // Ordered nearest first. The far member and the deactivated one are absent.
        assertEquals(Arrays.asList("Bea X", "Cal X", "Dan X"), texts(distance, R.id.name));
        // Under 1 km the distance is in metres with two decimals; from 1 km on it is in kilometres
        // with one decimal.
        assertEquals(Arrays.asList("997.78 Meter away ", "1.1 Kilometer away ", "2.0 Kilometer away "),
                texts(distance, R.id.distance));
        // The age is worked out from the birthday made by born(26).
        assertEquals("Age 26", texts(distance, R.id.user_age).get(0));
        ((ViewPager) date.findViewById(R.id.viewpager)).setCurrentItem(0);
        TestSupport.idle();
        // The first tab shows the same three people.
        assertEquals(3, texts(page(date, 0).getView(), R.id.name).size());
    }

    /**
     * A recycled result row shows its own age and chat button, a recycled page row its own join
     * button, also when the earlier page's follow changes; a result without a user binds without crashing.
     */
    @Test
    public void recycledResultRowsShowTheirOwnAgeChatAndJoin() {
        // The first member's uid is read while they are still the signed-in user, before the next
        // account replaces them.
        member("bea@x.com", "bea", "Female", born(26), 30.709, 76.70, 0);
        String bea = FirebaseAuth.getInstance().getCurrentUser().getUid();
        member("cal@x.com", "cal", "Male", born(31), 30.70, 76.7115, 0);
        String me = TestSupport.account("ann@x.com", "people", "ann", "lee");
        // Only the status field of a friend record is written for the first member, the nearer
        // one.
        FirebaseDatabase.getInstance().getReference("Friends/" + me + "/" + bea + "/mFRstatus").setValue("FriendReqAccept");
        device(30.70, 76.70);
        Activity search = open(StartApp.launch(), R.id.action_search);
        View date = page(root(search), 0).getView();
        // Activated with the defaults, so both members are within range.
        click(date, R.id.activate_btn);
        // The settings screen is closed without saving, so the default filter stays.
        next(search).finish();
        ((ViewPager) date.findViewById(R.id.viewpager)).setCurrentItem(1);
        TestSupport.idle();
        RecyclerView list = page(date, 1).getView().findViewById(R.id.recycle_view);
        OnlineSearchAdapter adapter = (OnlineSearchAdapter) list.getAdapter();
        // A holder made outside the list is bound twice, standing in for a reused row.
        OnlineSearchAdapter.OnlineViewHolder recycled = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(recycled, 0);
        TestSupport.idle();
        // Row 0 is the nearer member with the accepted status; its chat button is hidden.
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.chat_user).getVisibility());
        adapter.bindViewHolder(recycled, 1);
        TestSupport.idle();
        // Rebound to row 1, the age and chat button must come from the second member, not stay
        // from row 0.
        assertEquals("Age 31", ((TextView) recycled.itemView.findViewById(R.id.user_age)).getText().toString());
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.chat_user).getVisibility());
        // A model with no user set; binding it must not crash.
        adapter.changeData(new ArrayList<>(Arrays.asList(new SearchSettingsModel())));
        adapter.bindViewHolder(recycled, 0);

        ArrayList<SearchSettingsModel> pages = new ArrayList<>();
        // Two page rows; only "joined" gets a follow record below.
        for (String page : new String[]{"joined", "other"}) {
            UserModel user = new UserModel();
            user.setSenderId(page);
            user.setUserType("page");
            pages.add(new SearchSettingsModel());
            pages.get(pages.size() - 1).setUser(user);
        }
        FirebaseDatabase.getInstance().getReference("userfollowpages/" + me + "/joined")
                .setValue(new PageJoinModel("joined", "Joined", "k1", "1", "PageJoined"));
        // A new adapter of type "page" bound through the same list, so rows go through the page
        // branch.
        adapter = new OnlineSearchAdapter(search, pages, "page", ((BaseActivity) search).getImageLoader());
        recycled = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(recycled, 0);
        TestSupport.idle();
        // The followed page's join button is turned off.
        assertFalse(recycled.itemView.findViewById(R.id.add_user).isEnabled());
        adapter.bindViewHolder(recycled, 1);
        TestSupport.idle();
        // The second page's row shows an enabled button after reuse.
        assertTrue(recycled.itemView.findViewById(R.id.add_user).isEnabled());
        // A later change to the first page's record must not switch the reused row back.
        FirebaseDatabase.getInstance().getReference("userfollowpages/" + me + "/joined")
                .setValue(new PageJoinModel("joined", "Joined", "k2", "2", "PageJoined"));
        TestSupport.idle();
        assertTrue(recycled.itemView.findViewById(R.id.add_user).isEnabled());
    }

    @Test
    public void datingSettingsClampSaveFilterAndDeactivate() {
        member("bea@x.com", "bea", "Female", born(26), 30.709, 76.70, 0);
        member("cal@x.com", "cal", "Male", born(31), 30.70, 76.7115, 0);
        member("dan@x.com", "dan", "Male", born(66), 30.718, 76.70, 0);
        Activity search = member("ann@x.com", "ann", "Female", born(36), 30.70, 76.70, 0);
        String me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A range wider than the slider allows is written before the settings screen loads it.
        FirebaseDatabase.getInstance().getReference("Dating/" + me + "/people/ageRange").setValue("16-120");
        TestSupport.idle();
        Activity settings = next(search);
        View people = page(root(settings), 1).getView();
        // The loaded range is clamped to the slider's 18 to 100 bounds, both in the text and in
        // the stored preference.
        assertEquals("18 - 100 Yrs", ((TextView) people.findViewById(R.id.ageTxt)).getText().toString());
        assertEquals(100, PrivacySettingsPref.getInstance(settings).getPeopleMaxAge());

        // Profile tab: a language and the religion, saved with the user's own age and gender.
        View profile = page(root(settings), 0).getView();
        // The language is saved in a list inside peopleProfile; the religion is saved beside it.
        addEntry(profile, R.id.addLanguageBtn, "Punjabi");
        ((EditText) profile.findViewById(R.id.religionEdt)).setText("Sikh");
        click(root(settings), R.id.toolbarSaveTxt);
        Map<?, ?> saved = (Map<?, ?>) TestSupport.read("Dating/" + me + "/profile");
        assertEquals(Arrays.asList("Punjabi"), ((Map<?, ?>) saved.get("peopleProfile")).get("Language"));
        assertEquals("Sikh", saved.get("religion"));
        // Gender and age are copied from the user's own details; 36 comes from born(36) and is
        // stored as a long.
        assertEquals("Female", saved.get("gender"));
        assertEquals(36L, saved.get("age"));

        // People tab: men of 18 to 35 within 50 km.
        View date = page(root(search), 0).getView();
        ((TabLayout) date.findViewById(R.id.tablayout)).getTabAt(2).select();
        // Selecting the third tab of the dating page opens the settings again.
        settings = next(search);
        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(1);
        people = page(root(settings), 1).getView();
        ((RangeBar) people.findViewById(R.id.ageSeekbar)).setRangePinsByValue(18, 35);
        click(people, R.id.maleTxt);
        ((SeekBar) people.findViewById(R.id.distanceSeekbar)).setProgress(50);
        click(root(settings), R.id.toolbarSaveTxt);
        saved = (Map<?, ?>) TestSupport.read("Dating/" + me + "/people");
        assertEquals("18-35", saved.get("ageRange"));
        assertEquals("Male", saved.get("gender"));
        assertEquals(50L, saved.get("distance"));
        // Saving also closes the settings screen.
        assertTrue(settings.isFinishing());
        ((ViewPager) date.findViewById(R.id.viewpager)).setCurrentItem(0);
        TestSupport.idle();
        // Only the 31-year-old man, about 1.1 km away, passes: the woman fails the gender filter
        // and the 66-year-old the age one.
        assertEquals(Arrays.asList("Cal X"), texts(page(date, 0).getView(), R.id.name));

        ((TabLayout) date.findViewById(R.id.tablayout)).getTabAt(2).select();
        // The settings' first page holds the deactivate button.
        click(page(root(next(search)), 0).getView(), R.id.detactivateButton);
        // Deactivation clears the flag in three places: the dating node, the privacy node and the
        // local preference.
        assertEquals(false, TestSupport.read("Dating/" + me + "/active"));
        assertEquals(false, TestSupport.read("PrivacySettings/" + me + "/datingactivate"));
        assertFalse(PrivacySettingsPref.getInstance(search).isDatingActivate());
    }

    /** A refresh searches again with the saved radius: someone now out of range leaves the list. */
    @Test
    public void datingRefreshDropsPeopleOutsideTheSavedRadius() {
        member("bea@x.com", "bea", "Female", born(26), 30.709, 76.70, 0);
        // 0.05 degrees east, roughly 4.8 km away at this latitude.
        member("cal@x.com", "cal", "Male", born(31), 30.70, 76.75, 0);
        Activity search = member("ann@x.com", "ann", "Female", born(36), 30.70, 76.70, 0);
        Activity settings = next(search);
        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(1);
        ((SeekBar) page(root(settings), 1).getView().findViewById(R.id.distanceSeekbar)).setProgress(3);
        click(root(settings), R.id.toolbarSaveTxt);
        View date = page(root(search), 0).getView();
        ((ViewPager) date.findViewById(R.id.viewpager)).setCurrentItem(1);
        TestSupport.idle();
        // Before a refresh the list still holds both, so saving alone does not search again.
        assertEquals(Arrays.asList("Bea X", "Cal X"), texts(page(date, 1).getView(), R.id.name));
        click(root(search), R.id.refresh_icon);
        // The refresh searches with the saved 3 km radius, so only the member about 1 km away
        // remains.
        assertEquals(Arrays.asList("Bea X"), texts(page(date, 1).getView(), R.id.name));
    }

    /** Saving the dating settings again keeps the zodiac signs saved before, on both tabs. */
    @Test
    public void datingSettingsSavedAgainKeepTheZodiac() {
        Activity search = member("ann@x.com", "ann", "Female", born(36), 30.70, 76.70, 0);
        String me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The key is spelled "zodaic" as in the stored data; one value is set on each side of the
        // settings.
        FirebaseDatabase.getInstance().getReference("Dating/" + me + "/profile/zodaic").setValue("Leo");
        FirebaseDatabase.getInstance().getReference("Dating/" + me + "/people/zodaic").setValue("Virgo");
        TestSupport.idle();
        // Saved once from the first tab before any edits.
        click(root(next(search)), R.id.toolbarSaveTxt);
        View date = page(root(search), 0).getView();
        ((TabLayout) date.findViewById(R.id.tablayout)).getTabAt(2).select();
        Activity settings = next(search);
        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(1);
        TestSupport.idle();
        // Saved again from the second tab; neither save may clear the zodiac values.
        click(root(settings), R.id.toolbarSaveTxt);
        assertEquals("Leo", TestSupport.read("Dating/" + me + "/profile/zodaic"));
        assertEquals("Virgo", TestSupport.read("Dating/" + me + "/people/zodaic"));
    }

    /** Professional settings closed before the saved settings or the deactivation come back. */
    @Test
    public void professionalSettingsLeftBeforeTheServerAnswers() {
        // After this the signed-in user is the one just made, with the professional search active.
        skilled("bob@x.com", "bob", "Java", 30.70, 76.70);
        String me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("Professional/" + me + "/people/profPeople/Skills/0").setValue("Java");
        TestSupport.idle();
        // A settings screen is destroyed while its load of the saved settings may still be
        // pending; the idle() after it must not crash.
        Robolectric.buildActivity(ProfesstionalSearchSettingsActivity.class).setup().pause().stop().destroy();
        TestSupport.idle();
        ActivityController<ProfesstionalSearchSettingsActivity> settings =
                Robolectric.buildActivity(ProfesstionalSearchSettingsActivity.class).setup();
        TestSupport.idle();
        // The deactivation is sent and the screen is destroyed before its answer is handled.
        settings.get().findViewById(R.id.deactivateBtn).performClick();
        settings.destroy();
        TestSupport.idle();
        // The write still reaches the database after the screen has gone.
        assertEquals(false, TestSupport.read("Professional/" + me + "/active"));
    }

    /** A person at lat, lng who activates the professional search and saves the skill in the profile. */
    private static void skilled(String email, String first, String skill, double lat, double lng) {
        // Page 2 is the professional search for a people account; activating it opens its
        // settings.
        Activity settings = next(member(email, first, "Male", "01/01/1990", lat, lng, 2));
        // The skill goes into the settings' profile page, the first one, and is saved at once.
        addEntry(page(root(settings), 0).getView(), R.id.addSkillBtn, skill);
        click(root(settings), R.id.toolbarSaveTxt);
    }

    @Test
    public void professionalSearchUsesRadiusThenSavedSkills() {
        // About 10 km north with a skill that does not match.
        skilled("hal@x.com", "hal", "Cooking", 30.79, 76.70);
        // About 30 km north.
        skilled("gus@x.com", "gus", "Java", 30.97, 76.70);
        // About 50 km north; the lowercase skill should still match "Java".
        skilled("ivy@x.com", "ivy", "java", 31.15, 76.70);
        String me = TestSupport.account("acme@x.com", "page", "acme", "shop");
        // The page account has no birthday, so the search must work without an age.
        FirebaseDatabase.getInstance().getReference("userdetail/" + me + "/birthday").removeValue();
        device(30.70, 76.70);
        Activity search = open(StartApp.launch(), R.id.action_search);
        // For this page account the professional search is the pager's first page, index 0.
        View prof = page(root(search), 0).getView();
        click(prof, R.id.activate_btn);
        assertEquals(true, TestSupport.read("Professional/" + me + "/active"));
        assertEquals(true, TestSupport.read("PrivacySettings/" + me + "/pActivate"));
        // Nothing saved yet: everyone within 40 km, nearest first.
        assertEquals(Arrays.asList("Hal X", "Gus X"), texts(page(prof, 0).getView(), R.id.name));

        Activity settings = next(search);
        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(1);
        View people = page(root(settings), 1).getView();
        // Nothing saved yet: the age range is the default one.
        assertEquals(Arrays.asList("18 - 35 Yrs"), texts(people, R.id.ageTxt));
        // The wanted skill goes in the people page of the settings, with a 60 km radius.
        addEntry(people, R.id.addSkillBtn, "Java");
        ((SeekBar) people.findViewById(R.id.distanceSeekbar)).setProgress(60);
        click(root(settings), R.id.toolbarSaveTxt);
        click(root(search), R.id.refresh_icon);
        // The cooking member is now filtered out by skill and the one 50 km away comes in by
        // radius, nearest first.
        assertEquals(Arrays.asList("Gus X", "Ivy X"), texts(page(prof, 0).getView(), R.id.name));
    }

    /** A refresh with a smaller saved radius leaves out the professionals now out of range. */
    @Test
    public void professionalRefreshDropsPeopleOutsideTheSavedRadius() {
        skilled("hal@x.com", "hal", "Cooking", 30.79, 76.70);
        skilled("gus@x.com", "gus", "Java", 30.97, 76.70);
        // The uid is not needed; the search runs for the signed-in page account.
        TestSupport.account("acme@x.com", "page", "acme", "shop");
        device(30.70, 76.70);
        Activity search = open(StartApp.launch(), R.id.action_search);
        View prof = page(root(search), 0).getView();
        click(prof, R.id.activate_btn);
        assertEquals(Arrays.asList("Hal X", "Gus X"), texts(page(prof, 0).getView(), R.id.name));
        Activity settings = next(search);
        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(1);
        ((SeekBar) page(root(settings), 1).getView().findViewById(R.id.distanceSeekbar)).setProgress(20);
        click(root(settings), R.id.toolbarSaveTxt);
        click(root(search), R.id.refresh_icon);
        // As in the dating refresh, only the refresh applies the new radius.
        assertEquals(Arrays.asList("Hal X"), texts(page(prof, 0).getView(), R.id.name));
    }

    @Test
    public void professionalSettingsRefuseEmptyAndRepeatedThenDeactivate() {
        Activity search = member("ann@x.com", "ann", "Female", "01/01/1990", 30.70, 76.70, 2);
        String me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Activity settings = next(search);
        View profile = page(root(settings), 0).getView();
        // An empty entry shows a toast and leaves the dialog open.
        addEntry(profile, R.id.addSkillBtn, "");
        assertEquals("Please fill the field.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        addEntry(profile, R.id.addSkillBtn, "Java");
        // The same skill a second time is refused with a toast, so only one copy is saved.
        addEntry(profile, R.id.addSkillBtn, "Java");
        assertEquals("already exists.", ShadowToast.getTextOfLatestToast());
        addEntry(profile, R.id.addLanguageBtn, "English");
        click(root(settings), R.id.toolbarSaveTxt);
        Map<?, ?> saved = (Map<?, ?>) TestSupport.read("Professional/" + me + "/profile/profProfile");
        // Skills and languages are saved as separate lists under profProfile.
        assertEquals(Arrays.asList("Java"), saved.get("Skills"));
        assertEquals(Arrays.asList("English"), saved.get("Language"));

        View prof = page(root(search), 2).getView();
        ((TabLayout) prof.findViewById(R.id.tablayout)).getTabAt(2).select();
        settings = next(search);
        profile = page(root(settings), 0).getView();
        // The saved skill is loaded back into the skill container.
        assertEquals(Arrays.asList("Java"), texts(profile.findViewById(R.id.skillContainerView), R.id.moreText));
        click(profile, R.id.deactivateBtn);
        // Deactivation clears the flag in the professional node, the privacy node and the local
        // preference.
        assertEquals(false, TestSupport.read("Professional/" + me + "/active"));
        assertEquals(false, TestSupport.read("PrivacySettings/" + me + "/pActivate"));
        assertFalse(PrivacySettingsPref.getInstance(search).isProfessinalActivate());
    }

    @Test
    public void privacySwitchesAreSavedAndReadBack() {
        String me = TestSupport.account("ann@x.com", "people", "ann", "lee");
        device(30.70, 76.70);
        Activity home = StartApp.launch();
        Activity privacy = open(home, R.id.action_privacy_settings);
        // Switching the two searches on here activates them just as their own activate buttons do.
        click(root(privacy), R.id.dating_swtich);
        click(root(privacy), R.id.professtional_swtich);
        ((Spinner) privacy.findViewById(R.id.photo_spinner)).setSelection(0);
        TestSupport.idle();
        assertEquals(true, TestSupport.read("Dating/" + me + "/active"));
        assertEquals(true, TestSupport.read("Professional/" + me + "/active"));
        Map<?, ?> flags = (Map<?, ?>) TestSupport.read("PrivacySettings/" + me);
        assertEquals(true, flags.get("datingactivate"));
        assertEquals(true, flags.get("pActivate"));
        // Chat was not touched and is saved as false.
        assertEquals(true, flags.get("publicphotos"));
        assertEquals(false, flags.get("publicchat"));
        PrivacySettingsPref pref = PrivacySettingsPref.getInstance(home);
        assertTrue(pref.isDatingActivate() && pref.isProfessinalActivate() && pref.isPhotosActivate());
        // The same values are stored in the local preference.
        assertFalse(pref.isProfileCActivte());
        // Opening the screen again reads the saved switches and spinner back.
        privacy = open(home, R.id.action_privacy_settings);
        assertTrue(((CompoundButton) privacy.findViewById(R.id.dating_swtich)).isChecked());
        assertEquals(0, ((Spinner) privacy.findViewById(R.id.photo_spinner)).getSelectedItemPosition());

        // A page account then opens the same screen.
        TestSupport.account("acme@x.com", "page", "acme", "shop");
        device(30.70, 76.70);
        privacy = open(StartApp.launch(), R.id.action_privacy_settings);
        // For page accounts the dating section is hidden.
        assertEquals(View.GONE, privacy.findViewById(R.id.dating_view).getVisibility());
    }
}
