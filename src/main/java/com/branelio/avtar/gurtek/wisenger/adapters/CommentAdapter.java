/*
 * Binds comments stored under a Firebase reference to list rows through FirebaseUI's adapter. The
 * base class listens on dbRef and calls populateViewHolder with each child deserialized as a
 * Comment. Rows show the author name, the comment text, a relative time and the profile picture.
 */
package com.branelio.avtar.gurtek.wisenger.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.Comment;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

public class CommentAdapter extends FirebaseRecyclerAdapter<Comment,CommentAdapter.MViewHolder> {

    private Activity mActivity;
    private ImageLoader mImageLoader;

    public CommentAdapter(DatabaseReference dbRef, Activity activity,ImageLoader imageLoader) {
        // The layout and holder class given here match the ones that onCreateViewHolder inflates
        // and builds directly.
        super(Comment.class, R.layout.popup_list_item,CommentAdapter.MViewHolder.class,dbRef);
        mActivity = activity;
        mImageLoader = imageLoader;
    }

    @Override
    public CommentAdapter.MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is built here directly rather than left to the base class to create.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_list_item, parent, false);
        return new CommentAdapter.MViewHolder(view);
    }

    @Override
    protected void populateViewHolder(final MViewHolder viewHolder, Comment comment, int position) {

        viewHolder.userNameTxt.setText(comment.getUsername());
        if (comment.getCommentStr() != null) {
            viewHolder.commentTxt.setText(comment.getCommentStr());
        } else {
            // Recycled rows keep their old text, so missing fields are cleared explicitly instead
            // of being skipped.
            viewHolder.commentTxt.setText("");
        }

        if (comment.getTimestamp() != null) {
            viewHolder.timeStampTxt.setText(getTimestamp(comment.getTimestamp()));
        } else {
            viewHolder.timeStampTxt.setText("");
        }

        mImageLoader.loadImage(viewHolder.profilePic, comment.getUserProfilePic(), false);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Parses the stored string as epoch milliseconds and renders it relative to now, using second
     * resolution. For example, a timestamp 90,000 ms before now gives about "1 minute ago" in
     * English. A non-numeric string makes Long.parseLong throw NumberFormatException.
     */
    private CharSequence getTimestamp(String timestamp) {
        final long now = System.currentTimeMillis();
        CharSequence ago = DateUtils.getRelativeTimeSpanString(Long.parseLong(timestamp), now, DateUtils.SECOND_IN_MILLIS);
        return ago;
    }


    class MViewHolder extends RecyclerView.ViewHolder {

        TextView userNameTxt,timeStampTxt;
        EmojiconTextView commentTxt;
        CircleImageView profilePic;


        public MViewHolder(final View itemView) {
            super(itemView);

            userNameTxt = (TextView) itemView.findViewById(R.id.nameTxt);
            timeStampTxt = (TextView) itemView.findViewById(R.id.timestampTxt);
            commentTxt = (EmojiconTextView) itemView.findViewById(R.id.commentTxt);
            profilePic = (CircleImageView) itemView.findViewById(R.id.profilePic);
        }
    }
}
