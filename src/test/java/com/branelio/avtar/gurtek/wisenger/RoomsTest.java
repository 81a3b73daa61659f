/*
 * Robolectric tests that drive the app's room features through its real activities, adapters and
 * services, then check what was stored at database paths such as Room/<id>, userJoinedRooms/<uid>
 * and Notification/<uid>. Each test makes or signs in accounts with TestSupport, places the device
 * with at(), and reaches screens through the helper steps at the end of the class. After every
 * action it waits with settle() or idle(), so database callbacks and posted work finish before
 * anything is asserted. The helpers find a list by its adapter's class name, a row by its visible
 * text and a popup item by its title, so each check follows what a user would see. Which account
 * is signed in when a screen is built decides whose view it shows, so the order of account, signIn
 * and screen calls matters.
 */
package com.branelio.avtar.gurtek.wisenger;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.activities.CreateRoomActivity;
import com.branelio.avtar.gurtek.wisenger.activities.FriendsMessagesActivity;
import com.branelio.avtar.gurtek.wisenger.activities.HomeActivity;
import com.branelio.avtar.gurtek.wisenger.activities.InviteFriendsActivity;
import com.branelio.avtar.gurtek.wisenger.activities.NotificationActivity;
import com.branelio.avtar.gurtek.wisenger.activities.RoomActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.InviteFriendAdapter;
import com.branelio.avtar.gurtek.wisenger.adapters.searchresultadapter.RoomAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.BlockUserModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;
import com.branelio.avtar.gurtek.wisenger.presenter.ExternalNotificationSendPresenter;
import com.branelio.avtar.gurtek.wisenger.services.PostToUserHomeService;
import com.branelio.avtar.gurtek.wisenger.services.RoomDeletionService;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;
import com.google.firebase.auth.FirebaseAuth;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Rooms: create and edit, nearby notice, my rooms, leave and delete, search, invite, requests, members, chat. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * Default place for every device. at(LAT + 0.01, LNG) moves about 1.1 km north, since one
     * degree of latitude is roughly 111 km. Adding 0.05 gives about 5.6 km and adding 1.5 about
     * 167 km.
     */
    private static final double LAT = 30.7, LNG = 76.7;

    /**
     * Runs before each test. It makes background work synchronous, puts the device at the default
     * place with location allowed, and empties FileProvider's cache of roots.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
        // Rx hops to io and the distance sort's AsyncTask run in step with the main looper.
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                // Trampoline runs each task on the calling thread as soon as it is scheduled. Work
                // a screen moves to io therefore finishes within the call that started it.
                return Schedulers.trampoline();
            }
        });
        // Each AsyncTask's background part runs inline in execute(), on the calling thread. Only
        // what the task hands back to the main looper is left for settle() to run.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Every test starts from LAT, LNG. Tests that place an account elsewhere call at() again
        // before creating that account's screens.
        at(LAT, LNG);
        // FileProvider keeps the storage roots it read first, and each test has its own folder.
        try {
            // sCache is a private static field, so get(null) reads it without an instance. If the
            // library lacked the field, the ReflectiveOperationException below would stop the test
            // in setUp.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Undoes both overrides after each test, so later tests and classes get the normal io
     * scheduler and AsyncTask executor back.
     */
    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Creates a public open room with a camera picture, then lets a second account join it. The
     * admin then renames the room from her rooms list and the test checks that nothing else
     * changed.
     */
    @Test
    public void createRoomThenEditIt() throws Exception {
        // The third and fourth arguments become the shown first and last name. Rows elsewhere read
        // "Bob Member" for ("bob", "member").
        String ann = TestSupport.account("ann@x.com", "people", "ann", "admin");
        CreateRoomActivity create = openCreate();
        // Camera permission is granted in advance, so "Take a picture" starts the camera intent at
        // once instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // External storage is set to the parent of the public Pictures folder. The path taken from
        // the output Uri below then resolves inside this test's storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        popup(create.getWindow().getDecorView(), R.id.camera_intent);
        clickPopup("Take a picture");
        Intent camera = shadowOf(create).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The path after the "/external_files/" prefix is relative to external storage, so
        // "/external_files/X" becomes the file X there. A real PNG is written to it because the
        // camera's result carries no data.
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external_files/".length()));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // An 8×8 bitmap is the smallest real image that decodes. PNG is lossless, so the
            // quality value 100 has no effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The data is null, as from a camera that wrote to EXTRA_OUTPUT. The screen must take the
        // picture from that file, and the avatar check below expects a file: Uri.
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        // Spinner positions 0 and 0 are stored as "Public" and "Open", as the assertions that
        // follow show.
        Intent opened = save(create, "Chess club", "Games", 0, 0);
        assertEquals(RoomActivity.class.getName(), opened.getComponent().getClassName());
        String id = roomId(opened);
        assertTrue(String.valueOf(TestSupport.read("Room/" + id + "/roomAvatar")).startsWith("file:"));
        assertEquals("Chess club", TestSupport.read("Room/" + id + "/name"));
        assertEquals("Public", TestSupport.read("Room/" + id + "/access"));
        assertEquals("Open", TestSupport.read("Room/" + id + "/restriction"));
        assertEquals(ann, TestSupport.read("Room/" + id + "/adminId"));
        assertEquals("Chess club", TestSupport.read("userJoinedRooms/" + ann + "/" + id + "/roomName"));
        assertEquals("RoomJoined", TestSupport.read("Room/" + id + "/RoomMates/" + ann + "/status"));
        // A public room gets an entry under nearby/Room. The refresh test removes that entry to
        // drop a room from the search.
        assertNotNull(TestSupport.read("nearby/Room/" + id + "/l"));
        // Bob joins so that the edit later has a member whose status must survive it.
        String bob = joinFromSearch("bob@x.com", "Chess club", "Add");

        // Ann, the admin, is signed in again. For her the row menu offers Delete and Edit, where a
        // member gets only Leave.
        TestSupport.signIn("ann@x.com");
        RecyclerView list = myRooms();
        popup(row(list, "Chess club"), R.id.optionmenu);
        assertEquals(Arrays.asList("Delete", "Edit"), popupTitles());
        clickPopup("Edit");
        // The list's context is the Home activity that hosts it, so the edit form is the next
        // screen that activity started.
        CreateRoomActivity edit = (CreateRoomActivity) start(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        assertEquals("Chess club", ((EditText) edit.findViewById(R.id.name_edt)).getText().toString());
        ((EditText) edit.findViewById(R.id.name_edt)).setText("Chess masters");
        edit.findViewById(R.id.createRoom).performClick();
        settle();
        assertEquals("Chess masters", TestSupport.read("Room/" + id + "/name"));
        assertEquals("Games", TestSupport.read("Room/" + id + "/type"));
        // The edit keeps the members and announces nothing to the people nearby.
        assertEquals("RoomJoined", TestSupport.read("Room/" + id + "/RoomMates/" + bob + "/status"));
        // Bob stands at the same place as the room. A newly created public open room would have
        // queued a notice for him, so an empty queue shows the edit sent none.
        assertNull(TestSupport.read("Notification/" + bob + "/Notificationqueue"));
    }

    /** Choosing from the gallery asks for storage first; the grant opens the gallery, and a later cancelled camera keeps the pick. */
    @Test
    @Config(shadows = AccountsTest.FileImageDecoder.class)
    public void roomPictureFromGalleryAfterTheStorageGrant() throws Exception {
        TestSupport.account("ann@x.com", "people", "ann", "admin");
        CreateRoomActivity create = openCreate();
        popup(create.getWindow().getDecorView(), R.id.camera_intent);
        clickPopup("Choose from gallery");
        // No storage permission was granted, so choosing the gallery records a permission request
        // instead of starting an activity. Robolectric does not answer that request, so the test
        // grants it and calls onRequestPermissionsResult itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(create).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        create.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(create).getNextStartedActivity();
        // The gallery is offered through a chooser, so the test checks the chooser action rather
        // than a pick action.
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        File picture = new File(create.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file: Uri to a real PNG in the cache folder stands for the picked image. The @Config
        // shadow taken from AccountsTest is in force while the screen reads it.
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        popup(create.getWindow().getDecorView(), R.id.camera_intent);
        clickPopup("Take a picture");
        // A cancelled camera returns no picture. The saved avatar below must still be the earlier
        // gallery file.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        String id = roomId(save(create, "Chess club", "Games", 0, 0));
        assertTrue(String.valueOf(TestSupport.read("Room/" + id + "/roomAvatar")).startsWith("file:"));
    }

    /**
     * The room form checks the name first, then the type, and writes nothing until both are
     * filled. A private room hides the restriction choice and stores none.
     */
    @Test
    public void nameThenTypeRequiredAndOnlyPublicRoomsHaveARestriction() {
        TestSupport.account("ann@x.com", "people", "ann", "admin");
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.createRoom);
        CreateRoomActivity create = (CreateRoomActivity) start(shadowOf(home).getNextStartedActivity());
        create.findViewById(R.id.createRoom).performClick();
        assertEquals("Please enter room name.", dialogMessage());
        ((EditText) create.findViewById(R.id.name_edt)).setText("Secret");
        create.findViewById(R.id.createRoom).performClick();
        assertEquals("Please enter room type.", dialogMessage());
        // Neither rejected save may write anything, so the Room node is still absent.
        assertNull(TestSupport.read("Room"));
        ((EditText) create.findViewById(R.id.type_edt)).setText("Talk");
        ((Spinner) create.findViewById(R.id.access_type_spinner)).setSelection(1);
        // Lets the spinner's selection callback run; that callback hides the restriction spinner
        // for position 1, stored as "Private".
        idle();
        assertEquals(View.GONE, create.findViewById(R.id.restriction_type_spinner).getVisibility());
        create.findViewById(R.id.createRoom).performClick();
        settle();
        String id = roomId(shadowOf(create).getNextStartedActivity());
        assertEquals("Private", TestSupport.read("Room/" + id + "/access"));
        assertNull(TestSupport.read("Room/" + id + "/restriction"));
    }

    /**
     * Bob stands at the room's spot and Cid about 1.1 km away. Ann then creates a public open
     * room, a public room with restriction 1, and a private room. Only the first room may notify
     * anyone, and then only Bob.
     */
    @Test
    public void publicOpenRoomNotifiesOtherPeopleWithin100Metres() {
        String bob = TestSupport.account("bob@x.com", "people", "bob", "near");
        // Bob opens Home at LAT, LNG before the next account is made, so he has been on the app at
        // that place.
        home();
        at(LAT + 0.01, LNG);
        String cid = TestSupport.account("cid@x.com", "people", "cid", "far");
        home();
        // Back at the default place, so Ann and her rooms stand where Bob is.
        at(LAT, LNG);
        String ann = TestSupport.account("ann@x.com", "people", "ann", "admin");
        createRoom("Chess club", "Games", 0, 0);
        createRoom("Closed club", "Games", 0, 1);
        createRoom("Home club", "Games", 1, 0);
        Map<?, ?> queue = (Map<?, ?>) TestSupport.read("Notification/" + bob + "/Notificationqueue");
        // Three rooms were created but only the public open one is announced, so Bob's queue holds
        // exactly one notice.
        assertEquals(1, queue.size());
        Map<?, ?> notice = (Map<?, ?>) queue.values().iterator().next();
        assertEquals("Room_creation", notice.get("type"));
        assertEquals("Chess club", ((Map<?, ?>) notice.get("roomCreationModel")).get("name"));
        assertNull(TestSupport.read("Notification/" + cid + "/Notificationqueue"));
        // The creator is never notified of her own room, even though she stands at the same place.
        assertNull(TestSupport.read("Notification/" + ann + "/Notificationqueue"));
        // One external notification entry matches the single person notified.
        assertEquals(1, ((Map<?, ?>) TestSupport.read("externalnotificaiton")).size());
    }

    /** One presenter announcing two rooms nearby names each room in its own notice. */
    @Test
    public void nearbyNoticesOfOnePresenterNameTheirOwnRooms() {
        // Bob stands at the default place, so a nearby announcement reaches his queue.
        String bob = TestSupport.account("bob@x.com", "people", "bob", "near");
        home();
        TestSupport.account("ann@x.com", "people", "ann", "admin");
        HomeActivity home = home();
        ExternalNotificationSendPresenter presenter = new ExternalNotificationSendPresenter();
        List<String> names = new ArrayList<>();
        for (String name : new String[]{"Chess club", "Go club"}) {
            RoomCreationModel room = new RoomCreationModel();
            room.setName(name);
            // The same presenter instance is reused for the second room. Each notice must carry
            // the room it was given, not the first one.
            presenter.sendNotificationtoNearBy(home, room);
            settle();
        }
        for (Object notice : ((Map<?, ?>) TestSupport.read("Notification/" + bob + "/Notificationqueue")).values()) {
            names.add((String) ((Map<?, ?>) ((Map<?, ?>) notice).get("roomCreationModel")).get("name"));
        }
        // Map values come back in no set order, so the names are sorted before being compared.
        Collections.sort(names);
        assertEquals(Arrays.asList("Chess club", "Go club"), names);
    }

    /**
     * With no rooms the tab shows its empty view, and its create button opens the form. With two
     * rooms the search bar's text filters the list without regard to case, and tapping a row opens
     * that room.
     */
    @Test
    public void myRoomsListFiltersAndOpens() {
        TestSupport.account("ann@x.com", "people", "ann", "admin");
        // The tab is the list's grandparent; its empty view, create button and search bar are
        // looked up from there.
        View tab = (View) myRooms().getParent().getParent();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.empty_view).getVisibility());
        tab.findViewById(R.id.createRoom).performClick();
        assertEquals(CreateRoomActivity.class.getName(),
                shadowOf((Activity) tab.getContext()).getNextStartedActivity().getComponent().getClassName());
        createRoom("Chess club", "Games", 0, 0);
        String book = roomId(createRoom("Book club", "Reading", 1, 0));
        RecyclerView list = myRooms();
        assertEquals(2, list.getAdapter().getItemCount());
        // The bubble reads online members over all members. The admin is the only member, and with
        // no OnlineStatus entry she counts 0 of 1.
        assertEquals("0/1", ((TextView) row(list, "Book club").findViewById(R.id.senderUnreadBubble)).getText().toString());
        tab = (View) list.getParent().getParent();
        ((EditText) ((ViewGroup) tab.findViewById(R.id.searchBar)).getChildAt(1)).setText("BOOK");
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, "Book club").findViewById(R.id.messagelistRootLayout).performClick();
        Intent opened = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(book, roomId(opened));
    }

    /** A row shows who types in its own room, also after the list is redrawn, and its type once all stop. */
    @Test
    public void myRoomsRowShowsTypingOfItsOwnRoom() {
        // Bo and Di type in Book club and Cy in Chess club, while the list is filtered down to
        // Book club.
        TestSupport.account("ann@x.com", "people", "ann", "admin");
        String chess = roomId(createRoom("Chess club", "Games", 0, 0));
        String book = roomId(createRoom("Book club", "Reading", 1, 0));
        RecyclerView list = myRooms();
        View tab = (View) list.getParent().getParent();
        ((EditText) ((ViewGroup) tab.findViewById(R.id.searchBar)).getChildAt(1)).setText("BOOK");
        idle();
        // Each entry is a room id and a typist name, written as a UserModel under that room's
        // typingStatus.
        for (String[] typist : new String[][]{{book, "bo"}, {book, "di"}, {chess, "cy"}}) {
            UserModel user = new UserModel();
            user.setSenderName(typist[1]);
            FirebaseDatabase.getInstance().getReference("roomChats/" + typist[0] + "/typingStatus/" + typist[1]).setValue(user);
        }
        idle();
        TextView line = (TextView) row(list, "Book club").findViewById(R.id.senderLastMessage);
        // With both bo and di typing, the Book club row names di. Cy's typing in Chess club must
        // not reach this row, even though the filter redrew the list.
        assertEquals("di is typing...", line.getText().toString());
        FirebaseDatabase.getInstance().getReference("roomChats/" + book + "/typingStatus").removeValue();
        idle();
        // Once typingStatus is removed, the row falls back to the room's type, "Reading".
        assertEquals("Reading", line.getText().toString());
    }

    /** A rooms-list row bound to another room before its lookups answer counts only that room's members. */
    @Test
    public void myRoomsRowBoundAgainCountsOnlyItsNewRoom() {
        // Both rooms have only Ann as a member, and she is marked online.
        String ann = TestSupport.account("ann@x.com", "people", "ann", "admin");
        createRoom("Chess club", "Games", 0, 0);
        createRoom("Book club", "Reading", 1, 0);
        FirebaseDatabase.getInstance().getReference("OnlineStatus/" + ann + "/online/online").setValue(true);
        RecyclerView list = myRooms();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        // The same holder is bound to position 0 and then to position 1 before any lookup answers.
        // The count must come only from the second room's callbacks, so it reads 1/1 rather than
        // adding in the first room.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        settle();
        assertEquals("1/1", ((TextView) row.itemView.findViewById(R.id.senderUnreadBubble)).getText().toString());
    }

    /**
     * Cid leaves the room from his list. Ann then deletes it, and the test runs the deletion
     * service by hand and checks every place the room was stored.
     */
    @Test
    public void memberLeavesAndAdminDeletesRoom() {
        String ann = TestSupport.account("ann@x.com", "people", "ann", "admin");
        String id = roomId(createRoom("Chess club", "Games", 0, 0));
        String bob = joinFromSearch("bob@x.com", "Chess club", "Add");
        String cid = joinFromSearch("cid@x.com", "Chess club", "Add");

        RecyclerView list = myRooms();
        popup(row(list, "Chess club"), R.id.optionmenu);
        // Cid, the last account made, is a plain member, so his row menu offers only Leave.
        assertEquals(Arrays.asList("Leave"), popupTitles());
        clickPopup("Leave");
        confirm();
        assertNull(TestSupport.read("userJoinedRooms/" + cid + "/" + id));
        assertNull(TestSupport.read("Room/" + id + "/RoomMates/" + cid));
        // Leaving removes both of Cid's links to the room, and his list becomes empty without
        // being reopened.
        assertEquals(0, list.getAdapter().getItemCount());

        TestSupport.signIn("ann@x.com");
        list = myRooms();
        popup(row(list, "Chess club"), R.id.optionmenu);
        clickPopup("Delete");
        confirm();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RoomDeletionService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the recorded intent is run through a built
        // service with startCommand.
        Robolectric.buildService(RoomDeletionService.class, service).create().startCommand(0, 1);
        settle();
        assertNull(TestSupport.read("Room/" + id));
        assertNull(TestSupport.read("nearby/Room/" + id));
        assertNull(TestSupport.read("userJoinedRooms/" + ann + "/" + id));
        assertNull(TestSupport.read("userJoinedRooms/" + bob + "/" + id));
        assertTrue(String.valueOf(TestSupport.read("Notification/" + bob)).contains("Room_deleted"));
        // The dialog shown while the deletion ran is no longer showing, and Ann's open list has
        // dropped the room.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Ann's rooms stand at LAT, LNG, Dan's room about 5.6 km north and Eve's about 167 km north.
     * Bob, at LAT, must see both of Ann's public rooms but not her private one, then Dan's room
     * last, and nothing from Eve.
     */
    @Test
    public void searchListsNearbyPublicRoomsOfOthersNearestFirst() {
        String ann = TestSupport.account("ann@x.com", "people", "ann", "admin");
        String open = roomId(createRoom("Near open", "Games", 0, 0));
        String locked = roomId(createRoom("Near locked", "Games", 0, 1));
        createRoom("Near private", "Games", 1, 0);
        at(LAT + 0.05, LNG);
        TestSupport.account("dan@x.com", "people", "dan", "farther");
        createRoom("Farther", "Games", 0, 0);
        at(LAT + 1.5, LNG);
        TestSupport.account("eve@x.com", "people", "eve", "away");
        createRoom("Far away", "Games", 0, 0);
        at(LAT, LNG);
        TestSupport.account("bob@x.com", "people", "bob", "near");
        RecyclerView list = searchRooms();
        List<String> names = names(list, R.id.name);
        assertEquals(3, names.size());
        assertTrue(names.containsAll(Arrays.asList("Near open", "Near locked")));
        // The distance sort puts the 5.6 km room after the two rooms at zero distance, whose order
        // between them is not checked.
        assertEquals("Farther", names.get(2));
        TestSupport.signIn("ann@x.com");
        // Ann's own rooms are left out of her search, leaving only Dan's room.
        assertEquals(Arrays.asList("Farther"), names(searchRooms(), R.id.name));
        TestSupport.signIn("bob@x.com");
        list = searchRooms();

        popup(row(list, "Near open"), R.id.optionmenu);
        // On a public open room, "Add" joins at once and opens the room screen.
        clickPopup("Add");
        String bob = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Near open", TestSupport.read("userJoinedRooms/" + bob + "/" + open + "/roomName"));
        assertEquals("RoomJoined", TestSupport.read("Room/" + open + "/RoomMates/" + bob + "/status"));
        assertEquals(open, roomId(shadowOf((Activity) list.getContext()).getNextStartedActivity()));
        popup(row(list, "Near locked"), R.id.optionmenu);
        // A room with restriction 1 offers only "Knock". Knocking leaves Bob with a pending
        // RoomJoinReq status instead of a membership.
        assertEquals(Arrays.asList("Knock"), popupTitles());
        clickPopup("Knock");
        assertEquals("RoomJoinReq", TestSupport.read("Room/" + locked + "/RoomMates/" + bob + "/status"));
        String queue = String.valueOf(TestSupport.read("Notification/" + ann + "/Notificationqueue"));
        // Ann's queue holds both Bob's join on the open room and his knock on the locked one.
        assertTrue(queue.contains("type=RoomJoined") && queue.contains("type=RoomKnockReq"));
    }

    /** A search row bound to another room before its lookups answer counts only that room's members. */
    @Test
    public void searchRowBoundAgainCountsOnlyItsNewRoom() {
        // Same case as the rooms-list rebinding test, for the search adapter and its
        // room_user_online label. Both rooms belong to Ann, who is marked online, and Bob views
        // them.
        String ann = TestSupport.account("ann@x.com", "people", "ann", "admin");
        createRoom("Near open", "Games", 0, 0);
        createRoom("Near locked", "Games", 0, 1);
        TestSupport.account("bob@x.com", "people", "bob", "near");
        FirebaseDatabase.getInstance().getReference("OnlineStatus/" + ann + "/online/online").setValue(true);
        RecyclerView list = searchRooms();
        RoomAdapter adapter = (RoomAdapter) list.getAdapter();
        RoomAdapter.RoomViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        settle();
        assertEquals("1/1", ((TextView) row.itemView.findViewById(R.id.room_user_online)).getText().toString());
    }

    /**
     * After a room's nearby entry and its node are removed, the refresh button must rebuild the
     * results without it.
     */
    @Test
    public void searchRefreshListsOnlyTheRoomsStillNearby() {
        TestSupport.account("ann@x.com", "people", "ann", "admin");
        createRoom("Chess club", "Games", 0, 0);
        String gone = roomId(createRoom("Old club", "Games", 0, 0));
        TestSupport.account("bob@x.com", "people", "bob", "near");
        RecyclerView list = searchRooms();
        assertEquals(2, names(list, R.id.name).size());
        FirebaseDatabase.getInstance().getReference("nearby/Room/" + gone).removeValue();
        // Both entries are removed, so the refresh finds neither an index entry nor room data for
        // the old club.
        FirebaseDatabase.getInstance().getReference("Room/" + gone).removeValue();
        ((Activity) list.getContext()).findViewById(R.id.refresh_icon).performClick();
        settle();
        assertEquals(Arrays.asList("Chess club"), names(list, R.id.name));
    }

    @Test
    public void inviteFriendsThenTheyAcceptAndPostToFeed() {
        String bob = TestSupport.account("bob@x.com", "people", "bob", "friend");
        String ann = TestSupport.account("ann@x.com", "people", "ann", "admin");
        // Invites are offered to friends, so Bob is made Ann's friend in both directions first.
        befriend(ann, bob);
        Intent opened = createRoom("Chess club", "Games", 1, 0);
        String id = roomId(opened);
        RoomActivity room = (RoomActivity) start(opened);
        shadowOf(room).clickMenuItem(R.id.invite);
        InviteFriendsActivity invite = (InviteFriendsActivity) start(shadowOf(room).getNextStartedActivity());
        RecyclerView friends = (RecyclerView) invite.findViewById(R.id.friends_invite_list);
        row(friends, "Bob Friend").findViewById(R.id.friendradiobtn).performClick();
        settle();
        assertEquals("RoomJoinReq", TestSupport.read("Room/" + id + "/RoomMates/" + bob + "/status"));

        TestSupport.signIn("bob@x.com");
        NotificationActivity notes = (NotificationActivity) start(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        RecyclerView rows = (RecyclerView) notes.findViewById(R.id.recycle_view);
        popup(row(rows, "Chess club"), R.id.optionmenu);
        assertEquals(Arrays.asList("Add", "Enter"), popupTitles());
        clickPopup("Enter");
        assertEquals(id, roomId(shadowOf(notes).getNextStartedActivity()));
        popup(row(rows, "Chess club"), R.id.optionmenu);
        clickPopup("Add");
        assertEquals("RoomJoined", TestSupport.read("Room/" + id + "/RoomMates/" + bob + "/status"));
        assertEquals(id, TestSupport.read("userJoinedRooms/" + bob + "/" + id + "/roomId"));
        assertTrue(String.valueOf(TestSupport.read("Notification/" + ann)).contains("type=RoomJoined"));
        Map<?, ?> post = (Map<?, ?>) ((Map<?, ?>) TestSupport.read("NewsFeed")).values().iterator().next();
        // The database hands whole numbers back as Long, so the join post's type is compared as
        // 8L.
        assertEquals(8L, post.get("postType"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service the join recorded is run by hand. It copies the post id into the home of
        // Ann, who is Bob's friend.
        Robolectric.buildService(PostToUserHomeService.class, service).create().startCommand(0, 1);
        settle();
        assertEquals(post.get("id"), TestSupport.read("usersHome/" + ann + "/" + post.get("id")));
    }

    /** A recycled invite row shows the next friend's state; an email invite is addressed to the contact. */
    @Test
    public void recycledInviteRowShowsItsFriendAndEmailInviteHasTheAddress() {
        // Cy is Ann's friend from her side only, through a single Friends entry written below.
        String cy = TestSupport.account("cy@x.com", "people", "cy", "friend");
        String bob = TestSupport.account("bob@x.com", "people", "bob", "friend");
        String ann = TestSupport.account("ann@x.com", "people", "ann", "admin");
        befriend(ann, bob);
        UserDetail other = new UserDetail();
        other.setUid(cy);
        other.setFirstname("cy");
        other.setLastname("friend");
        FireBaseDataRefrenceUtils.getInstance().pushData(new ArrayList<>(Arrays.asList("Friends", ann, cy)),
                new FriendAddingModel(Utils.detailToUserModel(other), "FriendReqAccept", "c2", "people", 1), false, null);
        RoomActivity room = (RoomActivity) start(createRoom("Chess club", "Games", 1, 0));
        shadowOf(room).clickMenuItem(R.id.invite);
        InviteFriendsActivity invite = (InviteFriendsActivity) start(shadowOf(room).getNextStartedActivity());
        RecyclerView friends = (RecyclerView) invite.findViewById(R.id.friends_invite_list);
        row(friends, "Bob Friend").findViewById(R.id.friendradiobtn).performClick();
        settle();
        // A holder bound to Bob, already invited, shows a disabled button.
        RecyclerView.ViewHolder recycled = rebind(friends, null, row(friends, "Bob Friend"));
        TextView button = recycled.itemView.findViewById(R.id.friendradiobtn);
        assertFalse(button.isEnabled());
        // Bound again to Cy, the same holder must re-enable its button and show "Invite" instead
        // of keeping Bob's state.
        rebind(friends, recycled, row(friends, "Cy Friend"));
        assertEquals("Invite", button.getText().toString());
        assertTrue(button.isEnabled());

        UserModel contact = new UserModel();
        contact.setSenderId("dee@x.com");
        // An adapter in CONTACT_EMAIL mode is fed a contact whose sender id holds the address.
        // Tapping its button starts a chooser that wraps a mail intent.
        friends.setAdapter(new InviteFriendAdapter(null, new ArrayList<>(Arrays.asList(new FriendAddingModel(contact, "", "", "", 0))),
                InviteFriendAdapter.CONTACT_EMAIL, invite, null));
        rows(friends).get(0).findViewById(R.id.friendradiobtn).performClick();
        Intent mail = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The inner intent's EXTRA_EMAIL array holds exactly the contact's address.
        assertEquals("[dee@x.com]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    /**
     * Bob and Cid both knock on Ann's locked room. Ann refuses Cid and allows Bob. Bob can then
     * join from the search with "Add".
     */
    @Test
    public void adminAllowsOneKnockAndRefusesAnother() {
        String ann = TestSupport.account("ann@x.com", "people", "ann", "admin");
        String id = roomId(createRoom("Chess club", "Games", 0, 1));
        String bob = joinFromSearch("bob@x.com", "Chess club", "Knock");
        joinFromSearch("cid@x.com", "Chess club", "Knock");

        TestSupport.signIn("ann@x.com");
        NotificationActivity notes = (NotificationActivity) start(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        RecyclerView rows = (RecyclerView) notes.findViewById(R.id.recycle_view);
        popup(row(rows, "Cid Knocker"), R.id.optionmenu);
        clickPopup("Disallow");
        // Two knocks were queued. Refusing Cid's leaves exactly one in Ann's queue.
        assertEquals(1, ((Map<?, ?>) TestSupport.read("Notification/" + ann + "/Notificationqueue")).size());
        popup(row(rows, "Bob Knocker"), R.id.optionmenu);
        assertEquals(Arrays.asList("Allow", "Disallow"), popupTitles());
        clickPopup("Allow");
        // Allowing sets RoomReqAccept, not RoomJoined. Bob becomes a member only after he picks
        // "Add" himself.
        assertEquals("RoomReqAccept", TestSupport.read("Room/" + id + "/RoomMates/" + bob + "/status"));
        assertTrue(String.valueOf(TestSupport.read("Notification/" + bob)).contains("type=RoomReqAccept"));

        TestSupport.signIn("bob@x.com");
        RecyclerView list = searchRooms();
        popup(row(list, "Chess club"), R.id.optionmenu);
        clickPopup("Add");
        assertEquals("RoomJoined", TestSupport.read("Room/" + id + "/RoomMates/" + bob + "/status"));
    }

    /**
     * As a member, Bob finds only friendship and chat on a member row. As admin, Ann sends a
     * friend request, opens a private chat, and blocks Bob, which removes him from the room but
     * keeps her own link.
     */
    @Test
    public void membersTabOffersFriendshipChatAndAdminRemoval() {
        TestSupport.account("ann@x.com", "people", "ann", "admin");
        Intent opened = createRoom("Chess club", "Games", 0, 0);
        String id = roomId(opened);
        String bob = joinFromSearch("bob@x.com", "Chess club", "Add");

        RecyclerView mates = (RecyclerView) ((RoomActivity) start(opened)).findViewById(R.id.recycle_view);
        View bobRow = row(mates, "Bob Member");
        popup(bobRow, R.id.optionmenu);
        // Bob is signed in here and is not the admin, so the row menu lacks the admin's "Block".
        assertEquals(Arrays.asList("Add friend", "Chat"), popupTitles());

        TestSupport.signIn("ann@x.com");
        String ann = FirebaseAuth.getInstance().getCurrentUser().getUid();
        RoomActivity room = (RoomActivity) start(opened);
        mates = (RecyclerView) room.findViewById(R.id.recycle_view);
        bobRow = row(mates, "Bob Member");
        bobRow.findViewById(R.id.add_user).performClick();
        settle();
        assertTrue(String.valueOf(TestSupport.read("Notification/" + bob)).contains("type=FriendReq"));
        bobRow.findViewById(R.id.chat_user).performClick();
        settle();
        assertEquals(FriendsMessagesActivity.class.getName(),
                shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        popup(bobRow, R.id.optionmenu);
        clickPopup("Block");
        // Blocking from the member menu removes Bob from RoomMates and his joined-room entry.
        // Ann's own entry must remain.
        assertNull(TestSupport.read("Room/" + id + "/RoomMates/" + bob));
        assertNull(TestSupport.read("userJoinedRooms/" + bob + "/" + id));
        assertNotNull(TestSupport.read("userJoinedRooms/" + ann + "/" + id));
    }

    /** A recycled member row shows its own option menu and add button; members I blocked all leave the list. */
    @Test
    public void recycledMemberRowShowsItsMenuAndAddButtonAndBlockedMembersLeave() {
        // Ann is friends with Bob but not with Cid. One holder is bound in turn to Ann, Bob and
        // Cid, and must show each row's own menu and add button.
        String ann = TestSupport.account("ann@x.com", "people", "ann", "admin");
        Intent opened = createRoom("Chess club", "Games", 0, 0);
        String bob = joinFromSearch("bob@x.com", "Chess club", "Add");
        String cid = joinFromSearch("cid@x.com", "Chess club", "Add");
        befriend(ann, bob);
        TestSupport.signIn("ann@x.com");
        RecyclerView mates = (RecyclerView) ((RoomActivity) start(opened)).findViewById(R.id.recycle_view);
        RecyclerView.ViewHolder recycled = rebind(mates, null, row(mates, "Ann Admin"));
        rebind(mates, recycled, row(mates, "Bob Member"));
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.optionmenu).getVisibility());
        // Bob is already Ann's friend, so his add button is disabled. Cid is not, so binding him
        // enables it again.
        assertFalse(recycled.itemView.findViewById(R.id.add_user).isEnabled());
        rebind(mates, recycled, row(mates, "Cid Member"));
        assertTrue(recycled.itemView.findViewById(R.id.add_user).isEnabled());

        for (String member : new String[]{bob, cid}) {
            // A block flag is written under Ann's friend entry for each member. A fresh room
            // screen must leave both members out.
            FireBaseDataRefrenceUtils.getInstance().pushData(new ArrayList<>(Arrays.asList("Friends", ann, member, "blockusermodel")),
                    new BlockUserModel(true, ann), false, null);
        }
        mates = (RecyclerView) ((RoomActivity) start(opened)).findViewById(R.id.recycle_view);
        assertEquals(1, rows(mates).size());
        // row() throws AssertionError when the text is absent, so this call asserts that Ann's own
        // row is still shown.
        row(mates, "Ann Admin");
    }

    /**
     * Ann sends a chat message. Bob first enters without joining, reads it, and backs out, which
     * drops his membership. He then joins with "Add" and backs out again, and this time stays a
     * member.
     */
    @Test
    public void roomChatAndBackingOutOfAVisitedRoom() {
        TestSupport.account("ann@x.com", "people", "ann", "admin");
        Intent opened = createRoom("Chess club", "Games", 0, 0);
        String id = roomId(opened);
        RoomActivity room = (RoomActivity) start(opened);
        ((EditText) room.findViewById(R.id.messageInput)).setText("Hello room");
        room.findViewById(R.id.messageSendButton).performClick();
        settle();
        assertTrue(String.valueOf(TestSupport.read("roomChats/" + id + "/messages")).contains("Hello room"));

        String bob = joinFromSearch("bob@x.com", "Chess club", "Enter");
        // The room was started from the search screen, which this test does not keep, so the
        // started intent is taken from the application.
        RoomActivity visit = (RoomActivity) start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("RoomJoined", TestSupport.read("Room/" + id + "/RoomMates/" + bob + "/status"));
        assertNotNull(row((RecyclerView) visit.findViewById(R.id.conversation_recyler), "Hello room"));
        visit.onBackPressed();
        settle();
        // Backing out of a room only entered removes Bob's RoomMates entry.
        assertNull(TestSupport.read("Room/" + id + "/RoomMates/" + bob));

        joinFromSearch("bob@x.com", "Chess club", "Add");
        RoomActivity joined = (RoomActivity) start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        joined.onBackPressed();
        settle();
        // After "Add", backing out keeps Bob as RoomJoined.
        assertEquals("RoomJoined", TestSupport.read("Room/" + id + "/RoomMates/" + bob + "/status"));
    }

    /** After a rotation the selected message is deleted from the chat the screen shows. */
    @Test
    public void rotatedRoomChatDeletesTheSelectedMessage() {
        // A controller keeps the activity, so recreate() can rebuild the screen the way a rotation
        // does.
        TestSupport.account("ann@x.com", "people", "ann", "admin");
        Intent opened = createRoom("Chess club", "Games", 0, 0);
        String id = roomId(opened);
        ActivityController<RoomActivity> controller = Robolectric.buildActivity(RoomActivity.class, opened).setup();
        settle();
        ((EditText) controller.get().findViewById(R.id.messageInput)).setText("Hello room");
        controller.get().findViewById(R.id.messageSendButton).performClick();
        settle();
        RoomActivity room = controller.recreate().get();
        settle();
        // A long click selects the message and shows the contextual toolbar in cab_stub, whose
        // delete item removes it from roomChats.
        row((RecyclerView) room.findViewById(R.id.conversation_recyler), "Hello room").performLongClick();
        ((android.support.v7.widget.Toolbar) room.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(R.id.delete, 0);
        settle();
        assertFalse(String.valueOf(TestSupport.read("roomChats/" + id + "/messages")).contains("Hello room"));
    }

    // ---- steps ----

    /** Puts the device at the place with location allowed, as a fresh start of the app there finds it. */
    private static void at(double lat, double lng) {
        // LocationHelper and FcmPref keep a static singleton in mInstance. Setting it to null
        // stops an instance built at an earlier place, or for an earlier account, from being
        // reused.
        try {
            for (Class<?> c : new Class<?>[]{LocationHelper.class, FcmPref.class}) {
                Field f = c.getDeclaredField("mInstance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Robolectric's LocationManager shadow returns this as the last known GPS fix.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Both location permissions are granted, so screens read the place without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static HomeActivity home() {
        // setup() runs create, start and resume, and settle() then lets Home's first database and
        // location work finish.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    /** The room form, from the button of Home's rooms tab. */
    private static CreateRoomActivity openCreate() {
        // Page 1 of Home's pager is the rooms tab, and the floating button there starts the room
        // form.
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        home.findViewById(R.id.floating_btn).performClick();
        return (CreateRoomActivity) start(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Opens a fresh form and saves it. The result is the intent of the room screen that saving
     * starts.
     */
    private static Intent createRoom(String name, String type, int access, int restriction) {
        return save(openCreate(), name, type, access, restriction);
    }

    /** Fills the form (access and restriction by position) and saves; the screen started next. */
    private static Intent save(CreateRoomActivity create, String name, String type, int access, int restriction) {
        ((EditText) create.findViewById(R.id.name_edt)).setText(name);
        ((EditText) create.findViewById(R.id.type_edt)).setText(type);
        ((Spinner) create.findViewById(R.id.access_type_spinner)).setSelection(access);
        ((Spinner) create.findViewById(R.id.restriction_type_spinner)).setSelection(restriction);
        // Saving writes the room and starts its screen. settle() lets the writes and the start go
        // through before the started intent is taken.
        create.findViewById(R.id.createRoom).performClick();
        settle();
        return shadowOf(create).getNextStartedActivity();
    }

    /** A new account ("Bob Knocker" or "Bob Member") picks the action on the room's row in the search. */
    private static String joinFromSearch(String email, String roomName, String action) {
        String uid = TestSupport.account(email, "people", email.substring(0, email.indexOf('@')),
                action.equals("Knock") ? "knocker" : "member");
        popup(row(searchRooms(), roomName), R.id.optionmenu);
        clickPopup(action);
        return uid;
    }

    /** The list of Home's search, rooms tab. */
    private static RecyclerView searchRooms() {
        // The search menu item starts the search screen, and page 1 of its pager holds the room
        // results.
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_search);
        Activity search = start(shadowOf(home).getNextStartedActivity());
        ((ViewPager) search.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle();
        return list(search, "RoomAdapter");
    }

    /** The list of Home's rooms tab. */
    private static RecyclerView myRooms() {
        // Home is built anew each call, so the list reflects the current sign-in and data.
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle();
        return list(home, "RoomListAdapter");
    }

    /**
     * Walks the whole window tree and returns the first RecyclerView whose adapter's simple class
     * name matches. Matching by name needs no adapter type in the test.
     */
    private static RecyclerView list(Activity activity, String adapter) {
        for (View v : all(activity.getWindow().getDecorView())) {
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null
                    && ((RecyclerView) v).getAdapter().getClass().getSimpleName().equals(adapter)) {
                return (RecyclerView) v;
            }
        }
        throw new AssertionError("no " + adapter);
    }

    /** Accepted friends both ways, as a finished friend request leaves them. */
    private static void befriend(String a, String b) {
        // Writes Friends/a/b and Friends/b/a, each an accepted request naming the other side. The
        // names are chosen for Ann and Bob only: the side equal to b is "bob friend", the other
        // "ann admin".
        for (String[] pair : new String[][]{{a, b}, {b, a}}) {
            UserDetail other = new UserDetail();
            other.setUid(pair[1]);
            other.setFirstname(pair[1].equals(b) ? "bob" : "ann");
            other.setLastname(pair[1].equals(b) ? "friend" : "admin");
            other.setInfoType("people");
            FireBaseDataRefrenceUtils.getInstance().pushData(new ArrayList<>(Arrays.asList("Friends", pair[0], pair[1])),
                    new FriendAddingModel(Utils.detailToUserModel(other), "FriendReqAccept", "c1", "people", 1), false, null);
        }
        idle();
    }

    private static Activity start(Intent intent) {
        try {
            // The activity class is loaded from the intent's component name, so any started screen
            // can be built with the intent that started it.
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String roomId(Intent roomScreen) {
        // The room screen's intent carries a RoomJoinModel parcel under ROOM_MODEL_INTENT. An
        // intent without it makes this call throw.
        return ((RoomJoinModel) roomScreen.getParcelableExtra(ListHoldKey.ROOM_MODEL_INTENT)).getRoomId();
    }

    /** The row showing the text, after laying the list out. */
    private static View row(RecyclerView list, String text) {
        for (View row : rows(list)) {
            for (View v : all(row)) {
                if (v instanceof TextView && ((TextView) v).getText().toString().replace('\u00a0', ' ').trim().equals(text)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + text + " in " + names(list, 0));
    }

    /** The texts of the views with the id (0: all) in the list's rows. */
    private static List<String> names(RecyclerView list, int id) {
        // An id of 0 collects every TextView; any other id collects only views with that id.
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            for (View v : all(row)) {
                if (v instanceof TextView && (id == 0 || v.getId() == id)) {
                    out.add(((TextView) v).getText().toString());
                }
            }
        }
        return out;
    }

    /**
     * Measuring and laying out at exactly 1080×5000 px makes the RecyclerView create children for
     * every item that fits. Only laid-out children are returned, which covers the few rows these
     * tests create.
     */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /**
     * Pre-order walk: the root comes first, then each child's subtree in child order.
     */
    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Binds holder (a new one when null) to the item the row shows, as scrolling recycles it. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder rebind(RecyclerView list, RecyclerView.ViewHolder holder, View row) {
        // getChildAdapterPosition gives the item the visible row shows. createViewHolder and
        // bindViewHolder are the public wrappers that record type and position on the holder
        // before calling the adapter's own methods.
        RecyclerView.Adapter adapter = list.getAdapter();
        int position = list.getChildAdapterPosition(row);
        if (holder == null) {
            holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        }
        adapter.bindViewHolder(holder, position);
        settle();
        return holder;
    }

    /** Taps the view that opens a popup menu. */
    private static void popup(View row, int button) {
        // idle() lets the click's posted work run, so the popup window exists before its items are
        // read.
        row.findViewById(button).performClick();
        idle();
    }

    /** The shown items of the latest popup menu. */
    private static ListView popupList() {
        // The latest popup window's content is searched for its first ListView, which holds the
        // menu items.
        for (View v : all(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())) {
            if (v instanceof ListView) {
                return (ListView) v;
            }
        }
        throw new AssertionError("no popup");
    }

    /**
     * Each adapter item is a MenuItem, so titles are read in the order shown.
     */
    private static List<String> popupTitles() {
        ListView list = popupList();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()));
        }
        return out;
    }

    /**
     * An unknown title fails the test and names the titles on offer. Otherwise the item at that
     * position is clicked, with the position also passed as its id.
     */
    private static void clickPopup(String title) {
        int i = popupTitles().indexOf(title);
        if (i < 0) {
            fail("no " + title + " in " + popupTitles());
        }
        popupList().performItemClick(null, i, i);
        settle();
    }

    /**
     * Reads the message of the most recent AlertDialog, such as a form's validation notice.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Presses the positive button of the latest AlertDialog, then lets the confirmed action's work
     * run.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Delegates to TestSupport, for waits where only already-posted work has to run.
     */
    private static void idle() {
        TestSupport.idle();
    }

    /** Lets posted and delayed work (database callbacks, Rx hops, the sort's result) run. */
    private static void settle() {
        // Advances the paused main looper's clock by one second. Work posted now, or due within
        // that second, runs; anything delayed longer stays pending.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
