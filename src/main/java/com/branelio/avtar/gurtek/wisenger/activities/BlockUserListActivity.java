/*
 * Lists the users whom the signed-in user has blocked. onCreate sets up the list and toolbar, then
 * asks FireBaseDataRefrenceUtils for friend-list entries, passing the value "Blocked" and the
 * FRIENDRELATION key. The callback keeps only blocks made by the current user and hands them to
 * setAdapter, which toggles the empty message and installs a fresh adapter.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.adapters.BlockUserListAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;

import java.util.ArrayList;

public class BlockUserListActivity extends BaseActivity {

    private RecyclerView mRecycleView;
    private Toolbar toolbar;
    private TextView mEmptyText;
    private ArrayList<FriendAddingModel> mBlockList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user_list);
        mRecycleView = (RecyclerView) findViewById(R.id.recycle_view);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));

        // The toolbar arrow goes through onBackPressed, so the base rule of finishing on the last
        // back-stack entry applies here too.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(R.string.block_list);
        toolbar.setTitleTextColor(Color.WHITE);
        getBlockUserList();

    }

    private void getBlockUserList() {
        FireBaseDataRefrenceUtils.getInstance().searchDataByWithValueEvent(
                ChildsListRef.getFriendListChilds(),
                "Blocked",
                FireBaseChilds.FRIENDRELATION,
                new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        // Each callback starts a new list, so results are rebuilt rather than
                        // appended.
                        mBlockList = new ArrayList<FriendAddingModel>();
                        if (snapshot.getValue() != null) {
                            for (DataSnapshot shot : snapshot.getChildren()) {
                                FriendAddingModel model = shot.getValue(FriendAddingModel.class);
                                // Entries without block data are skipped. Of the rest, only
                                // entries whose blocker id equals the current user's uid are kept.
                                // This needs a signed-in user, because the uid is read directly.
                                if (model.getBlockusermodel() != null) {
                                    if (model.getBlockusermodel().getByUserId().equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()))
                                        mBlockList.add(model);
                                }
                            }


                        }
                        // Runs even when the snapshot is empty, so the empty message appears when
                        // there are no results.
                        setAdapter(mBlockList);
                    }
                });
    }

    private void setAdapter(ArrayList<FriendAddingModel> blockList) {
        if (blockList.size() == 0) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.GONE);
        }
        // A new adapter is built on every call, and it shares the base activity's image loader.
        BlockUserListAdapter adapter = new BlockUserListAdapter(this, blockList, imageLoader);

        mRecycleView.setAdapter(adapter);
    }
}
