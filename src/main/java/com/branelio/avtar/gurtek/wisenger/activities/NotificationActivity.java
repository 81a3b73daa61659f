/*
 * Lists the signed-in user's queued notifications. onCreate resets the unread count to "0" and
 * then listens on the user's notification queue. Each snapshot rebuilds the notification list and
 * a parallel list of keys. The display-message-code map is then fetched and a fresh adapter is
 * built from all three. The clear button asks for confirmation and then removes the user's whole
 * queue.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.adapters.NotificationAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationActivity extends BaseActivity {

    private FireBaseDataRefrenceUtils mDataRef;
    private NotificationAdapter mAdapter;
    private RecyclerView mRecycleView;
    private ArrayList<NotificaitonReqModel> notificationsList;
    private ProgressBar mBar;
    private TextView mClearNotificaiton;
    /**
     * Firebase keys of the queue entries, matched to notificationsList by index.
     */
    private ArrayList<String> notikeys;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mClearNotificaiton=findViewById(R.id.clear_notification);
        mClearNotificaiton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg=getString(R.string.clear_notificaiton);
                Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the whole notification queue of the current user, not just the
                        // entries shown.
                        FireBaseDataRefrenceUtils.getInstance().removevalue(ChildsListRef.getNotificationQueueChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()),false);

                    }
                },NotificationActivity.this);
            }
        });
        mToolbar.setTitle("Notification");
        mToolbar.setTitleTextColor(Color.WHITE);
        mBar= (ProgressBar) findViewById(R.id.progressBar);
        notificationsList=new ArrayList<>();
        notikeys=new ArrayList<>();
        mDataRef= FireBaseDataRefrenceUtils.getInstance();
        getNotifications();
        mRecycleView = findViewById(R.id.recycle_view);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Listens on the user_notification / uid / queue path and zeroes the unread count at the same
     * time, since opening this screen counts as reading.
     */
    private void getNotifications() {
        mBar.setVisibility(View.VISIBLE);
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.USER_NOTIFICATION);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.USER_NOTIFICATION_QUEUE);
        makeNotificationUnreadcountZero();
        mDataRef.getDataValueEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // Clears both lists together so each snapshot replaces the previous contents and
                // the keys stay aligned with their models.
                if (notificationsList.size()>0){
                    notificationsList.clear();
                    notikeys.clear();
                }
                for (DataSnapshot shot:snapshot.getChildren()
                     ) {
                    NotificaitonReqModel model=shot.getValue(NotificaitonReqModel.class);
                    notificationsList.add(model);
                    notikeys.add(shot.getKey());
                }
                getDisplayMessageCodes(notificationsList,notikeys);
            }
        });
    }

    /**
     * The count is written as the string "0".
     */
    private void makeNotificationUnreadcountZero() {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.USER_NOTIFICATION);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.USER_NOTIFICATION_COUNT);
        mDataRef.setsingleValue(childs, "0",null);

    }

    /**
     * Each snapshot leads to a fresh read of the code-to-text map. The spinner is hidden only once
     * that map arrives, just before the adapter is set.
     */
    private void getDisplayMessageCodes(final ArrayList<NotificaitonReqModel> notificationsList, final ArrayList<String> notikeys) {
        ArrayList<String> childs=new ArrayList<>();
        childs.add(FireBaseChilds.DISPLAYMESSAGECODEREF);
        mDataRef.getDataByKey(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                mBar.setVisibility(View.GONE);
                HashMap<String, String> map = (HashMap<String, String>) snapshot.getValue();
                setNotiAdapter(notificationsList, map,notikeys);

            }
        });
    }

    /**
     * Builds a new adapter on every update, passing the imageLoader inherited from BaseActivity.
     */
    private void setNotiAdapter(ArrayList<NotificaitonReqModel> notificationsList, HashMap<String, String> map, ArrayList<String> notikeys) {
        mAdapter = new NotificationAdapter(this,notificationsList, map,notikeys,imageLoader);
        mRecycleView.setAdapter(mAdapter);
    }

}
