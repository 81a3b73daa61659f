/*
 * These Robolectric tests cover the profile screens: one's own profile, a page's profile opened by
 * its owner, editing details, deleting a photo, friends' photos under privacy, and the wall chat.
 * Data is seeded straight into the database through mRoot, in the shape the app's own flows leave
 * it. Screens are then reached as a user would reach them: home signs in and starts a Home, a menu
 * item or row click starts the next screen, and fromHome stops Home before following that intent.
 * mHome holds the current Home so that each new home call stops the previous one first.
 */
package com.branelio.avtar.gurtek.wisenger;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.activities.BaseActivity;
import com.branelio.avtar.gurtek.wisenger.activities.EditSelfUserInfoActivity;
import com.branelio.avtar.gurtek.wisenger.activities.FriendsMessagesActivity;
import com.branelio.avtar.gurtek.wisenger.activities.HomeActivity;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FileModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.fragments.homechatfrg.FriendListFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.homechatfrg.PageListFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.profile.ProfilePhotoFragment;
import com.branelio.avtar.gurtek.wisenger.models.FeedItem;
import com.branelio.avtar.gurtek.wisenger.services.PostUnreadCountProfile;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile: view one's own profile and a friend's photos, edit own details, delete a photo, the wall chat. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The Home currently shown; null until the first home call.
     */
    private ActivityController<HomeActivity> mHome;
    /**
     * Root reference, taken after the reset so that each test writes into fresh data.
     */
    private DatabaseReference mRoot;

    @Before
    public void setUp() {
        TestSupport.reset();
        mRoot = FirebaseDatabase.getInstance().getReference();
        // The feed sorts in an AsyncTask: run it at once, so that an idle shows its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A photo post as UploadActivity leaves it in NewsFeed, usersHome and userImages. */
    private void photo(String uid, String id) {
        UserModel user = new UserModel();
        user.setSenderId(uid);
        // The post id is the NewsFeed key and is also passed into the FeedItem; the picture is
        // file:/p.jpg.
        mRoot.child("NewsFeed/" + id).setValue(new FeedItem(FeedItem.PROFILE_PIC_UPDATED_POST, "1", id, user, new FileModel("img", "file:/p.jpg", "p.jpg", "1")));
        // The same id is indexed in usersHome and userImages, the three places ownerDeletesPhoto
        // checks.
        mRoot.child("usersHome/" + uid + "/" + id).setValue(id);
        mRoot.child("userImages/" + uid + "/" + id).setValue("file:/p.jpg");
        TestSupport.idle();
    }

    /** Stops Home and its window, as Android does when another screen covers it. */
    private void stopHome() {
        // Pausing before stopping follows the order of the Android lifecycle.
        mHome.pause().stop();
        // Calls the hidden setWindowStopped through reflection so that Home's window is marked
        // stopped too, which the lifecycle calls alone do not do.
        ReflectionHelpers.callInstanceMethod(mHome.get().getWindow().getDecorView().getViewRootImpl(), "setWindowStopped",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /** Signs in and starts Home, stopping the Home shown before. */
    private Activity home(String email) {
        TestSupport.signIn(email);
        // The previous Home is stopped before a new one is built, so only one Home is active at a
        // time.
        if (mHome != null) {
            stopHome();
        }
        mHome = Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.idle();
        return mHome.get();
    }

    /** Follows the screen Home started, with Home stopped behind it. */
    private Activity fromHome() {
        // The started intent is read before stopping Home, then given to StartApp.follow, and the
        // screen it returns is used.
        Intent next = shadowOf(mHome.get()).getNextStartedActivity();
        stopHome();
        return StartApp.follow(next);
    }

    /** Signs in, starts Home and opens the profile from its menu. */
    private Activity openOwnProfile(String email) {
        // The profile is opened through Home's menu.
        shadowOf(home(email)).clickMenuItem(R.id.action_profile);
        return fromHome();
    }

    /**
     * Casts to TextView, so the id must name a text view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The own profile from the Home menu: name, details with edit icons, the photo as thumbnail and blog row. */
    @Test
    public void ownProfileShowsDetailsAndPhotos() {
        String uid = TestSupport.account("ann@x.com", "people", "ann", "lee");
        mRoot.child("userdetail/" + uid + "/about").setValue("Cook");
        photo(uid, "p1");
        Activity profile = openOwnProfile("ann@x.com");
        // The shown profile registers itself on App.
        assertSame(profile, App.getInstance().getProfileActivity());
        assertEquals("Ann Lee", profile.getTitle().toString());
        assertEquals("Cook", text(profile, R.id.about));
        // For the profile's owner, both the edit icon and the photo delete control are visible.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit_about).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.remove_image).getVisibility());
        ViewPager photos = (ViewPager) ProfilePhotoFragment.getInstance().getView().findViewById(R.id.viewpager);
        // The second page of the photo pager is the blog list; the idle lets it bind.
        photos.setCurrentItem(1);
        TestSupport.idle();
        // Assumes the pager's second child is the blog page's view.
        RecyclerView blog = (RecyclerView) photos.getChildAt(1).findViewById(R.id.recycler_view);
        // One seeded photo gives one blog row.
        assertEquals(1, blog.getAdapter().getItemCount());
    }

    /** The owner of a page opens its profile from his pages list: the page's info, with no edit and no personal rows. */
    @Test
    public void pageOwnerOpensPageProfile() {
        String ann = TestSupport.account("ann@x.com", "people", "ann", "lee");
        // The page is seeded as a userdetail entry with infoType "page".
        UserDetail page = new UserDetail();
        page.setUid("page1");
        page.setFirstname("bakery");
        page.setInfoType("page");
        page.setAbout("Fresh bread");
        page.setProfilePic("file:/p.jpg");
        mRoot.child("userdetail/page1").setValue(page);
        UserModel owner = new UserModel();
        owner.setSenderId(ann);
        // The follow entry names ann in its owner model, which makes ann the page's owner.
        PageJoinModel follow = new PageJoinModel("page1", "Bakery", "k1", "1", "PageJoined");
        follow.setOwnerModel(owner);
        mRoot.child("userfollowpages/" + ann + "/page1").setValue(follow);
        Activity home = home("ann@x.com");
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(3);
        TestSupport.idle();
        firstRow(home, PageListFragment.class, R.id.messages_list_recyle_view).performClick();
        Activity profile = fromHome();
        assertEquals("Bakery", profile.getTitle().toString());
        assertEquals("Fresh bread", text(profile, R.id.about));
        // A page's profile hides the edit icon and personal rows such as language.
        assertEquals(View.GONE, profile.findViewById(R.id.edit_about).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.language_view).getVisibility());
    }

    /** An edit icon opens the editor for its field; an empty field is not saved, a filled one is and shows. */
    @Test
    public void editOwnDetails() {
        String uid = TestSupport.account("ann@x.com", "people", "ann", "lee");
        Activity profile = openOwnProfile("ann@x.com");
        profile.findViewById(R.id.edit_about).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivity();
        assertEquals(EditSelfUserInfoActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(EditSelfUserInfoActivity.class, edit).setup().get();
        // Saving an empty field writes nothing, so about stays null.
        editor.findViewById(R.id.save_info).performClick();
        TestSupport.idle();
        assertNull(TestSupport.read("userdetail/" + uid + "/about"));
        ((EditText) editor.findViewById(R.id.user_info_enter)).setText("Cook");
        editor.findViewById(R.id.save_info).performClick();
        TestSupport.idle();
        assertEquals("Cook", TestSupport.read("userdetail/" + uid + "/about"));
        // A filled save finishes the editor, and the profile then shows the new value.
        assertTrue(editor.isFinishing());
        assertEquals("Cook", text(profile, R.id.about));
    }

    /** Location needs the state, then the city; then country, state and city are saved and shown. */
    @Test
    public void locationNeedsStateThenCity() {
        String uid = TestSupport.account("ann@x.com", "people", "ann", "lee");
        Activity profile = openOwnProfile("ann@x.com");
        profile.findViewById(R.id.edit_location).performClick();
        Activity editor = Robolectric.buildActivity(EditSelfUserInfoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.location_view).getVisibility());
        editor.findViewById(R.id.save_info).performClick();
        // Each failed save shows a toast for the first missing field: state first, then city.
        assertEquals("Please enter your state.", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.state_province)).setText("Punjab");
        editor.findViewById(R.id.save_info).performClick();
        TestSupport.idle();
        assertEquals("Please enter your city.", ShadowToast.getTextOfLatestToast());
        // Nothing is written while the city is missing.
        assertNull(TestSupport.read("userdetail/" + uid + "/state"));
        ((EditText) editor.findViewById(R.id.city)).setText("Amritsar");
        editor.findViewById(R.id.save_info).performClick();
        TestSupport.idle();
        // The country is read from the spinner's selection so that the assertion does not
        // hard-code it.
        String country = ((Spinner) editor.findViewById(R.id.country_spinner)).getSelectedItem().toString();
        // The location is shown as "city, state, country".
        assertEquals("Amritsar, Punjab, " + country, text(profile, R.id.location));
    }

    /** The owner deletes a photo: it leaves his profile, NewsFeed, usersHome and userImages. */
    @Test
    public void ownerDeletesPhoto() {
        String ann = TestSupport.account("ann@x.com", "people", "ann", "lee");
        photo(ann, "p1");
        Activity profile = openOwnProfile("ann@x.com");
        profile.findViewById(R.id.remove_image).performClick();
        // The positive button confirms the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(TestSupport.read("NewsFeed/p1"));
        assertNull(TestSupport.read("usersHome/" + ann + "/p1"));
        assertNull(TestSupport.read("userImages/" + ann + "/p1"));
        // With its only photo gone, the profile shows its empty view.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.empty_view).getVisibility());
    }

    /** A friend sees the photos without the delete control, and not at all once publicphotos is false. */
    @Test
    public void friendPhotosFollowPrivacy() {
        String ann = TestSupport.account("ann@x.com", "people", "ann", "lee");
        String bob = TestSupport.account("bob@x.com", "people", "bob", "ray");
        photo(ann, "p1");
        befriend(ann, bob);
        Activity chat = friendPhotos("bob@x.com");
        // A friend sees the photos without the delete control.
        assertEquals(View.GONE, chat.findViewById(R.id.remove_image).getVisibility());

        // With publicphotos set to false, the photos page has no delete control at all and shows
        // the visibility message instead.
        mRoot.child("PrivacySettings/" + ann + "/publicphotos").setValue(false);
        chat = friendPhotos("bob@x.com");
        assertNull(chat.findViewById(R.id.remove_image));
        assertEquals(chat.getString(R.string.user_set_visibilty), text(chat, R.id.empty_text));
    }

    /** A post on a friend's wall lists there, raises his unread counts, and he opens his wall from his feed. */
    @Test
    public void wallChat() {
        String ann = TestSupport.account("ann@x.com", "people", "ann", "lee");
        String bob = TestSupport.account("bob@x.com", "people", "bob", "ray");
        befriend(ann, bob);
        // Ann opens her first friend, Bob.
        Activity chat = openFriend("ann@x.com");
        ViewPager pager = (ViewPager) chat.findViewById(R.id.viewpager);
        // Tab 1 of the friend screen is the wall.
        pager.setCurrentItem(1);
        TestSupport.idle();
        View wall = ((BaseActivity.ViewPagerAdapter) pager.getAdapter()).getItem(1).getView();
        ((EditText) wall.findViewById(R.id.messageInput)).setText("Hi Bob");
        wall.findViewById(R.id.messageSendButton).performClick();
        TestSupport.idle();
        // Sending starts PostUnreadCountProfile. Robolectric only records it, so the test builds
        // and runs it by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PostUnreadCountProfile.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PostUnreadCountProfile.class, service).create().startCommand(0, 1);
        TestSupport.idle();
        // Bob's wall counter and his total unread count each rise to 1.
        assertEquals(1L, TestSupport.read("ProfileChat/" + bob + "/counts/" + bob + "/count"));
        assertEquals(1L, TestSupport.read("totalUnreadCount/" + bob));

        Activity home = home("bob@x.com");
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.home_recycleview);
        // Measuring and laying out the feed creates its rows; without this, getChildAt returns
        // null.
        feed.measure(0, 0);
        feed.layout(0, 0, 480, 800);
        // The wall post is expected as the feed's second row.
        feed.getChildAt(1).performClick();
        Activity own = fromHome();
        assertEquals(FriendsMessagesActivity.class, own.getClass());
        assertEquals("Bob Ray", own.getTitle().toString());
        assertTrue(StartApp.describe(own).contains("Hi Bob"));
        // Opening his wall resets Bob's wall counter to 0.
        assertEquals(0L, TestSupport.read("ProfileChat/" + bob + "/counts/" + bob + "/count"));
    }

    /** Mutual accepted friend entries, as accepting a friend request leaves them. */
    private void befriend(String a, String b) {
        // Writes the entry in both directions, since each side reads its own Friends node.
        String[][] pairs = {{a, b}, {b, a}};
        for (String[] p : pairs) {
            UserModel other = new UserModel();
            other.setSenderId(p[1]);
            // The display name depends on whether the friend in this entry is a or b.
            other.setSenderName(p[1].equals(a) ? "Ann Lee" : "Bob Ray");
            mRoot.child("Friends/" + p[0] + "/" + p[1]).setValue(new FriendAddingModel(other, "FriendReqAccept", "", "people", 0));
        }
        TestSupport.idle();
    }

    /** Signs in, starts Home, opens the friends tab and taps the first friend. */
    private Activity openFriend(String email) {
        Activity home = home(email);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        TestSupport.idle();
        firstRow(home, FriendListFragment.class, R.id.messages_list_recyle_view).performClick();
        return fromHome();
    }

    /** Opens the first friend from Home and shows his photos page. */
    private Activity friendPhotos(String email) {
        Activity chat = openFriend(email);
        ((ViewPager) chat.findViewById(R.id.viewpager)).setCurrentItem(2);
        TestSupport.idle();
        return chat;
    }

    /** The first row of a Home tab's list, laid out. */
    private static View firstRow(Activity home, Class<? extends Fragment> tab, int listId) {
        RecyclerView list = null;
        // Scans Home's fragments for one of the tab's class; the last match wins. If none matches,
        // list stays null and measure throws.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                list = (RecyclerView) f.getView().findViewById(listId);
            }
        }
        // Measuring with 0, 0 (unspecified) and laying out at 480×800 makes the RecyclerView
        // create its rows, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }
}
