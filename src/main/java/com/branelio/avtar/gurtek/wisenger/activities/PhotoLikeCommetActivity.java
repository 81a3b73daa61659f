/*
 * Shows one feed photo with its like and comment counters and the comment chat below it. openA
 * passes the FeedItem as the FEED_ITEM extra, and init reads it back. init then reads the viewer's
 * like entry once to colour the like label, loads the image and attaches a live comment-count
 * listener. One second later it places a ProfileChatFragment in COMMENT_CHAT mode into the
 * container. A tap on the like label changes the liked flag and the count on screen first, then
 * calls doLike. The count query and its listener are kept in fields so onDestroy can detach them,
 * which requires init to have run.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters.ChatFirebaseAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.ChatModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.Comment;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.chat.ProfileChatFragment;
import com.branelio.avtar.gurtek.wisenger.models.FeedItem;

import java.io.File;
import java.util.ArrayList;

public class PhotoLikeCommetActivity extends  BaseActivity{
    /**
     * Extra key shared by openA, which writes the item, and init, which reads it back.
     */
    public static final String FEED_ITEM = "feedItem";
    private ImageView mPhotoShown;
    private TextView likeCountTxt;
    private TextView commentCountTxt;
    private TextView likeTxt;
    ImageView backImage;
    /**
     * The item read from the intent. Like taps change it in place, and the pager adapter also
     * reads it.
     */
    FeedItem mFeedItem;
    /** The live comment count query and its listener, removed in onDestroy. */
    private Query mCommentCountQuery;
    private ValueEventListener mCommentCountListener;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_photodetail);
        init();
    }
    /**
     * Hands the fragment to the base class's doFragmentTransaction with R.id.container as the
     * target.
     */
    public void doFragChange(Fragment fragment){
        doFragmentTransaction(R.id.container,fragment);
    }

    private void init() {

        likeCountTxt=(TextView)findViewById(R.id.likeCount);
        likeTxt=(TextView)findViewById(R.id.likeTxt);
        commentCountTxt=(TextView)findViewById(R.id.commetCount);
        mPhotoShown=(ImageView)findViewById(R.id.photo_shown);
        backImage=(ImageView)findViewById(R.id.backpressed);

         // getParcelableExtra gives null when the extra is absent, and then the getId call a few
         // lines down throws. Start this screen through openA or with FEED_ITEM set.
         mFeedItem=getIntent().getParcelableExtra(FEED_ITEM);
        // Liked means the viewer's own entry under NEWS_FEED_LIKES/feedId/uid exists; the feed's
        // copy of the post does not carry it.
        ArrayList<String> likeChilds=new ArrayList<>();
        likeChilds.add(FireBaseChilds.NEWS_FEED_LIKES);
        likeChilds.add(mFeedItem.getId());
        likeChilds.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(likeChilds, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // Any non-null value at the path counts as liked. The label turns colorPrimary if
                // liked and gray if not.
                mFeedItem.setLiked(snapshot.getValue()!=null);
                if(mFeedItem.isLiked()){
                    likeTxt.setTextColor(ContextCompat.getColor(PhotoLikeCommetActivity.this,R.color.colorPrimary));
                }else {
                    likeTxt.setTextColor(ContextCompat.getColor(PhotoLikeCommetActivity.this,R.color.gray));
                }
            }
        });
        getImageLoader().loadImage(mPhotoShown,mFeedItem.getFileModel().getUrl_file(),false);
        addMessageCountListener(mFeedItem.getId());
        // These counts come from the copy in the intent. The comment counter is overwritten once
        // the live listener set up above first fires.
        likeCountTxt.setText(""+mFeedItem.getLikesCount());
        commentCountTxt.setText(""+mFeedItem.getCommentsCount());

        // The chat fragment is added one second after init. A Handler created here posts to the
        // main thread's looper, so the fragment transaction runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doFragChange(ProfileChatFragment.newInstance(mFeedItem.getId(),ProfileChatFragment.COMMENT_CHAT));
            }
        },1000);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mPhotoShown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullScreenImage(mFeedItem);
            }
        });
        likeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A final alias of mFeedItem, so the doLike callback below can capture it.
                final  FeedItem item=mFeedItem;



                if(item.isLiked()){
                    item.setLiked(false);
                   // The count never goes below zero: 5 becomes 4, and 0 stays 0.
                   item.setLikesCount(item.getLikesCount()>0?item.getLikesCount()-1:0);
                   TextView txt=(TextView)view;
                    // getColor(int, Theme) exists only from API 23 (M). Older devices use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        txt.setTextColor(getResources().getColor(R.color.black, null));
                    } else {
                        txt.setTextColor(getResources().getColor(R.color.black));
                    }
                    likeCountTxt.setText(""+item.getLikesCount());
                }else {
                    item.setLiked(true);
                    item.setLikesCount(item.getLikesCount()+1);
                    TextView txt=(TextView)view;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        txt.setTextColor(getResources().getColor(R.color.colorPrimary, null));
                    } else {
                        txt.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                   likeCountTxt.setText(""+item.getLikesCount());
                    }

                // Runs after the screen has already been updated. The callback only writes the
                // reported liked flag back into the item. It leaves the count and the label colour
                // as they are, so a later tap toggles from that reported state.
                FireBaseDataRefrenceUtils.getInstance().doLike(item.getId(), true, new FireBaseDataRefrenceUtils.CommentLikeListener() {
                    @Override
                    public void onComment(Comment comment, int pos) {

                    }

                    @Override
                    public void onLike(boolean isLike) {
                        item.setLiked(isLike);
                    }
                });




            }
        });
    }

    /**
     * Passes four string extras to FullScreenImageActivity. The keys must match what that activity
     * reads.
     */
    private void openFullScreenImage(FeedItem feedItem) {
        startActivity(new Intent(PhotoLikeCommetActivity.this, FullScreenImageActivity.class)
                .putExtra("nameUser",feedItem.getUserModel().getSenderName())
                .putExtra("urlPhotoUser",feedItem.getUserModel().getSenderProfile())
                .putExtra("urlPhotoClick",feedItem.getFileModel().getUrl_file())
                .putExtra("urlPhotoClickname",feedItem.getFileModel().getName_file()));
    }


    /**
     * Entry point: packs the item under FEED_ITEM and starts this screen from the given activity.
     */
    public static void openA(Activity activity, FeedItem feedItem){
        Intent  intent=new Intent(activity,PhotoLikeCommetActivity.class);
        intent.putExtra(FEED_ITEM ,feedItem);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the live count listener so it stops updating views after destroy.
        // mCommentCountQuery is only set in addMessageCountListener, called from init.
        mCommentCountQuery.removeEventListener(mCommentCountListener);
    }
    /**
     * A PagerAdapter with exactly one page, which wraps the photo in a full-size vertical
     * LinearLayout. Its OnAttachmentClick methods have empty bodies, and retryUploading returns
     * false.
     */
    private class PhotoPagradapter extends  PagerAdapter   implements ChatFirebaseAdapter.OnAttachmentClick{



        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the very layout it adds to
            // the container.
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView  imageView=new ImageView(PhotoLikeCommetActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(ContextCompat.getColor(PhotoLikeCommetActivity.this,R.color.black));
            LinearLayout.LayoutParams imageParams =  new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imageParams);
            FeedItem itm=mFeedItem;
            getImageLoader().loadImage(imageView,itm.getFileModel().getUrl_file(),false);
            LinearLayout layout=new LinearLayout(PhotoLikeCommetActivity.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layoutParams);
            layout.addView(imageView);
            container.addView(layout);
            // Each time the page is built, the counters are reset from the item's stored counts.
            likeCountTxt.setText(""+itm.getLikesCount());
            commentCountTxt.setText(""+itm.getCommentsCount());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            return layout;
        }
        public void showImageFullScreen() {

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
                    // The cast matches the LinearLayout created in instantiateItem.
                    container.removeView((LinearLayout) object);
        }
        @Override
        public void onClick(ProfileChatFragment.ClickType clickType, ChatModel model) {

        }

        @Override
        public void openFolder(File filedownload) {

        }

        @Override
        public boolean retryUploading(String filePath, String key) {
            return false;
        }

        @Override
        public void updateLastMessage(ChatModel item) {

        }
    }
    /**
     * Counts comments under NEWS_FEED_COMMENTS/feedId/MESSAGES whose messagetag equals 0. The
     * listener stays attached until the screen is destroyed and updates the counter on every
     * change.
     */
    private void addMessageCountListener(String feedId) {
        DatabaseReference commentsRef = FirebaseDatabase.getInstance().getReference()
                .child(FireBaseChilds.NEWS_FEED_COMMENTS);
        commentsRef = commentsRef.child(feedId);
        // equalTo(0.0) matches only messages whose messagetag is numerically 0. Messages with no
        // messagetag, or a non-numeric one, are not counted.
        mCommentCountQuery = commentsRef.child(FireBaseChilds.MESSAGES).orderByChild("messagetag").equalTo(0.0);
        mCommentCountQuery.addValueEventListener(mCommentCountListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null value means no message matched, so the counter shows 0. Otherwise it
                // counts the matches: for example, 3 messages tagged 0 plus one tagged otherwise
                // shows "3".
                if (dataSnapshot.getValue() != null) {
                 commentCountTxt.setText(dataSnapshot.getChildrenCount()+"");
                } else {
                    commentCountTxt.setText(0+"");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
}
