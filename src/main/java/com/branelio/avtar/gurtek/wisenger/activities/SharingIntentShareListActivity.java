/*
 * Lets a signed-in user pick recipients across four tabs and hands the chosen lists and a chat
 * model to ShareIntentPostService. The model either arrives with the starting intent, for an
 * in-app open through openA, or is built asynchronously from a share intent's text and subject
 * once the user's own profile data has loaded. The floating button reads each tab's selection by
 * position, so the tab order in setupViewPager must match the casts in the click listener. After
 * the hand-off the screen closes, and the post itself runs in the service.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.auth.AuthActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ChatModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.OtherTextDataModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.YouTubeModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.shareintentfrg.PeopleShareListFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.shareintentfrg.RoomShareListFragment;
import com.branelio.avtar.gurtek.wisenger.services.ShareIntentPostService;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;

public class SharingIntentShareListActivity extends BaseActivity {


    /**
     * Extra keys written by openA and read in onCreate. The presence of ACTIVITY_TYPE alone marks
     * an in-app open as opposed to an external share.
     */
    private static final String ACTIVITY_TYPE = "activityType";
    private static final String CHAT_MODEL = "chatmodel";


    /**
     * Tab titles. PROFILE, PRIVATE and PAGE are also passed to each PeopleShareListFragment to
     * choose the list it shows.
     */
    public static final String APP_SHARING = "AppSharing";
    public static final String PAGE = "PAGE";
    public static final String PRIVATE = "PRIVATE";
    public static final String PROFILE = "PROFILE";
    public static final String ROOM = "ROOM";

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton mFloatingBtn;
    public static final int CHAT_SHARE = 2;


    /**
     * Opens this screen from inside the app. Only the presence of the openType extra is checked
     * later, not its value, and the model is read back with getParcelableExtra.
     */
    public static void openA(Activity activity, int openType, ChatModel model) {

        Intent i = new Intent(activity, SharingIntentShareListActivity.class);
        i.putExtra(ACTIVITY_TYPE, openType);
        i.putExtra(CHAT_MODEL, model);
        activity.startActivity(i);

    }

    /**
     * Stays null when the user is not signed in, because setupViewPager is then skipped.
     */
    private ViewPagerAdapter adapter;
    /**
     * intentChatModel holds an in-app model, and chatModel is what gets sent. The two strings
     * default to empty so that split and contains still work when a share carries no text or
     * subject.
     */
    private ChatModel intentChatModel;
    private ChatModel chatModel;
    private String sharingLink = "";
    private String description = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing_intent_share_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.send_to);

        mFloatingBtn = (FloatingActionButton) findViewById(R.id.floating_btn);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their titles from the adapter once setupViewPager sets it.
        tabLayout.setupWithViewPager(viewPager);
        // The tabs and adapter are built only for a signed-in user. Otherwise the auth screen is
        // started instead, and this screen, which has nothing to send with, closes.
        if (FireBaseAuthUtils.getInstance().isSignIn()) {
            setupViewPager(viewPager);
        } else {
            startActivity(new Intent(this, AuthActivity.class));
            L.sT(getApplicationContext(), "Please Login or Register First...");
            finish();

        }
        // An in-app open carries its model. A share intent needs one built from EXTRA_TEXT and
        // EXTRA_SUBJECT, for a signed-in user.
        if (getIntent().hasExtra(ACTIVITY_TYPE)) {
            intentChatModel = getIntent().getParcelableExtra(CHAT_MODEL);
        } else if (FireBaseAuthUtils.getInstance().isSignIn()) {
            // Sending waits until the model is built.
            mFloatingBtn.setEnabled(false);
            prepareChatmodel();// opened from another app's share intent: build the chat model from the shared extras
        }
        // Attached on both open paths. For a share intent the button stays disabled until
        // prepareChatmodel finishes.
        mFloatingBtn.setOnClickListener(mFloatingClickListener);

    }

    /**
     * Loads the current user's detail record, converts it to the sender UserModel, then chooses
     * the payload type from EXTRA_TEXT. Everything runs in the callback, so chatModel is set and
     * the button is re-enabled only after the data arrives.
     */
    private void prepareChatmodel() {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                UserModel userModel = Utils.detailToUserModel(detail);

                Bundle b = getIntent().getExtras();
                if (getIntent().getExtras().get(Intent.EXTRA_TEXT) != null) {
                    sharingLink = b.getString(Intent.EXTRA_TEXT);

                }
                if (b.get(Intent.EXTRA_SUBJECT) != null) {
                    description = b.getString(Intent.EXTRA_SUBJECT);
                }

                String[] linkParts = sharingLink.split("/");
                if (sharingLink.contains("https://you")) {
                    String videoId = linkParts[linkParts.length - 1];
                    YouTubeModel youTubeModel = new YouTubeModel(videoId, sharingLink, description);


                    chatModel = new ChatModel(userModel, youTubeModel);
                } else {//any other shared link or text
                    String[] titlesub;
                    // Example: the subject Read "My Post" splits on the quote into ["Read ", "My
                    // Post"], so the title is "My Post". A subject of only a quote character
                    // splits into an empty array, and the whole description is used instead.
                    titlesub = description.split("\"");
                    String title;
                    if (titlesub.length > 0) {
                        title = titlesub[titlesub.length - 1];
                    } else {
                        title = description;
                    }
                    String through = "";
                    if (linkParts.length > 2) {
                        through = linkParts[2];
                    }
                    OtherTextDataModel model = new OtherTextDataModel(sharingLink, description, through, title);
                    chatModel = new ChatModel(userModel, model);
                }
                mFloatingBtn.setEnabled(true);


            }
        });

    }


    private View.OnClickListener mFloatingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Fragments are fetched by index 0 to 3 in the order setupViewPager added them. Index
            // 2 is a people fragment but yields pages rather than friends.
            ArrayList<FriendAddingModel> selectedFriendProfileList = ((PeopleShareListFragment) adapter.getItem(0)).getSelectedFriendList();
            ArrayList<FriendAddingModel> selectedFriendList = ((PeopleShareListFragment) adapter.getItem(1)).getSelectedFriendList();
            ArrayList<UserDetail> selectedPageList = ((PeopleShareListFragment) adapter.getItem(2)).getSelectedPageList();
            ArrayList<RoomJoinModel> selectedRoomList = (((RoomShareListFragment) adapter.getItem(3))).getSelectedRoomList();

            // An in-app open never builds chatModel, so the intent's model is copied in here
            // before sending.
            if (getIntent().hasExtra(ACTIVITY_TYPE)) {
                chatModel = intentChatModel;
            }
            startShareIntentService(selectedFriendProfileList, selectedFriendList, selectedPageList, selectedRoomList, chatModel);


        }
    };

    private void startShareIntentService(ArrayList<FriendAddingModel> selectedFriendProfileList, ArrayList<FriendAddingModel> selectedFriendList, ArrayList<UserDetail> selectedPageList, ArrayList<RoomJoinModel> selectedRoomList, ChatModel chatModel) {
        // The service takes its lists in a different order from this method's parameters: private
        // friends, rooms, profile friends, then pages.
        ShareIntentPostService.startPostService(this, selectedFriendList, selectedRoomList, selectedFriendProfileList, selectedPageList, chatModel);
        L.sT(this, "Sending Message...");
        // Closes the screen right after the hand-off. Sending continues in the service.
        onBackPressed();
    }


    /**
     * The order of addFragment calls fixes the indexes that mFloatingClickListener casts and
     * reads.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(PeopleShareListFragment.newInstance(PROFILE), PROFILE);
        adapter.addFragment(PeopleShareListFragment.newInstance(PRIVATE), PRIVATE);
        adapter.addFragment(PeopleShareListFragment.newInstance(PAGE), PAGE);
        adapter.addFragment(RoomShareListFragment.newInstance(), ROOM);
        viewPager.setAdapter(adapter);


    }

}
