/*
 * Runs a private chat between two accounts, Ann and Bob, through the real screens under
 * Robolectric and checks both the views and the stored database records. setUp resets shared state
 * and creates both accounts. Helpers then walk Ann from Home through search to the chat, or sign
 * Bob in and open his chats tab, and they read rows only after a forced layout. Records are read
 * by path from the conversation key stored under Friends, so chatPath works only once a chat has
 * been opened. Uploads and shares that the screens start as services are run by hand through
 * Robolectric's service controller.
 */
package com.branelio.avtar.gurtek.wisenger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.activities.FriendsMessagesActivity;
import com.branelio.avtar.gurtek.wisenger.activities.FullScreenImageActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SearchActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SharingIntentShareListActivity;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ChatModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FileModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.services.ShareIntentPostService;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.branelio.avtar.gurtek.wisenger.utils.UploadingChatImageService;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Private chat between two people (issue 8): start, send, media, typing, select and delete, forward. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Account keys returned by TestSupport.account; they name the Friends/<a>/<b> records and the
     * per-user count and typing entries inside a chat.
     */
    private String mAnn, mBob;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // FileProvider keeps the folders of the first test's app for the process: drop them
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The framework's clock (DateUtils.isToday) is Robolectric's; the app reads the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // As on a device, Pictures/ lies inside external storage (the FileProvider's root).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Location permissions are granted up front for the location test; camera, microphone and
        // storage are granted only by the tests that need them, so the permission test starts
        // without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Bob is created before Ann; the helpers act as Ann on Home and move to Bob only through
        // TestSupport.signIn.
        mBob = TestSupport.account("bob@x.com", "people", "bob", "stone");
        mAnn = TestSupport.account("ann@x.com", "people", "ann", "lee");
    }

    /** Ann, from Home, searches "bob" and taps Chat on his row; returns the chat screen. */
    private FriendsMessagesActivity chatFromSearch() {
        return open(chatIntentFromSearch());
    }

    /**
     * Returns the chat intent without starting the chat, so a test can drive the chat's lifecycle
     * itself, as the unread test does with an ActivityController.
     */
    private Intent chatIntentFromSearch() {
        Activity home = StartApp.launch();
        shadowOf(home).clickMenuItem(R.id.action_search);
        // Home only records the intent it starts, so the search screen is built from it by hand;
        // the same pattern repeats for each screen a click opens.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_edt)).setText("bob");
        search.findViewById(R.id.search_image).performClick();
        Activity results = StartApp.follow(shadowOf(search).getNextStartedActivity());
        RecyclerView people = (RecyclerView) results.findViewById(R.id.recycle_view);
        // Rows get view holders only after a layout, so the results list is measured first;
        // without it findViewHolderForAdapterPosition(0) returns null.
        layout(people);
        // On the first result for "bob" it is the chat button, not the row itself, that is clicked
        // to open the conversation.
        people.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_user).performClick();
        TestSupport.idle();
        // Returns the intent the results screen started; open turns it into the chat activity.
        return shadowOf(results).getNextStartedActivity();
    }

    /** Bob signs in and opens his chats tab on Home; returns its list. */
    private RecyclerView bobsChats() {
        TestSupport.signIn("bob@x.com");
        ViewPager pager = (ViewPager) StartApp.launch().findViewById(R.id.viewpager);
        // Tab 4 of the Home pager holds the chats list; its fragment is read back from the adapter
        // to reach the list view.
        pager.setCurrentItem(4);
        TestSupport.idle();
        RecyclerView list = (RecyclerView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(4).getView()
                .findViewById(R.id.messages_list_recyle_view);
        layout(list);
        return list;
    }

    private FriendsMessagesActivity bobOpensChat() {
        RecyclerView list = bobsChats();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        // The list's context is Home, which recorded the chat intent that the row click started.
        return open(shadowOf((Activity) list.getContext()).getNextStartedActivity());
    }

    private static FriendsMessagesActivity open(Intent intent) {
        // setup runs create, start and resume, so the chat's listeners are attached before the
        // idle.
        FriendsMessagesActivity chat = Robolectric.buildActivity(FriendsMessagesActivity.class, intent).setup().get();
        TestSupport.idle();
        // getNextStartedService removes one intent per call, so the loop ends at null once the
        // queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // drops the services started on the way (badge count)
        }
        return chat;
    }

    private static void layout(View view) {
        // An exact 1080 by 1920 pixel size gives the lists room to bind several rows; without
        // measure and layout a RecyclerView creates no holders.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        TestSupport.idle();
    }

    /** The chat's rows, laid out. */
    private static RecyclerView rows(Activity chat) {
        // The whole window is laid out, not only the list, so the list takes its size from the
        // screen's layout.
        layout(chat.getWindow().getDecorView());
        return (RecyclerView) chat.findViewById(R.id.conversation_recyler);
    }

    private static View row(Activity chat, int position) {
        // The holder is null for a position that was not bound, and reading itemView then throws;
        // callers pass positions they expect on screen.
        return rows(chat).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of each bound row, in order. */
    private static List<String> texts(Activity chat) {
        RecyclerView list = rows(chat);
        List<String> out = new ArrayList<>();
        // Walks every adapter position, so every row must be bound by the layout above or the
        // lookup throws.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.message_text);
            // Rows without a message_text view, such as media rows, count as an empty string;
            // non-breaking spaces become plain spaces and the ends are trimmed, so padding in the
            // bound text does not affect comparisons.
            out.add(text == null ? "" : text.getText().toString().replace('\u00a0', ' ').trim());
        }
        return out;
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.messageInput)).setText(text);
        // The click does the sending; while the input is empty the button stays disabled, as
        // textReachesBothSidesAndRaisesCounts checks.
        chat.findViewById(R.id.messageSendButton).performClick();
        TestSupport.idle();
    }

    /** Runs the upload service the chat started, as Android would; returns it. */
    private static UploadingChatImageService runUpload() {
        // Takes the next queued service intent, so it must follow the step that started the
        // upload; the peekNextStartedService calls elsewhere leave that intent queued for this
        // call.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create then startCommand(0, 1) stand in for the system's start: no flags, start id 1.
        UploadingChatImageService upload = Robolectric.buildService(UploadingChatImageService.class, service).create().startCommand(0, 1).get();
        TestSupport.idle();
        return upload;
    }

    /** Answers the picker the chat's attachment menu opened with the given item. */
    private static void attach(Activity chat, int item, Uri picked) {
        // The attachment menu opens a panel whose item starts a picker for a result; the test
        // answers it with RESULT_OK and the picked Uri as the intent's data.
        shadowOf(chat).clickMenuItem(R.id.action_attachment);
        chat.findViewById(item).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.idle();
    }

    private String chatPath() {
        // The conversation key is read from Ann's friend record for Bob, which exists only after a
        // chat was opened; before that the cast map is null and the call throws.
        return "Private_Chat/" + ((Map<?, ?>) TestSupport.read("Friends/" + mAnn + "/" + mBob)).get("conversationId");
    }

    private Map<?, ?> lastMessage() {
        return (Map<?, ?>) TestSupport.read(chatPath() + "/lastmessage");
    }

    /** The stored file part of the only file message. */
    private Map<?, ?> storedFile() {
        // Returns the file map of the first message, in the map's iteration order, that has one,
        // or null when none does; callers rely on there being exactly one file message.
        for (Object message : ((Map<?, ?>) TestSupport.read(chatPath() + "/messages")).values()) {
            if (((Map<?, ?>) message).get("file") != null) {
                return (Map<?, ?>) ((Map<?, ?>) message).get("file");
            }
        }
        return null;
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent started = null;
        // Polls up to 100 times, 30 ms apart (about 3 seconds), because a download finishes off
        // the main thread; returns null when nothing was started in that time.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(30);
            TestSupport.idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void chatFromSearchSharesOneConversationKey() {
        FriendsMessagesActivity chat = chatFromSearch();

        Object key = ((Map<?, ?>) TestSupport.read("Friends/" + mAnn + "/" + mBob)).get("conversationId");
        // The key must be non-empty and stored the same under both users, so each side's chat
        // opens the same Private_Chat node.
        assertTrue(key.toString().length() > 0);
        assertEquals(key, ((Map<?, ?>) TestSupport.read("Friends/" + mBob + "/" + mAnn)).get("conversationId"));
        // The title is the other user's first and last name, capitalised from "bob" and "stone".
        assertEquals("Bob Stone", chat.getSupportActionBar().getTitle());
        // App must hold this very chat screen as the open one.
        assertSame(chat, App.getInstance().getFriendsMessagesActivity());
    }

    @Test
    public void textReachesBothSidesAndRaisesCounts() {
        FriendsMessagesActivity chat = chatFromSearch();
        // The send button starts disabled while the input is empty.
        assertFalse(chat.findViewById(R.id.messageSendButton).isEnabled());
        send(chat, "hello");
        send(chat, "again");

        // Index 0 is the date row, so message rows start at position 1; later tests use row(chat,
        // 1) for the first message for this reason.
        assertEquals(Arrays.asList("Today", "hello", "again"), texts(chat));
        assertEquals("again", lastMessage().get("lastMessage"));
        // Two messages Bob has not read give a count of 2, both in the chat and in his total.
        assertEquals(2L, TestSupport.read(chatPath() + "/counts/" + mBob + "/count"));
        assertEquals(2L, TestSupport.read("totalUnreadCount/" + mBob));

        View bobsRow = bobsChats().findViewHolderForAdapterPosition(0).itemView;
        // Bob's chat row shows the last text and then the unread count, each on its own line of
        // the description.
        assertTrue(StartApp.describe((Activity) bobsRow.getContext()).contains("text: again\n  text: 2\n"));
        FriendsMessagesActivity bobs = bobOpensChat();
        assertEquals(Arrays.asList("Today", "hello", "again"), texts(bobs));
        // Opening the chat as Bob brings his count back to 0.
        assertEquals(0L, TestSupport.read(chatPath() + "/counts/" + mBob + "/count"));
    }

    @Test
    public void messageArrivingAfterChatWasLeftStaysUnread() {
        // Built with a controller so the activity can be torn down before Bob's message arrives.
        ActivityController<FriendsMessagesActivity> chat = Robolectric.buildActivity(FriendsMessagesActivity.class,
                chatIntentFromSearch()).setup();
        TestSupport.idle();
        // Pause, stop and destroy leave no chat on screen, so nothing on Ann's side should clear
        // her count when the message lands.
        chat.pause().stop().destroy();
        // Bob's message reaches Ann's device with its count.
        UserModel bob = new UserModel();
        bob.setSenderId(mBob);
        // Ann's count is written as 1 before the message is pushed; after the idle it must still
        // be 1, not reset by the closed chat.
        FirebaseDatabase.getInstance().getReference(chatPath() + "/counts/" + mAnn + "/count").setValue(1);
        FirebaseDatabase.getInstance().getReference(chatPath() + "/messages").push().setValue(new ChatModel(bob, "later", null));
        TestSupport.idle();
        assertEquals(1L, TestSupport.read(chatPath() + "/counts/" + mAnn + "/count"));
    }

    @Test
    public void chatPageBackFromInfoPageStillTakesNewMessages() {
        send(chatFromSearch(), "hello");
        // Both directions become accepted friends so that Bob's friends tab lists Ann.
        for (String path : new String[]{"Friends/" + mAnn + "/" + mBob, "Friends/" + mBob + "/" + mAnn}) {
            FirebaseDatabase.getInstance().getReference(path).child("mFRstatus").setValue("FriendReqAccept");
        }
        // Bob opens the chat from his friends tab.
        TestSupport.signIn("bob@x.com");
        ViewPager tabs = (ViewPager) StartApp.launch().findViewById(R.id.viewpager);
        // Tab 2 of the Home pager is the friends list.
        tabs.setCurrentItem(2);
        TestSupport.idle();
        RecyclerView friends = (RecyclerView) ((FragmentStatePagerAdapter) tabs.getAdapter()).getItem(2).getView()
                .findViewById(R.id.messages_list_recyle_view);
        layout(friends);
        friends.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        ViewPager pager = (ViewPager) open(shadowOf((Activity) friends.getContext()).getNextStartedActivity()).findViewById(R.id.viewpager);
        // The chat opened from the friends list is a pager with 4 pages.
        assertEquals(4, pager.getAdapter().getCount());
        // On the info page the pager drops the chat page; coming back makes it again from its state.
        layout(pager);
        // Jumping straight to page 3 puts page 0 out of the pager's kept range, so the chat page
        // is dropped and made again on the way back.
        pager.setCurrentItem(3, false);
        TestSupport.idle();
        pager.setCurrentItem(0, false);
        TestSupport.idle();
        UserModel ann = new UserModel();
        ann.setSenderId(mAnn);
        FirebaseDatabase.getInstance().getReference(chatPath() + "/messages").push().setValue(new ChatModel(ann, "later", null));
        TestSupport.idle();
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        // The 3 rows are the date row, "hello" and Ann's "later", which arrived after the chat
        // page was remade.
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.conversation_recyler)).getAdapter().getItemCount());
    }

    @Test
    public void dateMarkerPrecedesFirstMessageOfEachDay() {
        FriendsMessagesActivity chat = chatFromSearch();
        UserModel bob = new UserModel();
        bob.setSenderId(mBob);
        ChatModel yesterday = new ChatModel(bob, "old news", null);
        // 86400000 ms is 24 hours, so the stored time stamp falls on the previous day.
        yesterday.setTimeStampSerVer(Utils.convertime(System.currentTimeMillis() - 86400000L));
        FirebaseDatabase.getInstance().getReference(chatPath() + "/messages").push().setValue(yesterday);
        TestSupport.idle();

        send(chat, "new day");
        send(chat, "same day");

        // The old message shows without a marker of its own, and "Today" appears once, before the
        // first of the two new messages.
        assertEquals(Arrays.asList("old news", "Today", "new day", "same day"), texts(chat));
    }

    @Test
    public void cameraPhotoUploadsAndOpensFullScreen() throws Exception {
        FriendsMessagesActivity chat = chatFromSearch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chat.findViewById(R.id.camera_intent).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        // The camera is played by writing three bytes to the output Uri the chat put in
        // EXTRA_OUTPUT; the empty result intent matches a camera that returns no data.
        try (OutputStream out = chat.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        TestSupport.idle();
        // The upload service must stop itself once the upload finishes.
        assertTrue(shadowOf(runUpload()).isStoppedBySelf());

        assertEquals("UPLOADING_SUCESSFUL", storedFile().get("uploadingstatus"));
        assertEquals("img", lastMessage().get("type"));
        // Row 1 is the photo, after the date row.
        row(chat, 1).findViewById(R.id.img_chat).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen intent carries the photo's Uri as a string; reading its path back must
        // give the same three bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, new File(Uri.parse(full.getStringExtra("urlPhotoClick")).getPath()));
    }

    private static void assertArrayEquals(byte[] expected, File file) throws Exception {
        // Compares the expected bytes with the file's whole contents.
        org.junit.Assert.assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failedUploadOffersRetryThatSendsAgain() throws Exception {
        FriendsMessagesActivity chat = chatFromSearch();
        // The file does not exist yet when the first upload runs, and the test expects that upload
        // to fail.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
        attach(chat, R.id.attach_photo, Uri.fromFile(photo));
        runUpload();

        assertEquals("UPLOADING_FAILED", storedFile().get("uploadingstatus"));
        View retry = row(chat, 1).findViewById(R.id.retry_upload);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // One byte written now lets the retried upload read the file.
        Files.write(photo.toPath(), new byte[]{7});
        retry.performClick();
        runUpload();
        assertEquals("UPLOADING_SUCESSFUL", storedFile().get("uploadingstatus"));
        // The retry updates the same message: still the date row plus one file row.
        assertEquals(2, rows(chat).getAdapter().getItemCount());
    }

    @Test
    public void voiceNoteSentOnlyWhenHeldOverTwoSecondsAndPlays() throws Exception {
        FriendsMessagesActivity chat = chatFromSearch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View voice = chat.findViewById(R.id.voice_intent);
        // One second is under the two-second minimum, so no upload service is queued; peek leaves
        // the queue untouched.
        hold(voice, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        // Three seconds passes the minimum, so an upload service is queued.
        hold(voice, 3);
        // the microphone's output, which Robolectric's recorder does not write
        Uri recorded = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getParcelableExtra(UploadingChatImageService.URI);
        Files.write(new File(recorded.getPath()).toPath(), new byte[]{1});
        runUpload();

        String url = (String) storedFile().get("url_file");
        assertEquals("audio", lastMessage().get("type"));
        // Robolectric's player needs media info for the stored URL: a 3000 ms clip with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final MediaPlayer[] player = {null};
        // Captures the player that the row creates, which the views do not expose.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        row(chat, 1).findViewById(R.id.player_play).performClick();
        // Playback starts only after preparation, so the loop waits up to 100 tries of 30 ms.
        for (int i = 0; i < 100 && (player[0] == null || !player[0].isPlaying()); i++) {
            Thread.sleep(30);
            TestSupport.idle();
        }
        assertTrue(player[0].isPlaying());
    }

    /** A hold that the system cancels ends the recording and brings the input back, as a release does. */
    @Test
    public void cancelledVoiceHoldEndsTheRecording() {
        FriendsMessagesActivity chat = chatFromSearch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View voice = chat.findViewById(R.id.voice_intent);
        // obtain(downTime, eventTime, action, x, y, metaState) with all zeros; the hold time comes
        // from advancing the main looper clock, not from the event times.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // ACTION_CANCEL instead of ACTION_UP, as when the system takes the gesture away.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.messageInput).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.recTimeView).getVisibility());
        // The recording timer text is back at 00:00 along with the input.
        assertEquals("00:00", ((TextView) chat.findViewById(R.id.recording_time_text)).getText().toString());
    }

    @Test
    public void voiceHeldWithoutPermissionSendsNoClip() {
        FriendsMessagesActivity chat = chatFromSearch();
        View voice = chat.findViewById(R.id.voice_intent);
        // The press only asks for the permission, so nothing is recorded or sent.
        hold(voice, 3);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        hold(voice, 3);
        // getNextStartedService removes this intent, so the next peek sees only a new start.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Nor is the earlier clip sent again once the permission is gone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        hold(voice, 3);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    /** After a clip was played and stopped, a clip whose source fails to load is not started. */
    @Test
    public void clipThatFailsToLoadIsNotStarted() {
        // the player's background work runs on the tap, so a failure in it shows here
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            FriendsMessagesActivity chat = chatFromSearch();
            UserModel ann = new UserModel();
            ann.setSenderId(mAnn);
            for (String clip : new String[]{"file:///a.3gp", "file:///b.3gp"}) {
                // Two audio messages from Ann; with no date row the test reads them at positions 0
                // and 1.
                FirebaseDatabase.getInstance().getReference(chatPath() + "/messages").push()
                        .setValue(new ChatModel(ann, "", new FileModel("audio", clip, "clip.3gp", "")));
            }
            // The first clip loads as a 3000 ms clip; preparing the second throws an IOException.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///a.3gp"), new ShadowMediaPlayer.MediaInfo(3000, 0));
            ShadowMediaPlayer.addException(DataSource.toDataSource("file:///b.3gp"), new IOException("offline"));
            // as on a device, a player used in the wrong state throws
            ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
            TestSupport.idle();
            View first = row(chat, 0).findViewById(R.id.player_play);
            // Play then stop the first clip, leaving its player stopped before the second clip is
            // tapped.
            first.performClick();
            first.performClick();
            TestSupport.idle();
            View second = row(chat, 1);
            second.findViewById(R.id.player_play).performClick();
            TestSupport.idle();
            // After the failed load the second row's progress bar must end invisible.
            assertEquals(View.INVISIBLE, second.findViewById(R.id.progressBar).getVisibility());
        } finally {
            // Restores AsyncTask's normal executor so later tests keep background work off the
            // caller's thread.
            ShadowPausedAsyncTask.reset();
        }
    }

    /** The holder that showed a clip still uploading, bound again to it uploaded, can play it. */
    @Test
    public void uploadedClipPlaysInTheHolderThatShowedItUploading() {
        FriendsMessagesActivity chat = chatFromSearch();
        UserModel ann = new UserModel();
        ann.setSenderId(mAnn);
        DatabaseReference clip = FirebaseDatabase.getInstance().getReference(chatPath() + "/messages").push();
        // The clip is stored without a URL at first, so its row shows it as not yet playable.
        clip.setValue(new ChatModel(ann, "", new FileModel("audio", "", "clip.3gp", "")));
        TestSupport.idle();
        RecyclerView.ViewHolder row = rows(chat).findViewHolderForAdapterPosition(0);
        // Play is disabled while the clip has no URL.
        assertFalse(row.itemView.findViewById(R.id.player_play).isEnabled());
        clip.child("file/url_file").setValue("file:///clip.3gp");
        TestSupport.idle();
        // Binds the same holder again by hand, so the check is on the holder that showed the
        // uploading state rather than a fresh one.
        rows(chat).getAdapter().onBindViewHolder(row, 0);
        assertTrue(row.itemView.findViewById(R.id.player_play).isEnabled());
    }

    private static void hold(View view, int seconds) {
        // Presses, advances the main looper clock by the given seconds so timers posted on the
        // press run, then releases.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.idle();
    }

    @Test
    public void documentDownloadsOnlyInsideAppFolderAndOpens() throws Exception {
        FriendsMessagesActivity chat = chatFromSearch();
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        Files.write(doc.toPath(), "PDF".getBytes());
        attach(chat, R.id.attach_file, Uri.fromFile(doc));
        runUpload();
        // The stored name is the file name the download saves under in the app folder.
        String name = (String) storedFile().get("name_file");
        // a crafted message whose name climbs out of the download folder
        UserModel ann = new UserModel();
        ann.setSenderId(mAnn);
        FileModel evil = new FileModel("doc", Uri.fromFile(doc).toString(), "../../escape.pdf", "");
        FirebaseDatabase.getInstance().getReference(chatPath() + "/messages").push().setValue(new ChatModel(ann, "", evil));
        TestSupport.idle();

        FriendsMessagesActivity bobs = bobOpensChat();
        // Bob sees the date row, the uploaded file's name and the crafted name as row texts.
        assertEquals(Arrays.asList("Today", name, "../../escape.pdf"), texts(bobs));
        row(bobs, 2).findViewById(R.id.message_layout).performClick();
        // Tapping the crafted row starts nothing, and no file appears at the path its name points
        // to.
        assertNull(awaitStarted(bobs));
        assertFalse(new File(Utils.getDirToSaveData(), "../../escape.pdf").exists());

        row(bobs, 1).findViewById(R.id.message_layout).performClick();
        // The real document is downloaded into the app folder and opened with ACTION_VIEW; the
        // saved bytes must match the uploaded ones.
        Intent view = awaitStarted(bobs);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals("PDF".getBytes(), new File(Utils.getDirToSaveData(), name));

        // the downloader serves a later download too
        assertTrue(new File(Utils.getDirToSaveData(), name).delete());
        // A second tap after the deletion must download and open the file again.
        row(bobs, 1).findViewById(R.id.message_layout).performClick();
        assertEquals(Intent.ACTION_VIEW, awaitStarted(bobs).getAction());
    }

    @Test
    public void locationAndContactRows() throws Exception {
        // LocationHelper keeps its fix for the process: start it afresh
        Field helper = LocationHelper.class.getDeclaredField("mInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.7);
        here.setLongitude(76.7);
        // A simulated GPS fix at 30.7, 76.7 is the point the location message must carry.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        FriendsMessagesActivity chat = chatFromSearch();
        shadowOf(chat).clickMenuItem(R.id.action_attachment);
        chat.findViewById(R.id.attach_location).performClick();
        TestSupport.idle();
        assertEquals("loc", lastMessage().get("type"));
        row(chat, 1).findViewById(R.id.img_chat).performClick();
        // Tapping the location row opens a geo URI at the same point with zoom 17.
        assertEquals("geo:30.7,76.7?z=17&q=30.7,76.7", shadowOf(chat).getNextStartedActivity().getData().toString());

        // Registers PickedContact under the contacts authority, so the picked Uri is answered by
        // it.
        Robolectric.setupContentProvider(PickedContact.class, ContactsContract.AUTHORITY);
        // The "7" id is never read: PickedContact's query returns the same row for any URI.
        attach(chat, R.id.attach_contact, Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7"));
        assertEquals("contact", lastMessage().get("type"));
        // Row 2 follows the date row and the location row; name and number are joined by a
        // newline.
        assertEquals("Cy Doe\n+15550100", texts(chat).get(2));

        // Forwarded, each keeps its place or number.
        forward(chat, 1);
        // Forwarding rows 1 and 2 sends the location and then the contact.
        forward(chat, 2);
        List<Object> places = new ArrayList<>(), contacts = new ArrayList<>();
        for (Object message : ((Map<?, ?>) TestSupport.read(chatPath() + "/messages")).values()) {
            places.add(((Map<?, ?>) message).get("mapModel"));
            contacts.add(((Map<?, ?>) message).get("contactModel"));
        }
        // Messages without a place or a contact give null and are dropped, leaving one entry per
        // message that has one.
        places.removeAll(Collections.singleton(null));
        contacts.removeAll(Collections.singleton(null));
        // Exactly two places and two contacts, each pair equal: the original and its forwarded
        // copy.
        assertEquals(Arrays.asList(places.get(0), places.get(0)), places);
        assertEquals(Arrays.asList(contacts.get(0), contacts.get(0)), contacts);
    }

    /** Ann forwards the chat's row at the position to Bob, made her accepted friend, through the share list. */
    private void forward(FriendsMessagesActivity chat, int position) {
        // Only accepted friends are offered as forward targets, so both records are set first;
        // calling this again just writes the same value.
        for (String path : new String[]{"Friends/" + mAnn + "/" + mBob, "Friends/" + mBob + "/" + mAnn}) {
            FirebaseDatabase.getInstance().getReference(path).child("mFRstatus").setValue("FriendReqAccept");
        }
        // A long click selects the row and shows the selection toolbar whose forward action is run
        // below.
        row(chat, position).performLongClick();
        ((Toolbar) chat.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(R.id.forward, 0);
        // Android hands the share screen a parceled copy of the intent.
        Parcel parcel = Parcel.obtain();
        shadowOf(chat).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Without the app's class loader the ChatModel extras could not be read back from the
        // parcel.
        delivered.setExtrasClassLoader(ChatModel.class.getClassLoader());
        parcel.recycle();
        Activity share = Robolectric.buildActivity(SharingIntentShareListActivity.class, delivered).setup().get();
        ViewPager pager = (ViewPager) share.findViewById(R.id.viewpager);
        // Page 1 of the share list holds friends; its first row is the target whose radio button
        // is clicked.
        pager.setCurrentItem(1);
        TestSupport.idle();
        RecyclerView friends = (RecyclerView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recycle_view);
        layout(friends);
        friends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.friendradiobtn).performClick();
        share.findViewById(R.id.floating_btn).performClick();
        // The share screen posts through a service; running it by hand performs the forward.
        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ShareIntentPostService.class, post).create().startCommand(0, 1);
        TestSupport.idle();
    }

    /** The device's contacts app, holding the one phone entry the user picks. */
    public static class PickedContact extends TestSupport.ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, and addRow needs exactly as
            // many values as there are columns, so this answers two-column queries, name first,
            // then number.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Cy Doe", "+15550100"});
            return cursor;
        }
    }

    @Test
    public void typingShowsOnOtherSideAndClearsAfterTwoSeconds() {
        FriendsMessagesActivity chat = chatFromSearch();
        EditText input = (EditText) chat.findViewById(R.id.messageInput);
        input.setText("hel");
        TestSupport.idle();
        // Typing writes Ann's entry under typingStatus as soon as the text changes.
        assertNotNull(TestSupport.read(chatPath() + "/typingStatus/" + mAnn));
        // 2100 ms is just past the two-second timeout, after which the entry is removed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(TestSupport.read(chatPath() + "/typingStatus/" + mAnn));

        input.setText("hello");
        TestSupport.idle();
        View bobsRow = bobsChats().findViewHolderForAdapterPosition(0).itemView;
        // Bob's chat row and the chat's subtitle both show Ann's full name with "is typing...",
        // since the second edit set the entry again.
        assertTrue(StartApp.describe((Activity) bobsRow.getContext()).contains("text: Ann Lee is typing..."));
        assertEquals("Ann Lee is typing...", bobOpensChat().getSupportActionBar().getSubtitle());
    }

    @Test
    public void deleteSelectedMessageRewritesLastMessage() {
        FriendsMessagesActivity chat = chatFromSearch();
        send(chat, "one");
        send(chat, "two");
        // Row 2 is "two", the newest message; the selection toolbar's title counts the selected
        // rows.
        row(chat, 2).performLongClick();
        Toolbar cab = (Toolbar) chat.findViewById(R.id.cab_stub);
        assertEquals("1", cab.getTitle());

        cab.getMenu().performIdentifierAction(R.id.delete, 0);
        // Advances the main looper clock 300 ms before the rows and stored records are checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("Today", "one"), texts(chat));
        // With the newest message gone, the chat's last message becomes the one before it.
        assertEquals("one", lastMessage().get("lastMessage"));
        // The selection toolbar hides once the deletion is done.
        assertEquals(View.GONE, cab.getVisibility());
    }

    /** Rows that move up after a deletion, and a message sent after it, show their own text. */
    @Test
    public void messagesAfterADeletedOneKeepTheirOwnText() {
        FriendsMessagesActivity chat = chatFromSearch();
        send(chat, "one");
        send(chat, "two");
        // Deletes "one", the first message, so "two" moves up into its row.
        row(chat, 1).performLongClick();
        ((Toolbar) chat.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(R.id.delete, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        send(chat, "three");
        // "two" keeps its own text after moving up, and the new "three" follows it.
        assertEquals(Arrays.asList("Today", "two", "three"), texts(chat));
    }

    /** A chat whose every message is deleted (here one without a date row) is left empty. */
    @Test
    public void deletingEveryMessageLeavesAnEmptyChat() {
        FriendsMessagesActivity chat = chatFromSearch();
        UserModel ann = new UserModel();
        ann.setSenderId(mAnn);
        FirebaseDatabase.getInstance().getReference(chatPath() + "/messages").push().setValue(new ChatModel(ann, "solo", null));
        TestSupport.idle();
        // With no date row, the only message sits at position 0.
        row(chat, 0).performLongClick();
        ((Toolbar) chat.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(R.id.delete, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // Nothing is left, not even a date row.
        assertEquals(0, rows(chat).getAdapter().getItemCount());
    }

    @Test
    public void forwardSendsSelectedMessageToChosenChat() {
        FriendsMessagesActivity chat = chatFromSearch();
        send(chat, "pass it on");
        // Bob has accepted Ann's friend request: only friends are offered as targets
        forward(chat, 1);

        // The forwarded copy lands in this same chat, since Bob is the chosen target.
        assertEquals(Arrays.asList("Today", "pass it on", "pass it on"), texts(chat));
        // Bob's count is 2: the original and the forwarded copy.
        assertEquals(2L, TestSupport.read(chatPath() + "/counts/" + mBob + "/count"));
    }
}
