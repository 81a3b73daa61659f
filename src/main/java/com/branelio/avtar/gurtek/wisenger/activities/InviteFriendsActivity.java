/*
 * Shows an invite screen with one InviteFriendFragment page, either for inviting friends to a room
 * or for inviting phone contacts after sign-up. The two static openers put the invite type, and
 * for rooms the room model, into the intent. onCreate reads them back and builds the page from
 * them, and the fragment can read them again through getModel and getInviteType. For a sign-up
 * intent type, ReadContacts loads the device contacts in the background, sorts them by name and
 * hands them to the page. Room join requests go out one recipient at a time: each finished push
 * bumps that user's count and starts the next, with cPosition as the shared index into
 * selectedlist.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.constants.NotificationType;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.joinus.InviteFriendFragment;
import com.branelio.avtar.gurtek.wisenger.utils.MPermissions;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements the fragment's listener so the page can ask for the room model and invite type, and
 * can trigger the move to HomeActivity.
 */
public class InviteFriendsActivity extends BaseActivity implements InviteFriendFragment.InviteIntractionListener{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TextView mSendSkipBtn;
    private ViewPagerAdapter adapter;
    private ProgressBar bar;
    /**
     * Stays null until ReadContacts finishes, and the page-change listener checks for that before
     * using it.
     */
    ArrayList<FriendAddingModel> mContactList;


    /**
     * INVITE_TYPE_SIGN_UP is compared against intenttype, while ROOMINVITE and OTHER are compared
     * against type, so OTHER and INVITE_TYPE_SIGN_UP sharing the value 2 do not collide.
     */
    public static int INVITE_TYPE_SIGN_UP = 2;
    public static int INVITE_TYPE_FRIENDS = 3;
    public static int ROOMINVITE = 0;
    public static int OTHER = 2;
    private RoomJoinModel roomModel;
    private int type;
    /**
     * onCreate overwrites this from INVITE_INTENT_TYPE with -10 as the fallback, so the contact
     * read starts only when the extra is exactly 2.
     */
    private int intenttype = -1;
    private ArrayList<FriendAddingModel> selectedlist;
    /**
     * Index in selectedlist of the recipient whose request is in flight; only the completion
     * callback in sendNotification advances it.
     */
    private int cPosition = 0;

