/*
 * Lists blocked users, each row with an Unblock button. A tap starts a chain of Firebase writes.
 * First the current user's friend relation to that user is set to "UNKNOWN", then the mirror entry
 * under the other user's friend list. After that, the BLOCKUSER node is removed on both sides.
 * Each relation write starts from the previous one's completion callback, so the steps run in
 * order, while the two removals are issued back to back without waiting.
 */
package com.branelio.avtar.gurtek.wisenger.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;

import java.util.ArrayList;

public class BlockUserListAdapter extends RecyclerView.Adapter<BlockUserListAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * Held as passed in, so rows and the item count follow this list directly.
     */
    ArrayList<FriendAddingModel> blockList;

    private final ImageLoader imageLoader;

    public BlockUserListAdapter(final Activity activity,
                                ArrayList<FriendAddingModel> blockList,
                                ImageLoader imageLoader) {

        this.activity = activity;
        this.blockList = blockList;
        this.imageLoader=imageLoader;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.inflt_invite_people, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.personName.setText(blockList.get(position).getModel().getSenderName());
        holder.personEmail.setText(blockList.get(position).getModel().getSenderEmail());
        holder.blockText.setText(R.string.unblock);
        // A recycled row may have been disabled by an unblock tap on another user.
        holder.blockText.setEnabled(true);
        // A missing or empty profile string skips image loading.
        if (blockList.get(position).getModel().getSenderProfile() != null
                && blockList.get(position).getModel().getSenderProfile().length() > 0) {
            imageLoader.loadImage(holder.personImage, blockList.get(position).getModel().getSenderProfile(), false);
        }
        // The tag is reset on every bind, so the click handler reads the position of the row's
        // current binding rather than the one captured when the listener was first set.
        holder.blockText.setTag(position);
        holder.blockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) holder.blockText.getTag();
                // Disabling the button stops a second tap from starting a duplicate unblock chain
                // while the writes are still in flight.
                holder.blockText.setEnabled(false);
                setUnBlockTypeCurrentUser(pos);
            }
        });

    }

    /**
     * First link of the chain. It writes the current user's side of the relation, then hands the
     * same position to the next step once the write reports completion.
     */
    private void setUnBlockTypeCurrentUser(final int pos) {
        ArrayList<String> childs = ChildsListRef.getFriendListChilds();
        childs.add(blockList.get(pos).getModel().getSenderId());
        childs.add(FireBaseChilds.FRIENDRELATION);
        FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, "UNKNOWN", new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception error) {
                // The next step starts whatever error the callback carries.
                setunBlockTypeOtherUser(pos);
            }
        });
    }

    /**
     * Builds the mirror path by hand: friend list root, then the blocked user's id, then the
     * current user's uid, then the relation child. For example, with ids B and A this gives
     * root/B/A/relation.
     */
    private void setunBlockTypeOtherUser(final int pos) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(blockList.get(pos).getModel().getSenderId());
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.FRIENDRELATION);

        FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, "UNKNOWN", new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception error) {
                unBlockBothUser(pos);
            }
        });
    }

    /**
     * Removes the block marker on the current user's side, then at once on the other user's side,
     * without waiting for the first removal to finish.
     */
    private void unBlockBothUser(int position) {
        ArrayList<String> childs = ChildsListRef.getFriendListChilds();
        childs.add(blockList.get(position).getModel().getSenderId());
        childs.add(FireBaseChilds.BLOCKUSER);
        FireBaseDataRefrenceUtils.getInstance().removevalue(childs, false);

        unBlockFromOhteruserList(position);
    }

    private void unBlockFromOhteruserList(int position) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(blockList.get(position).getModel().getSenderId());
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(FireBaseChilds.BLOCKUSER);
        FireBaseDataRefrenceUtils.getInstance().removevalue(childs, false);
    }


    @Override
    public int getItemCount() {
        return blockList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView personName, personEmail, blockText;
        private ImageView personImage;

        public ViewHolder(View itemView) {
            super(itemView);

            personName = (TextView) itemView.findViewById(R.id.name);
            personEmail = (TextView) itemView.findViewById(R.id.subText);
            blockText = (TextView) itemView.findViewById(R.id.friendradiobtn);
            personImage = (ImageView) itemView.findViewById(R.id.person_image);
        }
    }
}
