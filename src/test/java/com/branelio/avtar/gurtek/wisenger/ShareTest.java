/*
 * Robolectric tests for sharing text from other apps into chats, for storing the push token, for
 * turning pushes into notifications and for updating the launcher badge. setUp empties the store
 * through TestSupport, creates two accounts and marks the app as in the background. Helpers build
 * users, friend links, post-service intents and pushes. Each test writes data or starts a
 * component, calls TestSupport.idle() so pending work can finish, and then reads results back by
 * path with TestSupport.read or checks Robolectric shadows.
 */
package com.branelio.avtar.gurtek.wisenger;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.activities.FriendsMessagesActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.SharingIntentListAdapter;
import com.branelio.avtar.gurtek.wisenger.activities.NotificationActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SharingIntentShareListActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SplashActivity;
import com.branelio.avtar.gurtek.wisenger.activities.auth.AuthActivity;
import com.branelio.avtar.gurtek.wisenger.fcmnotification.FcmInstialisationService;
import com.branelio.avtar.gurtek.wisenger.fcmnotification.FcmMessagging;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ChatModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.OtherTextDataModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;
import com.branelio.avtar.gurtek.wisenger.presenter.ExternalNotificationSendPresenter;
import com.branelio.avtar.gurtek.wisenger.services.LaucherIconBadgeService;
import com.branelio.avtar.gurtek.wisenger.services.ShareIntentPostService;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share into chats, push token, push messages, launcher badge. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Account ids returned by TestSupport.account; tests use them as database path segments and as
     * sender ids.
     */
    private String mAnn;
    private String mBob;
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reset comes first so accounts and data from an earlier test cannot leak into this one.
        TestSupport.reset();
        mBob = TestSupport.account("bob@example.com", "people", "Bob", "Stone");
        // Ann is created after Bob; the token and badge tests look for their results under Ann's
        // id, as the signed-in user.
        mAnn = TestSupport.account("ann@example.com", "people", "Ann", "Lee");
        // Push tests expect notifications while in the background; one test later sets this to
        // true and expects no new notification.
        FcmPref.getInstance(mApp).saveIsForeGround(false);
    }

    /**
     * Builds a "people" user that carries only an id and a display name, which is all these tests
     * need.
     */
    private UserModel user(String uid, String name) {
        UserModel model = new UserModel();
        model.setSenderId(uid);
        model.setSenderName(name);
        model.setUserType("people");
        return model;
    }

    /** Ann and Bob are friends with the conversation ("" before either opens the chat), as accepting a request leaves them. */
    private void makeFriends(String conversation) {
        // Both directions are written because each user keeps the link under their own Friends
        // entry; the empty-conversation test later checks that both sides receive the same new id.
        FirebaseDatabase.getInstance().getReference("Friends").child(mAnn).child(mBob)
                .setValue(new FriendAddingModel(user(mBob, "Bob Stone"), "FriendReqAccept", conversation, "people", 1));
        FirebaseDatabase.getInstance().getReference("Friends").child(mBob).child(mAnn)
                .setValue(new FriendAddingModel(user(mAnn, "Ann Lee"), "FriendReqAccept", conversation, "people", 1));
        TestSupport.idle();
    }

    /** Another app shares a link; Ann picks her first friend on the PRIVATE tab and sends; the post service runs. */
    private void shareToFirstFriend() {
        // The subject contains a quoted word; sharedTextToAFriendWithoutChatMakesTheChat expects
        // "News", the quoted part, to become the chat's last message.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.com/news/1").putExtra(Intent.EXTRA_SUBJECT, "Big \"News\"");
        send.setClass(mApp, SharingIntentShareListActivity.class);
        SharingIntentShareListActivity activity = Robolectric.buildActivity(SharingIntentShareListActivity.class, send).setup().get();
        TestSupport.idle();

        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewpager);
        // Page 1 is the PRIVATE tab that lists friends.
        pager.setCurrentItem(1);
        TestSupport.idle();
        // The pager's second child is taken to be the page for tab 1.
        RecyclerView list = pager.getChildAt(1).findViewById(R.id.recycle_view);
        // A RecyclerView builds its row views only during layout, so without this measure and
        // layout pass getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.friendradiobtn).performClick();
        // The send button only starts the post service, so the test has to pick up that start and
        // run the service itself.
        activity.findViewById(R.id.floating_btn).performClick();

        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(ShareIntentPostService.class.getName(), service.getComponent().getClassName());
        // Flags 0 and start id 1 mirror a first, ordinary start.
        Robolectric.buildService(ShareIntentPostService.class, service).create().startCommand(0, 1);
        TestSupport.idle();
    }

    @Test
    public void sharedTextReachesTheChosenChat() {
        makeFriends("conv1");
        shareToFirstFriend();

        Map<?, ?> messages = (Map<?, ?>) TestSupport.read("Private_Chat/conv1/messages");
        // One share to one friend writes a single message, so the first value under the generated
        // message keys is the only one.
        Map<?, ?> message = (Map<?, ?>) messages.values().iterator().next();
        Map<?, ?> shared = (Map<?, ?>) message.get("otherTextDataModel");
        assertEquals("https://example.com/news/1", shared.get("link"));
        assertTrue(TestSupport.read("Private_Chat/conv1/lastmessage") != null);
    }

    /** A friend with no chat yet gets one, made as opening the chat makes it, and the shared text lands in it. */
    @Test
    public void sharedTextToAFriendWithoutChatMakesTheChat() {
        // An empty conversation id means neither side has opened the chat yet.
        makeFriends("");
        shareToFirstFriend();

        // The new conversation id must be identical in Ann's and Bob's Friends entries, or the two
        // users would read different chats.
        Object key = TestSupport.read("Friends/" + mAnn + "/" + mBob + "/conversationId");
        assertEquals(key, TestSupport.read("Friends/" + mBob + "/" + mAnn + "/conversationId"));
        assertEquals("News", ((Map<?, ?>) TestSupport.read("Private_Chat/" + key + "/lastmessage")).get("lastMessage"));
        // Bob, as the receiver, should have exactly one unread message after a single share.
        assertEquals(1L, TestSupport.read("Private_Chat/" + key + "/counts/" + mBob + "/count"));
        // This is the path a message would take if the empty id were joined into the path
        // unchanged.
        assertNull(TestSupport.read("Private_Chat/messages"));
    }

    /** The post service's start for Ann's chats with Bob under the conversations: one message, or a list of several. */
    private Intent post(List<String> texts, String... conversations) {
        // One friend entry per conversation, each pointing at Bob, so a single start can post to
        // several chats.
        ArrayList<FriendAddingModel> friends = new ArrayList<>();
        for (String conversation : conversations) {
            friends.add(new FriendAddingModel(user(mBob, "Bob Stone"), "FriendReqAccept", conversation, "people", 1));
        }
        ArrayList<ChatModel> messages = new ArrayList<>();
        for (String text : texts) {
            // The link is built from the text and the title is the text itself; sharedTitles reads
            // the titles back.
            messages.add(new ChatModel(user(mAnn, "Ann Lee"), new OtherTextDataModel("https://example.com/" + text, "", "", text)));
        }
        Intent intent = new Intent(mApp, ShareIntentPostService.class).putParcelableArrayListExtra(ShareIntentPostService.FRIEND_LIST, friends);
        // One text goes in the "chatModel" extra and more go in "chatModelList"; for example,
        // singletonList("one") produces a single chatModel extra.
        return messages.size() == 1 ? intent.putExtra("chatModel", messages.get(0)) : intent.putParcelableArrayListExtra("chatModelList", messages);
    }

    /** The shared titles in the conversation, in any order. */
    private List<Object> sharedTitles(String conversation) {
        List<Object> titles = new ArrayList<>();
        for (Object message : ((Map<?, ?>) TestSupport.read("Private_Chat/" + conversation + "/messages")).values()) {
            titles.add(((Map<?, ?>) ((Map<?, ?>) message).get("otherTextDataModel")).get("title"));
        }
        // A null comparator sorts by natural order, so string titles come out alphabetically and
        // the comparisons do not depend on push-key order.
        Collections.sort(titles, null);
        return titles;
    }

    /** A second share reaching the still running service starts from its own first friend. */
    @Test
    public void secondShareOnTheRunningServiceStartsFromItsFirstFriend() {
        // The service is created once and given two starts directly, so the second start reaches
        // an instance that already handled the first.
        ShareIntentPostService service = Robolectric.buildService(ShareIntentPostService.class).create().get();
        service.onStartCommand(post(Collections.singletonList("one"), "conv1", "conv2"), 0, 1);
        TestSupport.idle();
        // The second start targets only conv3 and uses start id 2.
        service.onStartCommand(post(Collections.singletonList("two"), "conv3"), 0, 2);
        TestSupport.idle();
        // This passes only if the second start walks its own friend list from the beginning and
        // posts its own message, leaving "one" out of conv3.
        assertEquals(Collections.singletonList("two"), sharedTitles("conv3"));
    }

    /** A list of messages reaches every chosen friend whole. */
    @Test
    public void sharedListReachesEveryFriend() {
        // Two messages to two conversations should produce four writes: both titles in each chat.
        Robolectric.buildService(ShareIntentPostService.class, post(Arrays.asList("a", "b"), "conv1", "conv2")).create().startCommand(0, 1);
        TestSupport.idle();
        assertEquals(Arrays.asList("a", "b"), sharedTitles("conv1"));
        assertEquals(Arrays.asList("a", "b"), sharedTitles("conv2"));
    }

    /** A share-list holder rebound to another row shows and selects that row, never the earlier one. */
    @Test
    public void reboundShareRowsShowAndSelectTheirOwnItem() {
        // A bare FragmentActivity gives the adapter a context without running the share screen.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        ArrayList<FriendAddingModel> friends = new ArrayList<>();
        friends.add(new FriendAddingModel(user(mBob, "Bob Stone"), "FriendReqAccept", "c1", "people", 1));
        friends.add(new FriendAddingModel(user(mAnn, "Ann Lee"), "FriendReqAccept", "c2", "people", 1));
        // FRIENDS mode receives an empty page list; ROOM mode below is built with the shorter
        // constructor.
        SharingIntentListAdapter people = new SharingIntentListAdapter(activity, friends, SharingIntentListAdapter.FRIENDS, null, new ArrayList<PageJoinModel>());
        SharingIntentListAdapter.ViewHolder row = people.onCreateViewHolder(parent, 0);
        // Binding row 0 and then idling lets Bob's details load into the holder before it is
        // reused.
        people.onBindViewHolder(row, 0);
        TestSupport.idle();
        // The holder is rebound to Ann's row without idling, so her details are still pending.
        people.onBindViewHolder(row, 1);
        // tapped before the second friend's details arrive
        row.itemView.findViewById(R.id.friendradiobtn).performClick();
        // While Ann's details are pending the name stays empty rather than still showing Bob's.
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        TestSupport.idle();
        assertEquals("Ann Lee", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        // The click made before the details arrived selected nothing.
        assertTrue(people.getSelectedList().isEmpty());
        row.itemView.findViewById(R.id.friendradiobtn).performClick();
        // Once the row is current, a click selects exactly the friend at position 1.
        assertEquals(Collections.singletonList(friends.get(1)), people.getSelectedList());

        ArrayList<RoomJoinModel> roomList = new ArrayList<>();
        roomList.add(new RoomJoinModel("r1", "One", "", "Open", mBob, "1"));
        roomList.add(new RoomJoinModel("r2", "Two", "", "Open", mBob, "2"));
        SharingIntentListAdapter rooms = new SharingIntentListAdapter(activity, roomList, SharingIntentListAdapter.ROOM, null);
        row = rooms.onCreateViewHolder(parent, 0);
        rooms.onBindViewHolder(row, 0);
        ImageButton radio = (ImageButton) row.itemView.findViewById(R.id.friendradiobtn);
        // This click selects room "r1" through the holder while it shows position 0.
        radio.performClick();
        rooms.onBindViewHolder(row, 1);
        // After rebinding to position 1, the unselected room must show the unchecked icon, not the
        // state left from r1.
        assertEquals(R.drawable.ic_radio_button_unchecked_black_24dp, shadowOf(radio.getDrawable()).getCreatedFromResId());
        radio.performClick();
        rooms.onBindViewHolder(row, 0);
        // Back on position 0, r1 is still selected and shows the checked icon; the click on
        // position 1 also selected r2.
        assertEquals(R.drawable.ic_radio_button_checked_black_24dp, shadowOf(radio.getDrawable()).getCreatedFromResId());
        assertEquals(2, rooms.getRoomSelectedList().size());
    }

    @Test
    public void signedOutShareAsksToSignInFirst() {
        // The user is signed out, so the share screen has nobody to post as.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi");
        SharingIntentShareListActivity activity = Robolectric.buildActivity(SharingIntentShareListActivity.class, send).setup().get();
        TestSupport.idle();
        // A signed-out share should open sign-in and close the share screen.
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newTokenIsKeptAndStoredWithTheUser() {
        // A token refresh should save the token both in local preferences and in the user's
        // record.
        Robolectric.setupService(FcmInstialisationService.class).onTokenRefresh();
        TestSupport.idle();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, FcmPref.getInstance(mApp).getFcm());
        assertEquals(token, TestSupport.read("userdetail/" + mAnn + "/fcmToken"));
    }

    /** Queues a payload as the app does and delivers its push as the system would. */
    private void push(FcmMessagging service, Object payload) {
        // Queues the payload under the single token "token"; the app stores it under
        // "externalnotificaiton", spelled as it is in the code.
        new ExternalNotificationSendPresenter().sendNotification(new ArrayList<>(Collections.singletonList("token")), payload);
        TestSupport.idle();
        Map<?, ?> queue = (Map<?, ?>) TestSupport.read("externalnotificaiton");
        // The greatest key is taken to be the newest entry, which holds only when the keys sort by
        // creation.
        String newest = Collections.max(((Map<String, ?>) queue).keySet());
        // The push data carries only the queue key under "uid"; the service loads the payload from
        // the store by that key.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("uid", newest)));
        TestSupport.idle();
    }

    private ChatModel chatFrom(String uid, String name, String text) {
        ChatModel model = new ChatModel(user(uid, name), new OtherTextDataModel(text, "", "", text));
        // Attaches a friend entry for conv1 whose user is Ann.
        model.friendAddingModel = new FriendAddingModel(user(mAnn, "Ann Lee"), "FriendReqAccept", "conv1", "people", 1);
        return model;
    }

    @Test
    public void pushesShowOneNotificationPerSenderAndOneForANearbyRoom() {
        FcmMessagging service = Robolectric.setupService(FcmMessagging.class);
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

        // Two pushes from the same sender should merge into one notification that shows the later
        // text, "second".
        push(service, chatFrom(mBob, "Bob Stone", "first"));
        push(service, chatFrom(mBob, "Bob Stone", "second"));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Bob Stone", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("second", shadowOf(shown.get(0)).getContentText().toString());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(FriendsMessagesActivity.class.getName(), open.getComponent().getClassName());

        RoomCreationModel room = new RoomCreationModel();
        room.setRoomId("room1");
        room.setName("Chess club");
        // A room payload gets its own notification, separate from the chat one, so the count rises
        // to 2.
        push(service, room);
        shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        // The room notification is looked up by notification id 2.
        Notification roomNote = shadowOf(manager).getNotification(2);
        assertEquals("Chess club", shadowOf(roomNote).getContentTitle().toString());
        assertEquals(NotificationActivity.class.getName(), shadowOf(roomNote.contentIntent).getSavedIntent().getComponent().getClassName());

        // With the app marked as in the foreground, a push from a new sender "carl" must not add a
        // notification.
        FcmPref.getInstance(mApp).saveIsForeGround(true);
        push(service, chatFrom("carl", "Carl Moss", "hi"));
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void eachChatNotificationOpensItsOwnSendersChat() {
        FcmMessagging service = Robolectric.setupService(FcmMessagging.class);
        push(service, chatFrom("cara", "Cara Bell", "hi"));
        // Different senders get separate notifications; each one's "values" extra must name the
        // sender shown in its title.
        push(service, chatFrom(mBob, "Bob Stone", "hello"));
        List<Notification> shown = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            FriendAddingModel opens = shadowOf(notification.contentIntent).getSavedIntent().getParcelableExtra("values");
            assertEquals(shadowOf(notification).getContentTitle().toString(), opens.getModel().getSenderName());
        }
    }

    @Test
    public void launcherBadgeFollowsTheCountWhichTheStartResets() {
        // A preset unread total of 4 lets the test see that starting the splash screen resets it.
        FirebaseDatabase.getInstance().getReference("totalUnreadCount").child(mAnn).setValue(4);
        TestSupport.idle();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idle();
        // The stored total reads back as 0L because the database returns whole numbers as Long.
        assertEquals(0L, TestSupport.read("totalUnreadCount/" + mAnn));

        // The splash screen starts the badge service, but the test has to run it itself.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(LaucherIconBadgeService.class.getName(), started.getComponent().getClassName());
        ServiceController<LaucherIconBadgeService> badge = Robolectric.buildService(LaucherIconBadgeService.class, started).create().startCommand(0, 1);
        // Writing 3 after the service has started should trigger a broadcast carrying the new
        // count.
        FirebaseDatabase.getInstance().getReference("totalUnreadCount").child(mAnn).setValue(3);
        TestSupport.idle();
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(LaucherIconBadgeService.ACTION_BADGE_COUNT_UPDATE, last.getAction());
        // -1 as the default makes a missing extra fail the check instead of passing as 0.
        assertEquals(3, last.getIntExtra("badge_count", -1));
        // The service and the activity are shut down at the end of the test.
        badge.destroy();
        splash.finish();
    }
}