    /**
     * Sets only the invite type, so roomModel is null for screens opened this way.
     */
    public static void openInviteActiivty(Activity activity,int invite) {
        Intent in = new Intent(activity, InviteFriendsActivity.class);
        in.putExtra(ListHoldKey.ROOMMATES_INVITE_TYPE,invite);
        activity.startActivity(in);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        roomModel=getIntent().getParcelableExtra(ListHoldKey.ROOM_MODEL_LIST);
        // The fallback 1 matches neither ROOMINVITE nor OTHER, so such a screen gets the PHONE
        // page and its skip button opens HomeActivity.
        type=getIntent().getIntExtra(ListHoldKey.ROOMMATES_INVITE_TYPE,1);
        intenttype=getIntent().getIntExtra(ListHoldKey.INVITE_INTENT_TYPE,-10);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bar= (ProgressBar) findViewById(R.id.progressbar);

        mSendSkipBtn = (TextView) findViewById(R.id.send_skip_text);
        viewPager= (ViewPager) findViewById(R.id.viewpager);
        tabLayout= (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager(viewPager);

        mSendSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Room and OTHER invites return to the previous screen; every other type,
                // including the fallback 1 and INVITE_TYPE_FRIENDS, opens HomeActivity instead.
                if (type==ROOMINVITE){
                    onBackPressed();
                    return;
                }else if (type==OTHER){
                    onBackPressed();
                    return;
                }
                tohomeActivity();
            }
        });

        // Tabs are hidden because setupViewPager only ever adds a single page.
        tabLayout.setVisibility(View.GONE);

        if (intenttype == INVITE_TYPE_SIGN_UP) {
            // From Android M on, contacts need a runtime permission; if it is missing, the read is
            // deferred to onRequestPermissionsResult once the user answers the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (MPermissions.checkPermissionReadContacts(this)) {
                    new ReadContacts(this).execute();
                } else {
                    MPermissions.requestPermissionForConatacts(this);
                }
            } else {
                new ReadContacts(this).execute();
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On each page selection, hands the loaded contacts to the page at adapter index
                // 1. This is skipped while ReadContacts has not yet set mContactList.
                if (mContactList!=null){
                    InviteFriendFragment fragment= (InviteFriendFragment) adapter.getItem(1);
                    fragment.setAdapter(mContactList,1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Fetches the current user's own detail asynchronously, converts it to a UserModel, and wraps
     * it with roomModel in a "RoomJoinReq" notification addressed to senderId. The send happens
     * only inside that callback.
     */
    private void sendpageJoinReq(String senderId) {
        new NotificationType().setNotificationType("RoomJoinReq");
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.
                        getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()),
                new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(UserDetail detail) {
                        UserModel userModel= Utils.detailToUserModel(detail);
                        NotificaitonReqModel model=new NotificaitonReqModel("", "RoomJoinReq", userModel, roomModel);
                        sendNotification(model,senderId);

                    }
                });
    }

    /**
     * Pushes the request to the recipient's notification queue. The callback runs the next step
     * whether or not e is set. Example with three selected friends, starting at index 0: the
     * callbacks move cPosition to 1 and 2 and send to those friends; at 3 the chain stops and, for
     * room or OTHER types, leaves the screen.
     */
    private void sendNotification(NotificaitonReqModel model, final String senderId) {
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.
                        getNotificationQueueChilds(senderId),
                model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        increaseNotificationCount(senderId);
                        cPosition=cPosition+1;
                        // Send to the next selected friend, or leave once all are done
                        if (cPosition<selectedlist.size()){
                            FriendAddingModel model = selectedlist.get(cPosition);
                            sendpageJoinReq(model.getModel().getSenderId());
                        }else {
                            if (type==ROOMINVITE || type==OTHER){
                                onBackPressed();
                                bar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Raises the recipient's notification counter so their unread badge reflects the newly queued
     * request.
     */
    private void increaseNotificationCount(String senderId) {
        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(senderId,true);
    }


    /**
     * Reads the selections from whichever page is showing, which is always the single page added
     * in setupViewPager.
     */
    private ArrayList<FriendAddingModel> getSelectedFriendList() {
        InviteFriendFragment fragment= (InviteFriendFragment) adapter.getItem(viewPager.getCurrentItem());
        return fragment.getSelectedFriends();
    }

    @Override
    public void tohomeActivity() {
        Intent i=new Intent(this,HomeActivity.class);
        startActivity(i);
    }

    /**
     * Adds exactly one page: EMAIL for ROOMINVITE and PHONE for every other type. Both receive
     * intenttype so the fragment knows whether this is a sign-up invite.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (type==ROOMINVITE){
            adapter.addFragment(InviteFriendFragment.newInstance(InviteFriendFragment.EMAIL_INVITE,intenttype),"EMAIL");
        }
        if (type != ROOMINVITE) {
            adapter.addFragment(InviteFriendFragment.newInstance(InviteFriendFragment.PHONE_NUMBER_INVITE, intenttype), "PHONE");
        }

        viewPager.setAdapter(adapter);
    }

    @Override
    public RoomJoinModel getModel() {
        return roomModel;
    }

    @Override
    public int getInviteType() {
        return type;
    }


    public static void openInviteActiivty(RoomActivity activity, RoomJoinModel model) {
        Intent in = new Intent(activity, InviteFriendsActivity.class);
        in.putExtra(ListHoldKey.ROOMMATES_INVITE_TYPE,ROOMINVITE);
        in.putExtra(ListHoldKey.ROOM_MODEL_LIST,model);
        activity.startActivity(in);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            new ReadContacts(this).execute();
        }
    }

    /**
     * Shows a blocking progress dialog on the UI thread, queries contacts off it, then sorts the
     * result and hands it to the page in onPostExecute.
     */
    class ReadContacts extends AsyncTask<ArrayList<FriendAddingModel>, String, ArrayList<FriendAddingModel>> {

        ArrayList<FriendAddingModel> contactList;
        private Activity activity;
        private ProgressDialog pDialog;
        int counter;
        private Handler updateBarHandler;
        Cursor cursor;

        public ReadContacts(Activity activity) {
            this.activity = activity;
            // The Handler is bound to the thread that builds the task, which is the main thread in
            // every shown caller, so its posts may touch pDialog.
            updateBarHandler = new Handler();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Reading contacts...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected ArrayList<FriendAddingModel> doInBackground(ArrayList<FriendAddingModel>... params) {
            return getContacts();
        }

        /**
         * Walks every contact row and keeps only contacts that have a phone number. Because the
         * setters are called inside each inner loop, the last phone number and last email found
         * win. Example: a contact with numbers A and B and no email yields phone B and no sender
         * id.
         */
        public ArrayList<FriendAddingModel> getContacts() {
            contactList = new ArrayList<>();
            String phoneNumber = null;
            String email = null;

            Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
            String _ID = ContactsContract.Contacts._ID;
            String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
            String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

            Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
            String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

            Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            String EmailCONTACT_ID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
            String DATA = ContactsContract.CommonDataKinds.Email.DATA;

            ContentResolver contentResolver = activity.getContentResolver();

            cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
            // An empty address book skips the loop and returns an empty list.
            if (cursor.getCount() > 0) {
                counter = 0;
                while (cursor.moveToNext()) {
                    FriendAddingModel contact = new FriendAddingModel();
                    // Progress text is posted to the UI thread because the dialog cannot be
                    // updated from the background thread.
                    updateBarHandler.post(new Runnable() {
                        public void run() {
                            pDialog.setMessage("Reading contacts : " + counter++ + "/" + cursor.getCount());
                        }
                    });
                    String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
                    String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                    // The provider returns HAS_PHONE_NUMBER as a text "0" or "1", hence the parse.
                    int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));
                    if (hasPhoneNumber > 0) {
                        UserModel userModel = new UserModel();
                        userModel.setSenderName(name);
                        // Query and loop for every phone number of the contact
                        Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[]{contact_id}, null);
                        while (phoneCursor.moveToNext()) {
                            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
                            userModel.setPhoneNumber(phoneNumber);

                        }
                        phoneCursor.close();

                        Cursor emailCursor = contentResolver.query(EmailCONTENT_URI, null, EmailCONTACT_ID + " = ?", new String[]{contact_id}, null);
                        while (emailCursor.moveToNext()) {
                            email = emailCursor.getString(emailCursor.getColumnIndex(DATA));
                            userModel.setSenderId(email);
                        }
                        emailCursor.close();

                        contact.setModel(userModel);
                        contactList.add(contact);
                    }
                }
            }
            return contactList;
        }

        @Override
        protected void onPostExecute(ArrayList<FriendAddingModel> contacts) {
            super.onPostExecute(contacts);
            // The dialog closes 500 ms later, after any progress messages still queued on the
            // handler have run.
            updateBarHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pDialog.cancel();
                }
            }, 500);
            // Orders contacts by display name, ignoring case, so "alice" sorts before "Bob".
            Collections.sort(contacts, new Comparator<FriendAddingModel>() {
                @Override
                public int compare(FriendAddingModel friendAddingModel, FriendAddingModel t1) {
                    return friendAddingModel.getModel().getSenderName().compareToIgnoreCase(t1.getModel().getSenderName());
                }
            });
            mContactList=contacts;
            if (contacts!=null){
                // Index 0 is the only page setupViewPager adds.
                InviteFriendFragment fragment= (InviteFriendFragment) adapter.getItem(0);
                fragment.setAdapter(mContactList,1);
            }
        }



    }

    /**
     * Keeps only contacts whose sender id, filled from the contact's email, is non-empty. It
     * expects mContactList to be loaded already.
     */
    private ArrayList<FriendAddingModel> createEmailDataList() {
        ArrayList<FriendAddingModel> list = new ArrayList<>();
        for (int i = 0; i < mContactList.size(); i++) {
            FriendAddingModel m = mContactList.get(i);
            if (m.getModel()!=null &&
                    m.getModel().getSenderId()!=null && !m.getModel().getSenderId().isEmpty()){
                list.add(m);
            }
        }
        return list;
    }
}
