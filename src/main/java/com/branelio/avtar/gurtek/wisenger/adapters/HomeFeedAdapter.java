/*
 * Drives a feed RecyclerView in one of two modes chosen at construction. BLOG shows every row as
 * an image post with likes and a comment count. HOME picks a layout from each FeedItem's post
 * type: day headers, friendship events, photo uploads, chat previews, page follows and room joins.
 * Binding fills views from mFeedList and attaches Firebase Realtime Database listeners, most of
 * them stored on the holder so the next bind detaches them first. Row buttons and popup menus
 * start chains of asynchronous reads and writes, each step mostly running in the previous one's
 * completion callback, that send friend, page and room requests, update notification queues and
 * open chat or room screens. Positions travel as view tags set at bind time and read back at click
 * time, and sortData rebuilds the list into per-day groups, newest first.
 */
package com.branelio.avtar.gurtek.wisenger.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.FriendsMessagesActivity;
import com.branelio.avtar.gurtek.wisenger.activities.PhotoLikeCommetActivity;
import com.branelio.avtar.gurtek.wisenger.activities.RoomActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.firebaseadapters.FriendsListAdapter;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.NotificationType;
import com.branelio.avtar.gurtek.wisenger.customviews.CommentInput;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.Comment;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.LastMessageModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.NotificaitonReqModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PostReqAModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoommatesModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.models.FeedItem;
import com.branelio.avtar.gurtek.wisenger.utils.FeedImageView;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Every bind, click handler and Firebase callback here indexes mFeedList by a position captured
 * earlier, either as a view tag or a final parameter. After any change to the list's order or
 * length, notify before further clicks are handled, or those positions point at other items.
 */
public class HomeFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = HomeFeedAdapter.class.getSimpleName();
    /**
     * Adapter modes passed as adType. They choose the layout in onCreateViewHolder and the binder
     * in onBindViewHolder, separately from the per-item view types that HOME mode also uses.
     */
    public static final int BLOG = 1;
    public static final int HOME = 2;
    public boolean isFullDataSet =false;
    private Activity mActivity;
    /**
     * Set when the adapter is attached and read only by the sort task, which skips its notify
     * while layout is being computed. Detaching does not clear it.
     */
    private RecyclerView mRecyclerView;
    /**
     * The constructor stores the caller's list itself, so the caller sees changes from add and
     * updateItem. That lasts until sortListWithTime or setList puts a different list in its place.
     */
    private ArrayList<FeedItem> mFeedList;
    private ImageLoader mImageLoader;
    /**
     * Set by onShowCommentBox and read later by setSimpleList and the comment submit listener.
     * Only the post of the most recently opened dialog is remembered.
     */
    private String currentPostId;
    /**
     * Values for onShowCommentBox's showType. Any other value opens a dialog with no list adapter
     * and leaves the comment input as inflated.
     */
    private final int SHOW_AS_COMMENT_BOX = 0;
    private final int SHOW_AS_LIKE_BOX = 1;
    private int currentPosition;
    int mAdapterType;
    private Dialog mDialog;
    /**
     * Replaced each time a dialog list is set up. The submit listener changes the feed only when
     * one exists.
     */
    private CommentAdapter commentAdapter;
    /**
     * Four framework colour resources. pickColor draws an index from 0 to 3, so that range must
     * stay equal to this array's length.
     */
    private int[] textColors =new int[]{android.R.color.holo_blue_light,android.R.color.holo_red_light,android.R.color.holo_green_light,android.R.color.holo_orange_light};

    /**
     * Keeps the RecyclerView so the sort task can check isComputingLayout before notifying.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }


    /**
     * Delegates to super, which calls the two-argument onBindViewHolder, so a payload-only update
     * rebinds the whole row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * adType must be BLOG or HOME. For any other value, onCreateViewHolder returns a null holder
     * and onBindViewHolder binds nothing. feedList may be null: getItemCount then reports 0 and
     * add creates a list.
     */
    public HomeFeedAdapter(ArrayList<FeedItem> feedList, Activity activity, ImageLoader imageLoader, int adType) {
        mActivity = activity;
        mFeedList = feedList;
        mImageLoader = imageLoader;
        mAdapterType = adType;
    }

    /**
     * Makes a new Random on each call and returns a resolved colour int, not a resource id. min is
     * 0, so nextInt(4) indexes textColors directly; a draw of 2 picks the third entry.
     */
    private int pickColor() {
        int min=0;
        Random rand = new Random();
        int c = rand.nextInt(4) + min;
        return ContextCompat.getColor(mActivity, textColors[c]);
    }

    /**
     * Converts using the context's display metrics. For example, 16 dp at density 2.0 gives 32.0
     * px. The float result is not rounded.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Returns the index where the item now sits, without notifying, so the caller must notify. An
     * empty list takes the item at index 0 with no id check. A non-empty one goes through
     * updateItem, which either replaces a same-id entry or appends.
     */
    public int add(FeedItem feedItem) {
        if (mFeedList == null) mFeedList = new ArrayList<>();
        int pos = 0;
        if (mFeedList.size() > 0) {
            pos = updateItem(feedItem);
        } else {
            mFeedList.add(feedItem);
        }
        return pos;
    }

    /**
     * Removes only the first item whose id matches ignoring case, and notifies a whole change,
     * since a background sort may have replaced the list since the last notification; no match
     * changes nothing. Unlike add, this needs the list to exist already.
     */
    public void removeValue(String postIdFromSnapShot) {
        for (int i = 0; i < mFeedList.size(); i++) {
            if (postIdFromSnapShot.equalsIgnoreCase(mFeedList.get(i).getId())) {
                mFeedList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Ids are compared ignoring case, and only the first match is replaced. With ids a, B, c, an
     * incoming b replaces index 1 and returns 1; an incoming d is appended and returns 3.
     * currentFeed's id must be non-null, because equalsIgnoreCase is called on it.
     */
    public int updateItem(FeedItem currentFeed) {
        boolean isUpdate = false;
        int pos =0;
        for (int i = 0; i < mFeedList.size(); i++) {
            pos = i;
            if (currentFeed.getId().equalsIgnoreCase(mFeedList.get(i).getId())) {
                mFeedList.set(i, currentFeed);
                isUpdate = true;
                break;
            }
        }
        // When nothing matched, pos still holds the last index scanned, so it is reset here to the
        // appended item's index.
        if (!isUpdate) {
            mFeedList.add(currentFeed);
            pos = mFeedList.size() -1;
        }
        return pos ;
    }

    public ArrayList<FeedItem> getList() {
        return mFeedList;
    }

    /**
     * Swaps the backing list without notifying. Later adds, sorts and binds all use the new list,
     * and the old reference is no longer updated.
     */
    public void setList(ArrayList<FeedItem> mAllContactList) {
        mFeedList = mAllContactList;
    }


    /**
     * The row's view type is the item's post type. onCreateViewHolder honours it only in HOME
     * mode.
     */
    @Override
    public int getItemViewType(int position) {
        return mFeedList.get(position).getPostType();
    }



    /**
     * BLOG mode ignores viewType and inflates feed_item for every row. In HOME mode, five post
     * types share feed_item_profile_activity through ProfileActivityHolder, which keeps viewType
     * to choose its click action. TEXT_POST and unrecognised types leave holder null; an
     * unrecognised type also shows a toast.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (mAdapterType) {
            case BLOG:
                view = inflater.inflate(R.layout.feed_item, parent, false);
                holder = new ImagePostHolder(view);
                break;
            case HOME:
                switch (viewType) {
                    case FeedItem.HEADER:
                        view = inflater.inflate(R.layout.infalter_chat_header, parent, false);
                        holder = new HeaderstHolder(view);
                        break;
                    case FeedItem.FRIENDSHIP_POST:
                        view = inflater.inflate(R.layout.feed_item2, parent, false);
                        holder = new FriendShipPostHolder(view);
                        break;
                    case FeedItem.TEXT_POST:
                        break;
                    case FeedItem.IMAGE_POST:
                        view = inflater.inflate(R.layout.feed_item_profile_activity, parent, false);
                        holder = new ProfileActivityHolder(view, viewType);
                        break;
                    case FeedItem.PROFILE_CHAT:
                        view = inflater.inflate(R.layout.feed_item_profile_activity, parent, false);
                        holder = new ProfileActivityHolder(view, viewType);
                        break;
                    case FeedItem.PROFILE_PIC_UPDATED_POST:
                        view = inflater.inflate(R.layout.feed_item_profile_activity, parent, false);
                        holder = new ProfileActivityHolder(view, viewType);
                        break;
                    case FeedItem.PAGE_JOIN_POST:
                        view = inflater.inflate(R.layout.feed_item_profile_activity, parent, false);
                        holder = new ProfileActivityHolder(view, viewType);
                        break;
                    case FeedItem.ROOM_JOIN_POST:
                        view = inflater.inflate(R.layout.feed_item_profile_activity, parent, false);
                        holder = new ProfileActivityHolder(view, viewType);
                        break;
                    default:
                        Toast.makeText(mActivity, "Wrong Post type", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }

        return holder;
    }

    /**
     * Dispatches on the same two levels as onCreateViewHolder. Each instanceof check skips binding
     * when the holder's class does not fit the item's type. IMAGE_POST and
     * PROFILE_PIC_UPDATED_POST bind the same way.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mAdapterType) {
            case BLOG:
                setImagePostData((ImagePostHolder) holder, position);
                break;
            case HOME:
                switch (getItemViewType(position)) {
                    case FeedItem.HEADER:
                        if (holder instanceof HeaderstHolder) {
                            setHeader((HeaderstHolder) holder, position);
                        }
                        break;
                    case FeedItem.FRIENDSHIP_POST:
                        if (holder instanceof FriendShipPostHolder) {
                            setFriendShipPostData((FriendShipPostHolder) holder, position);
                        }
                        break;
                    case FeedItem.TEXT_POST:
                        break;
                    case FeedItem.IMAGE_POST:
                        if (holder instanceof ProfileActivityHolder) {
                            setImagePostData2((ProfileActivityHolder) holder, position);
                        }
                        break;
                    case FeedItem.PROFILE_CHAT:
                        if (holder instanceof ProfileActivityHolder) {
                            setProfileChatData((ProfileActivityHolder) holder, position);
                        }
                        break;
                    case FeedItem.PROFILE_PIC_UPDATED_POST:
                        if (holder instanceof ProfileActivityHolder) {
                            setImagePostData2((ProfileActivityHolder) holder, position);
                        }
                        break;
                    case FeedItem.PAGE_JOIN_POST:
                        if (holder instanceof ProfileActivityHolder) {
                            setPageJoinData((ProfileActivityHolder) holder, position);
                        }
                        break;
                    case FeedItem.ROOM_JOIN_POST:
                        if (holder instanceof ProfileActivityHolder) {
                            setRoomJoinData((ProfileActivityHolder) holder, position);
                        }
                        break;
                    default:
                        Toast.makeText(mActivity, "Wrong Post type", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }



    /**
     * Page-follow rows. Every bind resets the tags, the click listeners and the live joined-state
     * listener, because a holder is reused for other positions. Whether the row is expanded is
     * stored on the FeedItem, so a reused row reopens its detail panel through
     * setPageFollowingDetails, which uses cached data when present.
     */
    private void setPageJoinData(final ProfileActivityHolder holder, final int position) {


        if (mFeedList.get(position).isPageViewExpanded) {
            holder.pageFollowingView.setVisibility(View.VISIBLE);
            holder.activityView.setVisibility(View.GONE);
            holder.setPageFollowingDetails(position, mFeedList.get(position).getPostType());
        } else {
            holder.pageFollowingView.setVisibility(View.GONE);
            holder.activityView.setVisibility(View.VISIBLE);
        }
        // The tags carry the bind-time position, and the follow and chat click handlers read them
        // back when clicked.
        holder.optionMenuImage.setTag(position);
        holder.addpage.setTag(position);
        holder.chatpage.setTag(position);


        holder.optionMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopMenuPage(holder.optionMenuImage, holder.addpage, holder.chatpage);

            }
        });

        holder.addpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) holder.addpage.getTag();
                // Acts only while the label is not the joined text. Disabling the button at once
                // stops a second tap while sendNotificationToPage is still waiting for the user's
                // detail and the request write.
                if (!holder.addpage.getText().equals(mActivity.getString(R.string.joined)))
                {
                    sendNotificationToPage(pos, holder.addpage);

                    holder.addpage.setEnabled(false);
                }

            }
        });



        // Chat first reads the follow entry. A stored join opens the page chat directly; no entry
        // starts the join chain, which opens the chat at its end.
        holder.chatpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (HomeFeedAdapter.this).checkIfHavePreviewChat((int) holder.chatpage.getTag());


            }
        });

        checkIsPageJoined(position,holder);

        FeedItem feedItem = mFeedList.get(position);
        UserModel item = feedItem.getUserModel();
        if (item != null) {
            getUserImageWithId(item.getSenderId(), holder);

            // A sender id equal to the signed-in user's uid, compared ignoring case, is shown as
            // "You"; any other sender shows their stored name.
            if (item.getSenderId().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                holder.userNameTxt.setText("You");
            } else {

                holder.userNameTxt.setText(item.getSenderName());
            }
            holder.activityTxt.setText("Following");

            holder.messageUsernameTxt.setText("a Page");
            holder.messageUsernameTxt.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));

            // The receiver name is wrapped in font and bold tags and parsed as HTML. Android N and
            // later use the compact-mode overload; older releases use the one-argument form.
            String pageName = "<font color='#025809'> <b>"+feedItem.getPostModel().getReceiverName() + " </b>";

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.messageTxt.setText(Html.fromHtml(pageName, Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE);
            } else {
                holder.messageTxt.setText(Html.fromHtml(pageName), TextView.BufferType.SPANNABLE);
            }

            holder.messageTxt.setTextSize(15);

        }
        // Utils.format receives the item's string timestamp. The root view's tag lets the holder's
        // click listener find the FeedItem.
        holder.timeTxt.setText(Utils.format(feedItem.getTimeStampS()));
        holder.view.setTag(position);
    }
    /**
     * Listens continuously on the entry ChildsListRef.addToUserFollowPages gives for the post's
     * receiver id (the page), so the label updates when a follow is written, until the row is
     * bound again and this listener removed. Both buttons start enabled on each bind. A stored
     * PageJoinModel marks the page joined and disables both follow and chat. An absent value only
     * sets the follow label.
     */
    private void checkIsPageJoined(final int position,ProfileActivityHolder holder) {
        final TextView addroom = holder.addpage;
        final TextView startChat = holder.chatpage;
        addroom.setEnabled(true);
        startChat.setEnabled(true);
        // Removing the previous registration first keeps a reused holder from being updated by the
        // page of the row it showed before.
        if (holder.joinedListener != null)
            FireBaseDataRefrenceUtils.getInstance().removeDataValueEvent(holder.joinedChilds, holder.joinedListener);
        holder.joinedChilds = ChildsListRef.addToUserFollowPages(mFeedList.get(position).getPostModel().getReciverId());
        // The holder keeps both the path and the returned listener, so the next bind can detach
        // exactly this registration.
        holder.joinedListener = FireBaseDataRefrenceUtils.getInstance().getDataValueEvent(holder.joinedChilds, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    PageJoinModel model = snapshot.getValue(PageJoinModel.class);
                    if (model != null) {
                        addroom.setText(R.string.joined);
                        addroom.setEnabled(false);
                        startChat.setEnabled(false);
                    } else {
                        addroom.setText(R.string.follow);
                    }

                } else {
                    addroom.setText(R.string.follow);
                }
            }
        });
    }
    /**
     * pos comes from the chat button's tag. A single read of the follow entry decides the route.
     * The join route passes the "UNKNOWN" type, and that value is what makes addToPageOpenChat
     * open the chat once the chain finishes.
     */
    private void checkIfHavePreviewChat(final int pos) {
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.addToUserFollowPages(mFeedList.get(pos).getPostModel().getReciverId()), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    PageJoinModel model = snapshot.getValue(PageJoinModel.class);
                    startConversationActivity(model);
                } else {
                    addpagetoJoinList(pos, "UNKNOWN");

                }

            }
        });

    }

    private void startConversationActivity(PageJoinModel model) {
        FriendsMessagesActivity.openA(mActivity, model, FriendsListAdapter.FriendType.PAGE_OPEN_CHAT);
    }

    /**
     * Step one of the page join chain. A new key from the page private chat path becomes the
     * conversation key shared by every record the chain writes. Each step's completion callback
     * starts the next without checking ex, so a failed write does not stop the chain. Every step
     * reads mFeedList at pos again, so the same item must stay at pos until the chain ends.
     */
    private void addpagetoJoinList(final int pos, final String jointype) {
        final String key = FireBaseDataRefrenceUtils.getInstance().createNewKey(ChildsListRef.getPagePrivateChatchilds());
        // Records the page id and name, the shared key, the current time as a string and the join
        // type. The same model is handed down to the last step, which opens the chat with it.
        final PageJoinModel model = new PageJoinModel(mFeedList.get(pos).getPostModel().getReciverId(), mFeedList.get(pos).getPostModel().getReceiverName(), key, String.valueOf(Utils.getTime()), jointype);
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.addToUserFollowPages(mFeedList.get(pos).getPostModel().getReciverId()), model, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception ex) {
                HomeFeedAdapter.this.addMemberToPageMembers(mFeedList.get(pos).getPostModel().getReciverId(), jointype, key, model, pos);
            }
        });
    }

    /**
     * uid is the page id. Adds the current user to that page's members with the shared key and the
     * join type. The toast shows only for the "PageJoined" type, but the chain continues to the
     * friend-list entry for any type.
     */
    private void addMemberToPageMembers(String uid, final String jointype, final String key, final PageJoinModel pagemodel, final int pos) {
        final RoommatesModel model = new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), Utils.getTime(), jointype, key);
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getPageRoomMembersChilds(uid), model, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception ex) {
                if (jointype.equals("PageJoined")) {
                    L.sT(mActivity, mActivity.getString(R.string.msg_page_join));
                }

                addPagetoTempFriendList(pos, key, pagemodel, jointype);
            }
        });
    }

    /**
     * Reads the post receiver's (the page's) details and writes a FriendAddingModel of user type INFOPAGE under
     * the friend-list path extended with that receiver id.
     */
    private void addPagetoTempFriendList(final int pos, final String key, final PageJoinModel pagemodel, final String jointype) {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(mFeedList.get(pos).getPostModel().getReciverId()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {

            @Override
            public void OnDataRecive(UserDetail detail) {
                // A fresh path list is taken from ChildsListRef on each call, so appending the
                // page id does not change a list shared with other calls.
                final ArrayList<String> childs = ChildsListRef.getFriendListChilds();
                String friendUid = mFeedList.get(pos).getPostModel().getReciverId();
                childs.add(friendUid);
                NotificationType type = new NotificationType();
                type.setNotificationType(jointype);
                UserModel model = Utils.detailToUserModel(detail);
                // Location becomes "city, state". For example, city "Leeds" and state "Yorkshire"
                // give "Leeds, Yorkshire".
                model.setLocation(detail.getCity() + ", " + detail.getState());
                // The entry stores the page's user model, the join type, the shared key, the
                // INFOPAGE user type and a trailing 1.
                FriendAddingModel friendAddingModel = new FriendAddingModel(model, type.getNotificationType(), key, SignUpActivity.INFOPAGE, 1);
                FireBaseDataRefrenceUtils.getInstance().pushData(childs, friendAddingModel, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception ex) {
                        HomeFeedAdapter.this.addToPageOpenChat(pos, key, pagemodel, jointype);
                    }
                });
            }
        });
    }

    /**
     * Writes the mirror entry FRIEND_LIST_REFRENCE / page id / current uid, holding the current
     * user's own details and the same key, so the page's side lists this user too. The user type
     * follows the current user's info type: INFOUSER is kept, and any other value is stored as
     * INFOPAGE.
     */
    private void addToPageOpenChat(final int pos, final String key, final PageJoinModel pagemodel, final String jointype) {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {

            @Override
            public void OnDataRecive(UserDetail detail) {
                final ArrayList<String> childs = new ArrayList<String>();
                childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                String friendUid = mFeedList.get(pos).getPostModel().getReciverId();
                childs.add(friendUid);
                childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                NotificationType type = new NotificationType();
                type.setNotificationType(jointype);
                UserModel model = Utils.detailToUserModel(detail);
                FriendAddingModel friendAddingModel;
                if (detail.getInfoType().equals(SignUpActivity.INFOUSER)) {
                    friendAddingModel = new FriendAddingModel(model, type.getNotificationType(), key, SignUpActivity.INFOUSER, 1);
                } else {
                    friendAddingModel = new FriendAddingModel(model, type.getNotificationType(), key, SignUpActivity.INFOPAGE, 1);
                }
                FireBaseDataRefrenceUtils.getInstance().pushData(childs, friendAddingModel, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception ex) {
                        // Only the chat-button route passes "UNKNOWN", so only that route opens
                        // the conversation, and only after the mirror entry is written.
                        if (jointype == "UNKNOWN") {
                            HomeFeedAdapter.this.startConversationActivity(pagemodel);
                        }

                    }
                });
            }
        });
    }

    /**
     * Queues a "PageJoinReq" notification for the page's owner. Only after the push does it raise the
     * owner's notification count and relabel the button to the request-sent text.
     */
    private void sendNotificationToPage(final int pos, final TextView addroom) {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {

            @Override
            public void OnDataRecive(UserDetail detail) {
                UserModel userModel = Utils.detailToUserModel(detail);
                // The request carries an empty message, the "PageJoinReq" type, and a user model
                // built from the current user's own detail.
                NotificaitonReqModel model = new NotificaitonReqModel("", "PageJoinReq", userModel);
                FireBaseDataRefrenceUtils.getInstance().sendPageJoinReq(mFeedList.get(pos).getPostModel().getReciverId(), model, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception ex) {
                        L.sT(mActivity, mActivity.getString(R.string.text_page_join_req));
                        addroom.setText(R.string.text_page_join_req);
                        addroom.setEnabled(false);
                    }
                });
            }
        });
    }

    private void increaseNotificationCount(String recieverId) {
        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(recieverId, true);
    }


    /**
     * Uses the popupsearch menu and retitles its first two items from the row's follow and chat
     * labels, so the menu mirrors the buttons' current state. The chat item is hidden while the
     * chat button is disabled, and the follow item is disabled while the follow button is. A
     * choice asks for confirmation and then performs a click on the matching button, so that
     * button's own listener and its checks decide what happens.
     */
    private void createPopMenuPage(ImageView mOptionMenu, final TextView mAddasFriend, final TextView mStartChat) {
        PopupMenu popup = new PopupMenu(mActivity, mOptionMenu);
        // Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());
        popup.getMenu().getItem(0).setTitle(mAddasFriend.getText());
        if (mStartChat.isEnabled()) {
            popup.getMenu().getItem(1).setTitle(mStartChat.getText());
        } else {
            popup.getMenu().getItem(1).setVisible(false);
        }
        if (!mAddasFriend.isEnabled()) {
            popup.getMenu().getItem(0).setEnabled(false);
        }


        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_user:
                        String msg = mActivity.getString(R.string.msg_page_follow);
                        Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAddasFriend.performClick();
                            }
                        }, mActivity);
                        popup.dismiss();
                        break;
                    case R.id.chat_user:
                        String msg2 = mActivity.getString(R.string.msg_page_chat);
                        Utils.createDialog(msg2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mStartChat.performClick();
                            }
                        }, mActivity);
                        popup.dismiss();
                        break;
                }
                return true;
            }
        });

        popup.show();//showing popup menu
    }


    /**
     * Room-join rows share the page-follow layout but get no direct button listeners; room actions
     * go through createPopMenuRoom. setRoomdata fills the add label asynchronously and caches the
     * room model on the FeedItem. The menu needs that model for its second item and for join
     * requests.
     */
    private void setRoomJoinData(final ProfileActivityHolder holder, final int position) {

        if (mFeedList.get(position).isPageViewExpanded) {
            holder.pageFollowingView.setVisibility(View.VISIBLE);
            holder.activityView.setVisibility(View.GONE);
            holder.setPageFollowingDetails(position, mFeedList.get(position).getPostType());
        } else {
            holder.pageFollowingView.setVisibility(View.GONE);
            holder.activityView.setVisibility(View.VISIBLE);
        }

        FeedItem feedItem = mFeedList.get(position);
        UserModel item = feedItem.getUserModel();
        setRoomdata(position, holder.addpage);
        // Only the menu image gets the position tag, and createPopMenuRoom reads it to find the
        // room.
        holder.optionMenuImage.setTag(position);
        holder.optionMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFeedAdapter.this.createPopMenuRoom(holder.optionMenuImage, holder.addpage);
            }
        });

        if (item != null) {
            getUserImageWithId(item.getSenderId(), holder);

            if (item.getSenderId().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                holder.userNameTxt.setText("You");
            } else {
                holder.userNameTxt.setText(item.getSenderName());
            }
            holder.activityTxt.setText("Joined");

            holder.messageUsernameTxt.setText("a Room");
            holder.messageUsernameTxt.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));

            String roomName = "<font color='#025809'> <b>"+feedItem.getPostModel().getReceiverName() + " </b>";

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.messageTxt.setText(Html.fromHtml(roomName, Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE);
            } else {
                holder.messageTxt.setText(Html.fromHtml(roomName), TextView.BufferType.SPANNABLE);
            }

            holder.messageTxt.setTextSize(15);

        }
        holder.timeTxt.setText(Utils.format(feedItem.getTimeStampS()));
        holder.view.setTag(position);
    }

    /**
     * Searches the room's roommate list for entries keyed by uid. "RoomJoinReq" shows request-sent
     * and "RoomJoined" shows joined, both disabling the button; any other status leaves the label
     * as it was. A status that throws, such as a missing one, is logged to Crashlytics and the
     * loop moves on to the next child.
     */
    private void checkIsInvitedBefore(final RoomCreationModel model, String uid, final TextView invite) {
        ArrayList<String> childs = ChildsListRef.getRoomMatesChilds(model.getRoomId());
        FireBaseDataRefrenceUtils.getInstance().searchFriendbykey(childs, uid, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {

                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                        RoommatesModel roommodel = snapshot1.getValue(RoommatesModel.class);
                        if (roommodel != null)
                            try {
                                if (roommodel.getStatus().equalsIgnoreCase("RoomJoinReq")) {
                                    invite.setText(R.string.text_req_send_room);
                                    invite.setEnabled(false);
                                } else if (roommodel.getStatus().equalsIgnoreCase("RoomJoined")) {
                                    invite.setText(R.string.joined);
                                    invite.setEnabled(false);
                                }
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }

                    }
                } else {
                    // With no entry, an "Open" restriction offers a direct add and any other
                    // restriction offers a knock.
                    if (model.getRestriction().equals("Open")) {
                        invite.setText(R.string.text_add_room);
                    } else {
                        invite.setText(R.string.knock);
                    }

                }
            }
        });
    }

    /**
     * pos comes from the menu image's tag. Item 0 mirrors the add button's text and enabled state.
     * Item 1 becomes an enter item for open rooms and is hidden for other rooms. While the room
     * model has not loaded, item 1 keeps the title it was inflated with.
     */
    private void createPopMenuRoom(ImageView mOptionMenu, final TextView mAddRoomH) {
        PopupMenu popup = new PopupMenu(mActivity, mOptionMenu);
        // Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());
        final int pos = (int) mOptionMenu.getTag();
        popup.getMenu().getItem(0).setEnabled(mAddRoomH.isEnabled());
        popup.getMenu().getItem(0).setTitle(mAddRoomH.getText());
        if (mFeedList.get(pos).getRoomModel() != null) {
            if (mFeedList.get(pos).getRoomModel().getRestriction().equals("Open")) {
                popup.getMenu().getItem(1).setTitle(R.string.enter);
            } else {
                popup.getMenu().getItem(1).setVisible(false);
            }
        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                // The choice is made from item 0's title, not from the button. The add text joins
                // directly. Any other title sends a knock to the admin, but only once the room
                // model is loaded, and then disables the button and shows request-sent.
                String text = popup.getMenu().getItem(0).getTitle().toString();

                switch (item.getItemId()) {
                    case R.id.add_user:
                        if (text.equals(mActivity.getString(R.string.add))) {
                            addRoomToJoinedRoomList(pos, popup);
                            mAddRoomH.setEnabled(false);
                        } else {
                            if (mFeedList.get(pos).getRoomModel() != null) {
                                sendRoomJoinReqToAdmin(mFeedList.get(pos).getRoomModel().getAdminId(), mFeedList.get(pos).getRoomModel(), popup);
                                mAddRoomH.setEnabled(false);
                                mAddRoomH.setText(R.string.text_req_send_room);
                            }
                        }
                        popup.dismiss();
                        break;
                    case R.id.chat_user:
                        if (mFeedList.get(pos).getRoomModel() != null) {
                            // isJoining is the add button's enabled state. It turns false once
                            // checkIsInvitedBefore finds a request or a join, or once this menu
                            // has just sent one.
                            letUserChatInRoom(mFeedList.get(pos).getRoomModel(),mAddRoomH.isEnabled());
                        }
                        break;
                }
                return true;
            }
        });

        popup.show();//showing popup menu
    }

    /**
     * Writes the current user into the room's roommates as "RoomJoined" and opens the room. Both
     * branches apply the same rules. An absent entry is written fresh, with deletedataonBack true.
     * An entry with another status is overwritten, with modifyData true. An existing "RoomJoined"
     * entry is left alone, with both false. Both branches end by opening the room with the joining
     * flag false.
     */
    private void letUserChatInRoom(final RoomCreationModel model,final boolean isJoining) {
        ArrayList<String> childs = ChildsListRef.getRoomMatesChilds(model.getRoomId());
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        final RoomJoinModel joinModel = new RoomJoinModel(model.getRoomId(), model.getName(), model.getRoomAvatar(), model.getType(), model.getAdminId(), String.valueOf(Utils.getTime()));
        if(isJoining){

            // Position 0 and a null room model work here because isjoining false skips
            // sendNotificationMessagetoAdmin, the only step that reads the model.
            addroomMemberToRoom(model.getRoomId(), 0, joinModel, null, false);
        }else {

            final RoommatesModel roommatesModel = new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), Utils.getTime(), "RoomJoined");
            FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                @Override
                public void OnDataRecive(DataSnapshot snapshot) {
                    boolean deletedataonBack =false;
                    boolean modifyData = false;
                    if (snapshot.getValue() != null) {
                        RoommatesModel model = snapshot.getValue(RoommatesModel.class);
                        if (!model.getStatus().equalsIgnoreCase("RoomJoined")) {
                            FireBaseDataRefrenceUtils.getInstance().pushData(childs, roommatesModel, false, null);
                            deletedataonBack = false;
                            modifyData = true;
                        }
                    } else {
                        FireBaseDataRefrenceUtils.getInstance().pushData(childs, roommatesModel, false, null);
                        deletedataonBack = true;
                        modifyData = false;
                    }

                    HomeFeedAdapter.this.toRoomActivity(joinModel, isJoining,deletedataonBack, modifyData);

                }
            });

        }
    }

    /**
     * Direct join for open rooms. Needs the room model that setRoomdata cached at pos. Stores a
     * RoomJoinModel stamped with the current time under the joined-rooms path. Once that write
     * completes, it retitles item 0 to joined and adds the user to the roommates with isjoining
     * true, which notifies the admin and opens the room as a joining user.
     */
    private void addRoomToJoinedRoomList(final int pos, final PopupMenu popup) {
        final RoomCreationModel model = mFeedList.get(pos).getRoomModel();
        final RoomJoinModel roomJoinModel = new RoomJoinModel(model.getRoomId(), model.getName(), model.getRoomAvatar(), model.getType(), model.getAdminId(), String.valueOf(Utils.getTime()));
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getJoinedRoomChilds(model.getRoomId()), roomJoinModel, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception ex) {
                popup.getMenu().getItem(0).setTitle(R.string.joined);
                HomeFeedAdapter.this.addroomMemberToRoom(model.getRoomId(), pos, roomJoinModel, model, true);
            }
        });
    }

    /**
     * Uses the same single read and the same write rules as letUserChatInRoom. The admin
     * notification is sent only when isjoining is true, and it is started before the room opens,
     * without waiting for it.
     */
    private void addroomMemberToRoom(String roomId, final int pos, final RoomJoinModel roomJoinModel, final RoomCreationModel model, final boolean isjoining) {
        ArrayList<String> childs = ChildsListRef.getRoomMatesChilds(roomId);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        final RoommatesModel roommatesModel = new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), Utils.getTime(), "RoomJoined");
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                boolean deletedataonBack =false;
                boolean modifyData = false;
                if (snapshot.getValue() != null) {
                    RoommatesModel roommatesModel1 = snapshot.getValue(RoommatesModel.class);
                    if (!roommatesModel1.getStatus().equalsIgnoreCase("RoomJoined")) {
                        FireBaseDataRefrenceUtils.getInstance().pushData(childs, roommatesModel, false, null);
                        deletedataonBack = false;
                        modifyData = true;
                    }
                } else {
                    FireBaseDataRefrenceUtils.getInstance().pushData(childs, roommatesModel, false, null);
                    deletedataonBack = true;
                    modifyData = false;
                }

                if (isjoining) {
                    HomeFeedAdapter.this.sendNotificationMessagetoAdmin(pos, "RoomJoined", roomJoinModel, model);
                }

                HomeFeedAdapter.this.toRoomActivity(roomJoinModel, isjoining,deletedataonBack, modifyData);
            }
        });
    }

    /**
     * isJoining is forwarded as the joining flag and deletedataonBack as the following argument;
     * the last argument is always false.
     */
    private void toRoomActivity(RoomJoinModel joinModel, boolean isJoining,boolean deletedataonBack, boolean modiyEntryInOther) {
        RoomActivity.openA(mActivity, RoomActivity.ROOM_MESSAGE, isJoining, deletedataonBack, joinModel, false);
    }


    /**
     * Knock route for rooms that are not open. After the current user's detail arrives, it builds
     * a "RoomKnockReq" request carrying the user and a RoomJoinModel with a fresh join timestamp.
     * It retitles item 0 to request-sent and hands off to sendNotification. The caller has already
     * disabled and relabelled the button.
     */
    private void sendRoomJoinReqToAdmin(final String adminId, final RoomCreationModel model, final PopupMenu popup) {
        NotificationType type = new NotificationType();
        type.setNotificationType("RoomKnockReq");
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {

            @Override
            public void OnDataRecive(UserDetail detail) {
                UserModel userModel = Utils.detailToUserModel(detail);
                RoomJoinModel joinModel = new RoomJoinModel(model.getRoomId(), model.getName(), model.getRoomAvatar(), model.getType(), model.getAdminId(), String.valueOf(Utils.getTime()));
                joinModel.setJoinTimeStamp(String.valueOf(Utils.getTime()));
                final NotificaitonReqModel notificaitonReqModel = new NotificaitonReqModel("", "RoomKnockReq", userModel, joinModel);
                popup.getMenu().getItem(0).setTitle(R.string.text_req_send_room);
                HomeFeedAdapter.this.sendNotification(notificaitonReqModel, adminId,joinModel.getRoomId());


            }
        });
    }

    /**
     * Pushes the request into the admin's notification queue. Only after that write completes does
     * it raise the admin's count and record the user's "RoomJoinReq" roommate entry.
     * checkIsInvitedBefore reads that entry on later binds to show request-sent.
     */
    private void sendNotification(final NotificaitonReqModel reqModel, final String adminId,String roomId) {
        FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getNotificationQueueChilds(adminId), reqModel, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception ex) {
                HomeFeedAdapter.this.increaseNotificationCount(adminId);
                HomeFeedAdapter.this.addToPageRoomMates(roomId, adminId);
            }
        });
    }

    /**
     * Writes roommates / room id / current uid, the same key letUserChatInRoom and
     * addroomMemberToRoom read. A later join therefore overwrites this request, because its status
     * is not "RoomJoined".
     */
    private void addToPageRoomMates(String roomId, String recuverUid) {
        ArrayList<String> childs = ChildsListRef.getRoomMatesChilds(roomId);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        RoommatesModel roommatesModel = new RoommatesModel(FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), Utils.getTime(), "RoomJoinReq");
        FireBaseDataRefrenceUtils.getInstance().pushData(childs, roommatesModel, false, null);
    }

    /**
     * model must be non-null, because its admin id picks the queue; the only caller passes the
     * model from addRoomToJoinedRoomList. The room join model is attached only for the
     * "RoomJoined" type, which is the type passed here. The admin's count is raised after the
     * queue write completes.
     */
    private void sendNotificationMessagetoAdmin(int pos, final String messageType, final RoomJoinModel roomJoinModel, final RoomCreationModel model) {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                UserModel userModel = Utils.detailToUserModel(detail);
                NotificaitonReqModel notificaitonReqModel = new NotificaitonReqModel();
                notificaitonReqModel.setType(messageType);
                notificaitonReqModel.setMessage("");
                notificaitonReqModel.setUserModel(userModel);
                if (messageType.equals("RoomJoined")) {
                    notificaitonReqModel.setRoomJoinModel(roomJoinModel);
                }
                FireBaseDataRefrenceUtils.getInstance().pushData(ChildsListRef.getNotificationQueueChilds(model.getAdminId()), notificaitonReqModel, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception ex) {
                        HomeFeedAdapter.this.increaseNotificationCount(model.getAdminId());
                    }
                });
            }
        });
    }


    /**
     * Single read of the room stored under the post's receiver id. A room that exists is cached on
     * the FeedItem and then checked for the current user's invitation state. An absent room leaves
     * the label and the cache unchanged.
     */
    private void setRoomdata(final int position, final TextView addpage) {
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.getRoomCreationData(mFeedList.get(position).getPostModel().getReciverId()), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    RoomCreationModel model1 = snapshot.getValue(RoomCreationModel.class);
                    mFeedList.get(position).setRoomModel(model1);
                    checkIsInvitedBefore(model1, FireBaseAuthUtils.getInstance().getCurrentuser().getUid(), addpage);
                }

            }
        });
    }


    /**
     * Chat-preview rows. The user model must be non-null here, unlike in the other binders, which
     * skip a null one. The message text and type icon are cleared first so a reused row never
     * keeps the previous preview. Then the last message's type picks an icon, loaded at 20 by 20.
     */
    private void setProfileChatData(final ProfileActivityHolder holder, final int position) {
        holder.pageFollowingView.setVisibility(View.GONE);
        FeedItem feedItem = mFeedList.get(position);
        UserModel item = feedItem.getUserModel();

        if (item.getSenderId().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
            holder.userNameTxt.setText("You");
        } else {
            holder.userNameTxt.setText(item.getSenderName());
        }

        LastMessageModel lastM = feedItem.getLastMessageModel();
        holder.messageTxt.setText("");
        holder.messageTypeImage.setImageResource(0);
        holder.messageTypeImage.setVisibility(View.VISIBLE);
        if (lastM != null) {
            switch (lastM.getType()) {
                // Plain messages show their text and hide the icon. A null or empty message shows
                // nothing.
                case "msg":
                    if (lastM.getLastMessage() != null && !lastM.getLastMessage().isEmpty()) {
                        holder.messageTxt.setText(lastM.getLastMessage());
                    } else {
                        holder.messageTxt.setText("");
                    }
                    holder.messageTypeImage.setVisibility(View.GONE);

                    break;
                // Media types show only an icon with empty text. Youtube adds a fixed heading, and
                // webshare and googleplay show the message followed by a space. A type not listed
                // here leaves the icon visible with no image.
                case "audio":
                    mImageLoader.loadImage(holder.messageTypeImage, R.drawable.voice_record_icon_gd, 20, 20);

                    break;
                case "loc":
                    mImageLoader.loadImage(holder.messageTypeImage, R.drawable.location_icon_hd, 20, 20);

                    break;
                case "img":
                    mImageLoader.loadImage(holder.messageTypeImage, R.drawable.photo_icon_hd, 20, 20);

                    break;
                case "video":
                    mImageLoader.loadImage(holder.messageTypeImage, R.drawable.video_icon_hd, 20, 20);

                    break;
                case "doc":
                    mImageLoader.loadImage(holder.messageTypeImage, R.drawable.filemenu, 20, 20);

                    break;
                case "Youtube":
                    mImageLoader.loadImage(holder.messageTypeImage, R.drawable.video_icon_hd, 20, 20);
                    holder.messageTxt.setText("Video "); //heading

                    break;
                case "contact":
                    mImageLoader.loadImage(holder.messageTypeImage, R.drawable.contact_icon_hd, 20, 20);

                    break;
                case "webshare":
                    mImageLoader.loadImage(holder.messageTypeImage, R.drawable.share_web_icon, 20, 20);
                    holder.messageTxt.setText(lastM.getLastMessage() + " "); //heading

                    break;
                case "googleplay":
                    mImageLoader.loadImage(holder.messageTypeImage, R.drawable.google_play_store, 20, 20);
                    holder.messageTxt.setText(lastM.getLastMessage() + " "); //heading

                    break;
            }

            // The prefix is "You :" for the user's own message. Otherwise it is the first
            // space-separated word of the sender's name, so a name "first last" gives "first :".
            if (lastM.getUid().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                holder.messageUsernameTxt.setText("You :");
            } else {
                String firstname = lastM.getSenderName().split(" ")[0];
                holder.messageUsernameTxt.setText(firstname + " :");
            }

            // A new random colour is drawn on every bind, so the prefix colour can change when the
            // row scrolls back into view.
            holder.messageUsernameTxt.setTextColor(pickColor());


            // The profile picture and unread count listeners are registered only when a last
            // message exists.
            getUserImageWithId(feedItem.getUserModel().getSenderId(), holder);


            getUnReadCount(feedItem.getUserModel().getSenderId(), holder);
        }


        holder.timeTxt.setText(Utils.format(feedItem.getTimeStampS()));
        holder.view.setTag(position);
    }

    /**
     * Listens on USER_PROFILE_REF / opener / UNREADCOUNT / current user / COUNT, and the stored
     * value must parse as an int. A non-zero count shows the bubble and turns the time green. Zero
     * hides the bubble. An absent value leaves both as they were. The listener stays until the row
     * is bound again.
     */
    private void getUnReadCount(String openerId, ProfileActivityHolder holder) {
        final TextView sendtime = holder.timeTxt;
        final TextView unReadMessages = holder.countTxt;
        ArrayList<String> countChilds = new ArrayList<>();
        countChilds.add(FireBaseChilds.USER_PROFILE_REF);
        countChilds.add(openerId);
        countChilds.add(FireBaseChilds.UNREADCOUNT);
        countChilds.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        countChilds.add(FireBaseChilds.COUNT);

        // The previous registration is removed first, so a reused holder stops reacting to the
        // previous opener's count.
        if (holder.countListener != null)
            FireBaseDataRefrenceUtils.getInstance().removeDataValueEvent(holder.countChilds, holder.countListener);
        holder.countChilds = countChilds;
        holder.countListener = FireBaseDataRefrenceUtils.getInstance().getDataValueEvent(countChilds, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    // For example, a stored 3 shows "3" in the circle bubble and turns the time
                    // green. A stored 0 hides the bubble and restores the default time colour.
                    if (Integer.parseInt(snapshot.getValue().toString()) != 0) {
                        unReadMessages.setVisibility(View.VISIBLE);
                        unReadMessages.setText(snapshot.getValue().toString());
                        unReadMessages.setBackgroundResource(R.drawable.bubble_circle);
                        sendtime.setTextColor(ContextCompat.getColor(mActivity, R.color.green));
                        unReadMessages.setGravity(Gravity.CENTER);
                    } else {
                        unReadMessages.setVisibility(View.GONE);
                        sendtime.setTextColor(ContextCompat.getColor(mActivity, R.color.home_feed_time_color));

                    }

                }
            }
        });
    }


    /**
     * Header rows come from sortListWithTime, and each header's timestamp is the last millisecond
     * of its day, which Utils.createDateFormat turns into the label. The padding of 30 is in raw
     * pixels, not dp.
     */
    private void setHeader(final HeaderstHolder holder, int position) {

        FeedItem feeditem = mFeedList.get(position);
        holder.textView.setText(createDateFormat(feeditem.getTimeStampS()));

        holder.chatHeaderRoot.setPadding(0, 30, 0, 30);
    }

    private String createDateFormat(String timess) {
        return Utils.createDateFormat(timess, false);
    }

    /**
     * Keeps a live listener on the user's profile picture, so a changed picture reloads. The value
     * must be a String; an absent one leaves the image as it was. The listener stays until the row
     * is bound again.
     */
    private void getUserImageWithId(String senderId, ProfileActivityHolder holder) {
        final CircleImageView profileImage = holder.profileImage;
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();
        // The path is USER_REFERENCE / senderId / PROFILE_PIC, read directly through the database
        // reference rather than through FireBaseDataRefrenceUtils.
        mRef = mRef
                .child(FireBaseChilds.USER_REFERENCE)
                .child(senderId)
                .child(FireBaseChilds.PROFILE_PIC);

        // Detaching the previous listener before storing the new one keeps a single picture
        // listener per holder, tied to the current sender.
        if (holder.imageListener != null)
            holder.imageRef.removeEventListener(holder.imageListener);
        holder.imageRef = mRef;
        holder.imageListener = mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    String url = (String) dataSnapshot.getValue();
                    mImageLoader.loadImage(profileImage, url, R.drawable.people_ico);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Photo-upload and profile-picture rows. With a user model, it shows the "Uploaded" activity,
     * a gray "Photo :" prefix and a photo icon. It always hides the unread bubble, which only
     * chat-preview rows use. With a null user model, only the time, the bubble and the tag are
     * set.
     */
    private void setImagePostData2(final ProfileActivityHolder holder, int position) {
        holder.pageFollowingView.setVisibility(View.GONE);
        FeedItem feedItem = mFeedList.get(position);
        UserModel item = feedItem.getUserModel();
        if (item != null) {
            getUserImageWithId(item.getSenderId(), holder);
            if (item.getSenderId().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                holder.userNameTxt.setText("You");
            } else {
                holder.userNameTxt.setText(item.getSenderName());
            }
            holder.activityTxt.setText("Uploaded");

            holder.messageUsernameTxt.setText("Photo :");
            holder.messageUsernameTxt.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));

            mImageLoader.loadImage(holder.messageTypeImage, R.drawable.photo_icon_hd, false);
            holder.messageTypeImage.setVisibility(View.VISIBLE);
        }

        holder.timeTxt.setText(Utils.format(feedItem.getTimeStampS()));
        holder.countTxt.setVisibility(View.GONE);
        holder.view.setTag(position);
    }


    /**
     * BLOG-mode binder. The image is sized to the window's current width, with its height scaled
     * from the file's stored dimensions, and it is hidden when there is no file model. The like
     * colour follows the cached liked flag, and a live comment count is attached for the post id.
     */
    private void setImagePostData(final ImagePostHolder holder, int position) {
        FeedItem item = mFeedList.get(position);
        holder.messageTxt.setTag(position);


        if (item.getFileModel() != null) {
            holder.feedImageView.setVisibility(View.VISIBLE);

            // The width is measured from the decor view, so it is 0 before the window's first
            // layout pass, and the height follows from it.
            int swidth = mActivity.getWindow().getDecorView().getWidth();
            int h = calculateImageAspects(item.getFileModel().getWidth(), item.getFileModel().getHeight(), swidth);

            holder.feedImageView.setAspects(swidth, h, swidth);
            holder.feedImageView.setImageUrl(item.getFileModel().getUrl_file(), mImageLoader, swidth);
            holder.feedImageView.setResponseObserver(new FeedImageView.ResponseObserver() {
                @Override
                public void onError() {

                }

                @Override
                public void onSuccess() {

                }
            });
        } else {
            holder.feedImageView.setVisibility(View.GONE);
        }

        // A count of zero or less hides the likes label instead of showing 0.
        if (item.getLikesCount() > 0) {
            holder.likesCountTxt.setVisibility(View.VISIBLE);
            holder.likesCountTxt.setText("" + item.getLikesCount());
        } else {
            holder.likesCountTxt.setVisibility(View.GONE);
        }

        // These tags hold the position for ImagePostHolder.onClick, which reads the tag of
        // whichever view was clicked.
        holder.likeTxt.setTag(position);
        holder.feedImageView.setTag(position);

        if (item.isLiked()) {
            holder.likeTxt.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        } else {
            holder.likeTxt.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
        }
        addMessageCountListener(item.getId(), holder);
    }

    /**
     * The listener stays until the row is bound again.
     */
    private void addMessageCountListener(String feedId, ImagePostHolder holder) {
        final TextView messageCountTxt = holder.messageCountTxt;
        DatabaseReference commentsRef = FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.NEWS_FEED_COMMENTS);
        commentsRef = commentsRef.child(feedId);
        if (holder.countListener != null)
            holder.countQuery.removeEventListener(holder.countListener);
        // Counts children of NEWS_FEED_COMMENTS / feedId / MESSAGES whose messagetag equals 0. The
        // query is stored together with its listener, so the same query can be detached on the
        // next bind.
        holder.countQuery = commentsRef.child(FireBaseChilds.MESSAGES)
                .orderByChild("messagetag").equalTo(0);
        holder.countListener = holder.countQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // No matching child gives a null value and the label "0". Otherwise the label is
                // the number of matches, so five messages tagged 0 show "5".
                if (dataSnapshot.getValue() != null) {
                    messageCountTxt.setText("" + dataSnapshot.getChildrenCount());
                } else {
                    messageCountTxt.setText("0");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Friendship-event rows, with the post sender on the left and the receiver on the right. The
     * event message is HTML from the post model. If the row was expanded, the cached left and
     * right UserDetail objects refill the detail panel without a new read. Each side's add and
     * chat buttons get a status check and click listeners bound to that side's user id.
     */
    private void setFriendShipPostData(final FriendShipPostHolder holder, final int position) {
        FeedItem feedItem = mFeedList.get(position);
        if (feedItem.getPostModel() != null) {
            PostReqAModel model = feedItem.getPostModel();

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.eventText.setText(Html.fromHtml(model.getMsg(), Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE);
            } else {
                holder.eventText.setText(Html.fromHtml(model.getMsg()), TextView.BufferType.SPANNABLE);
            }

        }
        if (mFeedList.get(position).isFriendsViewExpanded) {
            holder.friendshipDetailView.setVisibility(View.VISIBLE);
            holder.friendshipView.setVisibility(View.GONE);
            if (mFeedList.get(position).leftUser != null)
                holder.setLeftUserData(mFeedList.get(position).leftUser, position);
            if (mFeedList.get(position).rightUser != null)
                holder.setRightUserData(mFeedList.get(position).rightUser, position);
        } else {
            holder.friendshipDetailView.setVisibility(View.GONE);
            holder.friendshipView.setVisibility(View.VISIBLE);
        }
        holder.timeStampText.setText(Utils.format(feedItem.getTimeStampS()));

        // Five views carry the position, and their click listeners read it back to find the post
        // model.
        holder.itemView.setTag(position);
        holder.addfrg.setTag(position);
        holder.chatfrd.setTag(position);
        holder.addfrgright.setTag(position);
        holder.chatfrdright.setTag(position);

        // The menu and the add and chat labels it replays are hidden on whichever side is the
        // current user. The left side's friend status is checked only when it is someone else; the
        // right side is always checked.
        if (FireBaseAuthUtils.getInstance().getCurrentuser().getUid().equalsIgnoreCase(feedItem.getPostModel().getSenderId())) {
            holder.mLeftUserMenuImage.setVisibility(View.GONE);
        } else {
            holder.mLeftUserMenuImage.setVisibility(View.VISIBLE);
            checkIsFriendAlready(mFeedList.get(position).getPostModel().getSenderId(), holder.addfrg, holder.chatfrd);
        }
        holder.addfrg.setVisibility(holder.mLeftUserMenuImage.getVisibility());
        holder.chatfrd.setVisibility(holder.mLeftUserMenuImage.getVisibility());

        if (FireBaseAuthUtils.getInstance().getCurrentuser().getUid().equalsIgnoreCase(feedItem.getPostModel().getReciverId())) {
            holder.mRightUserMenuImage.setVisibility(View.GONE);
        } else {
            holder.mRightUserMenuImage.setVisibility(View.VISIBLE);
        }
        holder.addfrgright.setVisibility(holder.mRightUserMenuImage.getVisibility());
        holder.chatfrdright.setVisibility(holder.mRightUserMenuImage.getVisibility());
        checkIsFriendAlready(mFeedList.get(position).getPostModel().getReciverId(), holder.addfrgright, holder.chatfrdright);

        // View clickables
        holder.mLeftUserMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFeedAdapter.this.createPopMenu(holder.mLeftUserMenuImage, holder.addfrg, holder.chatfrd);

            }
        });
        holder.mRightUserMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFeedAdapter.this.createPopMenu(holder.mRightUserMenuImage, holder.addfrgright, holder.chatfrdright);

            }
        });

        // The left buttons act on the post's sender id and the right buttons on its receiver id.
        // Both pairs share the same label-driven logic.
        setClickListener(holder.addfrg);
        setChatClickListener(holder.chatfrd);
        setClickListenerright(holder.addfrgright);
        setChatClickListenerright(holder.chatfrdright);

    }

    /**
     * Friend version of the row menu. The items copy the add and chat labels, and the chat item
     * shows only while the chat button is enabled. Adding asks for confirmation first; chat clicks
     * the chat button at once. The add item stays enabled even when the add button is disabled;
     * the button's click handler then decides by its label, and an already-friends label does
     * nothing.
     */
    private void createPopMenu(ImageView mOptionMenu, final TextView mAddasFriend, final TextView mStartChat) {
        PopupMenu popup = new PopupMenu(mActivity, mOptionMenu);
        // Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.popupsearch, popup.getMenu());
        popup.getMenu().getItem(0).setTitle(mAddasFriend.getText());
        popup.getMenu().getItem(1).setTitle(mStartChat.getText());
        popup.getMenu().getItem(1).setVisible(mStartChat.isEnabled());


        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_user:
                        String msg = mActivity.getString(R.string.msg_friend_add);
                        Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAddasFriend.performClick();
                            }
                        }, mActivity);
                        popup.dismiss();
                        break;
                    case R.id.chat_user:
                        mStartChat.performClick();
                        popup.dismiss();
                        break;
                }
                return true;
            }
        });

        popup.show();//showing popup menu
    }

    /**
     * Searches the current user's friend list for an entry keyed by the other user and sets both
     * labels from its status. A pending "FriendReq" keeps the add button enabled with the
     * request-sent label, which setClickListener treats as a cancel. "FriendReqAccept" shows
     * already-friends and disables the button. Any other status, or no entry, offers add again.
     * When several children come back, the last one processed decides.
     */
    private void checkIsFriendAlready(String senderId, final TextView addfrg, final TextView chatfrd) {
        ArrayList<String> childs = new ArrayList<String>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());

        FireBaseDataRefrenceUtils.getInstance().searchFriendbykey(childs, senderId, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                        FriendAddingModel model = snapshot1.getValue(FriendAddingModel.class);
                        if (model.getmFRstatus().equalsIgnoreCase("FriendReq")) {
                            addfrg.setText(R.string.text_req_send);
                            chatfrd.setText(R.string.chat);
                            addfrg.setEnabled(true);
                        } else if (model.getmFRstatus().equalsIgnoreCase("FriendReqAccept")) {
                            addfrg.setText(R.string.text_already_friend);
                            chatfrd.setText(R.string.chat);
                            addfrg.setEnabled(false);
                        } else {

                            addfrg.setText(R.string.text_addas_friend);
                            chatfrd.setText(R.string.chat);
                            addfrg.setEnabled(true);
                        }
                    }
                } else {

                    addfrg.setText(R.string.text_addas_friend);
                    chatfrd.setText(R.string.chat);
                    addfrg.setEnabled(true);
                }
            }
        });
    }

    /**
     * Both chat listeners read the position from the tag at click time. This one chats with the
     * post's sender, and setChatClickListenerright with its receiver.
     */
    private void setChatClickListener(final TextView chatfrd) {
        chatfrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) chatfrd.getTag();
                startChatting(mFeedList.get(pos).getPostModel().getSenderId());
            }
        });
    }

    private void setChatClickListenerright(final TextView mStartChat) {
        mStartChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) mStartChat.getTag();
                startChatting(mFeedList.get(pos).getPostModel().getReciverId());
            }
        });
    }

    /**
     * Looks up this user's entry in the current user's friend list. An entry with a non-empty
     * conversation id opens that conversation. A null entry, an empty id or no entry at all goes
     * to addNewFriend, which creates one and then opens the chat. Each returned child is handled
     * separately.
     */
    private void startChatting(final String senderId) {
        ArrayList<String> childs = new ArrayList<String>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());

        FireBaseDataRefrenceUtils.getInstance().searchFriendbykey(childs, senderId, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {

            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {

                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                        FriendAddingModel model = snapshot1.getValue(FriendAddingModel.class);
                        if (model != null) {
                            if (model.getConversationId().length() > 0) {
                                startConversationActivity(model);
                            } else {
                                addNewFriend(senderId);
                            }
                        } else {
                            addNewFriend(senderId);
                        }

                    }

                } else {
                    addNewFriend(senderId);
                }
            }
        });
    }

    /**
     * Creates the pair of entries that lets two non-friends chat. The first is the current user's
     * entry for the other user, holding the other user's details, a new private chat key and the
     * "UNKNOWN" status. The second, written by putIdInOtherUser, is the mirror entry under the
     * other user with the same key. The chat opens as soon as the first write completes, without
     * waiting for the mirror.
     */
    public void addNewFriend(final String senderId) {

        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(senderId), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {

            @Override
            public void OnDataRecive(UserDetail detail) {
                final ArrayList<String> childs = new ArrayList<String>();
                childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                childs.add(senderId);
                NotificationType type = new NotificationType();
                type.setNotificationType("UNKNOWN");
                UserModel model = Utils.detailToUserModel(detail);
                // Location here is "city, state", while putIdInOtherUser takes the detail's own
                // location field.
                model.setLocation(detail.getCity() + ", " + detail.getState());

                final String keyincon = createConversationKey();

                final FriendAddingModel friendAddingModel = new FriendAddingModel(model, type.getNotificationType(), keyincon, SignUpActivity.INFOUSER, 1);
                FireBaseDataRefrenceUtils.getInstance().pushData(childs, friendAddingModel, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception ex) {
                        HomeFeedAdapter.this.putIdInOtherUser(keyincon, senderId);
                        HomeFeedAdapter.this.startConversationActivity(friendAddingModel);


                    }
                });
            }
        });
    }

    private void startConversationActivity(FriendAddingModel model) {
        FriendsMessagesActivity.openA(mActivity, model, FriendsListAdapter.FriendType.UNFRIENDS);
    }

    private String createConversationKey() {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.PRIVATE_CHAT_REF);
        return FireBaseDataRefrenceUtils.getInstance().createNewKey(childs);
    }

    /**
     * Writes FRIEND_LIST_REFRENCE / other user / current uid with the current user's details and
     * the shared key, so both sides point to the same conversation. Its completion callback does
     * nothing.
     */
    private void putIdInOtherUser(final String keyincon, final String senderId) {
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {

            @Override
            public void OnDataRecive(UserDetail detail) {
                final ArrayList<String> childs = new ArrayList<String>();
                childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
                childs.add(senderId);
                childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
                NotificationType type = new NotificationType();
                type.setNotificationType("UNKNOWN");
                UserModel model = Utils.detailToUserModel(detail);
                model.setLocation(detail.getLocation());
                final FriendAddingModel friendAddingModel = new FriendAddingModel(model, type.getNotificationType(), keyincon, SignUpActivity.INFOUSER, 1);
                FireBaseDataRefrenceUtils.getInstance().pushData(childs, friendAddingModel, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception ex) {

                    }
                });
            }
        });
    }

    /**
     * The add button's label is its state. The add-as-friend text sends a request, and the
     * request-sent text cancels it. Any other label, such as already-friends, does nothing. Labels
     * are compared ignoring case against the current string resources, so changing those strings
     * changes which branch runs.
     */
    private void setClickListener(final TextView addfrg) {
        addfrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int pos = (int) addfrg.getTag();
                if (addfrg.getText().toString().equalsIgnoreCase(mActivity.getString(R.string.text_addas_friend))) {
                    sendRequest(mFeedList.get(pos).getPostModel().getSenderId(), pos, addfrg);
                } else if (addfrg.getText().toString().equalsIgnoreCase(mActivity.getString(R.string.text_req_send))) {

                    cancelRequest(mFeedList.get(pos).getPostModel().getSenderId(), addfrg);
                }
            }
        });
    }

    /**
     * Same logic as setClickListener, acting on the post's receiver id for the right-hand button.
     */
    private void setClickListenerright(final TextView addfrgright) {
        addfrgright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (int) addfrgright.getTag();
                if (addfrgright.getText().toString().equalsIgnoreCase(mActivity.getString(R.string.text_addas_friend))) {
                    sendRequest(mFeedList.get(pos).getPostModel().getReciverId(), pos, addfrgright);
                } else if (addfrgright.getText().toString().equalsIgnoreCase(mActivity.getString(R.string.text_req_send))) {

                    cancelRequest(mFeedList.get(pos).getPostModel().getReciverId(), addfrgright);
                }
            }
        });
    }

    /**
     * Sets FRIENDRELATION in the current user's entry for the other user to "UNKNOWN". Once that
     * write completes, it removes the pending request from the other user's queue. The toast and
     * the label reset happen at once, before the write finishes.
     */
    private void cancelRequest(final String senderId, final TextView addfrg) {
        ArrayList<String> childs = new ArrayList<String>();
        childs.add(FireBaseChilds.FRIEND_LIST_REFRENCE);
        childs.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(senderId);
        childs.add(FireBaseChilds.FRIENDRELATION);

        NotificationType type = new NotificationType();
        type.setNotificationType("UNKNOWN");

        FireBaseDataRefrenceUtils.getInstance().setsingleValue(childs, type.getNotificationType(), new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception ex) {
                HomeFeedAdapter.this.UpdateNotification(senderId);
            }
        });
        L.sT(mActivity, mActivity.getString(R.string.msg_friend_req_cancel));
        addfrg.setText(R.string.text_addas_friend);
    }


    /**
     * Builds the other user's notification queue path, USER_NOTIFICATION / id /
     * USER_NOTIFICATION_QUEUE. It reads the current user's details from USER_REFERENCE / uid
     * rather than through getUserDetailChilds, then hands both to sendNotidication.
     */
    private void sendRequest(final String senderId, final int pos, final TextView addfrg) {
        final ArrayList<String> childs = new ArrayList<String>();
        childs.add(FireBaseChilds.USER_NOTIFICATION);
        childs.add(senderId);
        childs.add(FireBaseChilds.USER_NOTIFICATION_QUEUE);

        NotificationType type = new NotificationType();
        type.setNotificationType("FriendReq");

        final ArrayList<String> child = new ArrayList<String>();
        child.add(FireBaseChilds.USER_REFERENCE);
        child.add(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());

        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(child, new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {

            @Override
            public void OnDataRecive(UserDetail detail) {
                UserModel model = Utils.detailToUserModel(detail);
                HomeFeedAdapter.this.sendNotidication(childs, model, senderId, addfrg);
            }
        });
    }

    /**
     * Pushes a "FriendReq" request with an empty message into the queue path in childs. After that
     * write completes, it raises the receiver's count, shows request-sent on the button and
     * records the pending request on the current user's side.
     */
    public void sendNotidication(ArrayList<String> childs, UserModel model, final String senderId, final TextView addfrg) {
        NotificaitonReqModel Nmodel = new NotificaitonReqModel("", "FriendReq", model);
        FireBaseDataRefrenceUtils.getInstance().pushData(childs, Nmodel, true, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
            @Override
            public void OnCallComplete(Exception ex) {
                HomeFeedAdapter.this.changenotificationcount(senderId, true);
                addfrg.setText(R.string.text_req_send);
                checkIsBeforeAnyConversation(senderId, addfrg);
            }
        });
    }

    /**
     * Reuses an existing friend entry when there is one, so an earlier conversation key survives
     * the request; its user type is set to INFOUSER and its status to "FriendReq". Without one, a
     * new entry is built from the other user's detail with an empty conversation key, the current
     * time as timestamp and "city, state" as location. Either way, addtopendingReq stores the
     * entry.
     */
    private void checkIsBeforeAnyConversation(final String senderId, final TextView addfrg) {
        ArrayList<String> childs = ChildsListRef.getFriendListChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(senderId);
        FireBaseDataRefrenceUtils.getInstance().getDataByKey(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    FriendAddingModel model = dataSnapshot.getValue(FriendAddingModel.class);
                    model.setUserType(SignUpActivity.INFOUSER);
                    model.setmFRstatus("FriendReq");
                    addtopendingReq(senderId, addfrg, model);
                } else {

                    FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(senderId), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                        @Override
                        public void OnDataRecive(UserDetail detail) {
                            NotificationType type = new NotificationType();
                            type.setNotificationType("FriendReq");
                            UserModel userModel = Utils.detailToUserModel(detail);
                            userModel.setTimestamp(String.valueOf(Calendar.getInstance().getTime().getTime()));
                            userModel.setLocation(detail.getCity() + ", " + detail.getState());
                            final FriendAddingModel model = new FriendAddingModel(userModel, type.getNotificationType(), "", SignUpActivity.INFOUSER, 1);
                            addtopendingReq(senderId, addfrg, model);
                        }
                    });


                }
            }
        });
    }

    /**
     * Writes the entry under getFriendListChilds() plus the other user's id without waiting for
     * completion, shows a toast, and then watches that same path.
     */
    private void addtopendingReq(String senderId, final TextView addfrg, FriendAddingModel friendAddingModel) {
        ArrayList<String> childs = ChildsListRef.getFriendListChilds();
        childs.add(senderId);
        FireBaseDataRefrenceUtils.getInstance().pushData(childs, friendAddingModel, false, null);
        L.sT(mActivity, mActivity.getString(R.string.msg_friend_req));
        addValueEventListener(childs, addfrg);
    }

    /**
     * The label switches to already-friends only when the status is exactly "FriendReqAccept",
     * compared case-sensitively. Any other status, or a missing entry, leaves the label as it is.
     */
    private void addValueEventListener(ArrayList<String> childs, final TextView addfrg) {
        FireBaseDataRefrenceUtils.getInstance().getDataValueEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    FriendAddingModel model = snapshot.getValue(FriendAddingModel.class);
                    if (model.getmFRstatus().equals("FriendReqAccept")) {
                        addfrg.setText(R.string.text_already_friend);
                    }
                }
            }
        });

    }

    /**
     * Searches the other user's queue for children whose type is "FriendReq". It deletes the first
     * one sent by the current user and lowers the count once; later matches are left in place.
     */
    private void UpdateNotification(String senderId) {
        ArrayList<String> childs = new ArrayList<String>();
        childs.add(FireBaseChilds.USER_NOTIFICATION);
        childs.add(senderId);
        childs.add(FireBaseChilds.USER_NOTIFICATION_QUEUE);

        FireBaseDataRefrenceUtils.getInstance().searchDataBy(childs, "FriendReq", "type", new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                for (DataSnapshot item : snapshot.getChildren()) {
                    NotificaitonReqModel model = item.getValue(NotificaitonReqModel.class);
                    if (model.getUserModel().getSenderId().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                        FireBaseDataRefrenceUtils.getInstance().deleteKey(item.getRef());
                        changenotificationcount(senderId, false);
                        break;
                    }
                }
            }
        });
    }

    private void changenotificationcount(String senderId, boolean isIncrease) {

        FireBaseDataRefrenceUtils.getInstance().incrementNotificaitonValue(senderId, isIncrease);

    }

    /**
     * Scales the stored height to the screen width using integer maths, so the result is
     * truncated. An 800 by 600 image at a width of 1080 gives 1080 × 600 / 800 = 810. A zero width
     * or height falls back to 150.
     */
    private int calculateImageAspects(int bwidth, int bheight, int swidth) {
        int height = 150;
        if (bwidth != 0 && bheight != 0) {
            height = ((swidth) * bheight) / bwidth;
        }
        return height;
    }

    /**
     * A null list counts as empty, so the adapter can be built before any data arrives.
     */
    @Override
    public int getItemCount() {
        return (null != mFeedList ? mFeedList.size() : 0);
    }


    /**
     * Expects epoch milliseconds as a decimal string and returns a span relative to now with
     * second resolution. A value five minutes old gives "5 minutes ago" in English.
     */
    private CharSequence getTimestamp(String timestamp) {

        CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(Long.parseLong(timestamp),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        return timeAgo;
    }

    /**
     * Opens the comments or likes dialog for postId. It stores currentPostId and currentPosition,
     * which the comment submit listener reads later.
     */
    public void onShowCommentBox(String postId, int showType, int currentPosition) {
        // setSimpleList reads currentPostId, so these assignments must come before it runs.
        currentPostId = postId;
        this.currentPosition = currentPosition;
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.comment_popup_box, null, false);
        RecyclerView recyclerView = (RecyclerView) inflatedView.findViewById(R.id.commentsRecycleView);
        LinearLayout mheader = (LinearLayout) inflatedView.findViewById(R.id.headerLayout);

        // get device size
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        final Point size = new Point();

        display.getSize(size);

        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;

        setSimpleList(recyclerView, inflatedView, showType);

        final CommentInput commentInput = (CommentInput) inflatedView.findViewById(R.id.inputComment);
        commentInput.setInputListener(mCommentInputListener);


        // The likes view is read-only, so the input is hidden; the comments view shows it.
        if (showType == SHOW_AS_LIKE_BOX) {
            commentInput.setVisibility(View.GONE);
        } else if (showType == SHOW_AS_COMMENT_BOX) {
            commentInput.setVisibility(View.VISIBLE);
        }


        // requestFeature must come before setContentView. The window is sized after show to the
        // full screen width and the screen height minus 50 px. Any exception is swallowed, and
        // mDialog then keeps its previous value.
        try {
            Dialog popDialog = new Dialog(new ContextThemeWrapper(mActivity, R.style.DialogAnimation));

            popDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            popDialog.setContentView(inflatedView);

            popDialog.getWindow().setGravity(Gravity.BOTTOM);
            popDialog.getWindow().setBackgroundDrawableResource(R.drawable.popup_bg);

            popDialog.show();
            popDialog.getWindow().setLayout(width, height - 50);
            mDialog = popDialog;
        } catch (Exception ex) {
        }

    }

    /**
     * Points the dialog's list at either the post's comments or its likes, and fills the title
     * from a one-off read of how many children that node has. The first name in the title comes
     * from the comment adapter's first row, so that adapter must already hold a row when the count
     * arrives. Four comments give "name and 3 others commented on this.", one gives "name
     * commented on this.", and none gives "No Comments found!".
     */
    private void setSimpleList(RecyclerView recyclerView, View inflatedView, int showType) {

        final TextView mTitle = (TextView) inflatedView.findViewById(R.id.toptitleTxt);

        final ArrayList<Comment> mCommentList = new ArrayList<>();
        switch (showType) {
            case SHOW_AS_COMMENT_BOX:

                DatabaseReference commentsRef = FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.NEWS_FEED_COMMENTS);
                commentsRef = commentsRef.child(currentPostId);
                setCommentAdapter(commentsRef, recyclerView);
                commentsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        long count = dataSnapshot.getChildrenCount();
                        if (count > 0) {
                            if (count > 1) {
                                mTitle.setText(commentAdapter.getItem(0).getUsername() + " and " + (count - 1) + " others commented on this.");
                            } else {
                                mTitle.setText(commentAdapter.getItem(0).getUsername() + " commented on this.");
                            }
                        } else {
                            mTitle.setText("No Comments found!");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


                break;

            // Same title rules with like wording. Here the CommentAdapter is built on the post's
            // node under NEWS_FEED_LIKES.
            case SHOW_AS_LIKE_BOX:

                DatabaseReference mref = FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.NEWS_FEED_LIKES);
                mref = mref.child(currentPostId);
                mref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        long count = dataSnapshot.getChildrenCount();
                        if (count > 0) {
                            if (count > 1) {
                                mTitle.setText(commentAdapter.getItem(0).getUsername() + " and " + (count - 1) + " others like this.");
                            } else {
                                mTitle.setText(commentAdapter.getItem(0).getUsername() + " like this.");
                            }
                        } else {
                            mTitle.setText("No likes found!");
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                setCommentAdapter(mref, recyclerView);


                break;
        }

    }

    /**
     * A new CommentAdapter replaces the field each time. Its observer scrolls to the first newly
     * inserted row, so freshly loaded or posted entries come into view.
     */
    private void setCommentAdapter(DatabaseReference ref, final RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        commentAdapter = new CommentAdapter(ref, mActivity, mImageLoader);


        recyclerView.setAdapter(commentAdapter);

        commentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                recyclerView.smoothScrollToPosition(positionStart);
            }
        });

    }

    /*
    **   sort the data class
     */
    public void sortData() {
        // Sorts once the task has come back to the UI thread, and notifies at once.
        new BackgrourdSortTask().execute();
    }

    /**
     * doInBackground does no work and returns 0; everything happens in onPostExecute.
     */
    class BackgrourdSortTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return 0;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The list is copied, sorted and replaced here on the UI thread, where add, updateItem
            // and the RecyclerView use it too, so no change is lost and none is seen unannounced.
            if (mFeedList != null)
                sortListWithTime();
            // The notify is skipped when no RecyclerView is attached or while one is computing a
            // layout. The list has still been replaced, so in that case the next notify has to
            // come from another call.
            if (mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeFeedAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the feed as day groups. Existing header items are dropped. Every other item is
     * grouped by its date, formatted as "MMMM dd, yyyy" in the default locale and time zone. Each
     * group gets a new header stamped 23:59:59.999 of that day. For example, items at 10:00 and
     * 08:00 on one day and at 20:00 the day before become: header, 10:00, 08:00, header, 20:00.
     * Always returns 0.
     */
    private int sortListWithTime() {
        List<FeedItem> list = new ArrayList<FeedItem>();
        list.addAll(mFeedList);

        String outputPattern = "MMMM dd, yyyy";
        final SimpleDateFormat outputFormat = new SimpleDateFormat(
                outputPattern);
        Map<String, List<FeedItem>> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPostType() != FeedItem.HEADER) {
                FeedItem newitem = list.get(i);


                if (newitem.getTimeStampS() == null) {
                    // Returns before anything is changed, so one missing timestamp leaves the
                    // whole list in its previous order.
                    return 0;
                }

                Date newDate = new Date(Long.parseLong(newitem.getTimeStampS()));
                String formateDate = outputFormat.format(newDate);

                List<FeedItem> ll = map.get(formateDate);
                if (ll == null) {
                    ll = new ArrayList<FeedItem>();
                    ll.add(newitem);
                    map.put(formateDate, ll);
                } else {
                    ll.add(newitem);
                    map.put(formateDate, ll);
                }
            }
        }
        ArrayList<FeedItem> newFeedList = new ArrayList<FeedItem>();

        for (Map.Entry<String, List<FeedItem>> entry : map.entrySet()) {
            String key = entry.getKey();
            List<FeedItem> value = entry.getValue();
            // The header takes the last millisecond of its group's day. It therefore compares
            // above every item of that day and below any item of the next day.
            FeedItem feedItem = new FeedItem();
            Date dateS = new Date(Long.valueOf(value.get(0).getTimeStampS()));
            Calendar calenderE = Calendar.getInstance();
            calenderE.setTime(dateS);
            calenderE.set(Calendar.HOUR_OF_DAY, 23);
            calenderE.set(Calendar.MINUTE, 59);
            calenderE.set(Calendar.SECOND, 59);
            calenderE.set(Calendar.MILLISECOND, 999);

            feedItem.setTimeStamp(String.valueOf(calenderE.getTime().getTime()));
            feedItem.setPostType(FeedItem.HEADER);
            newFeedList.add(feedItem);
            Collections.sort(value, new Comparator<FeedItem>() {
                @Override
                public int compare(FeedItem feedItem, FeedItem t1) {
                    return (t1.getTimeStampS().compareTo(feedItem.getTimeStampS()));
                }
            });
            newFeedList.addAll(value);

        }

        // The new list replaces mFeedList rather than being copied back. A reference handed out
        // earlier by getList or the constructor no longer sees the feed.
        mFeedList = newFeedList;
        // Descending comparison of timestamp strings. It matches numeric order as long as every
        // timestamp has the same number of digits.
        Collections.sort(mFeedList, new Comparator<FeedItem>() {
            @Override
            public int compare(FeedItem feedItem, FeedItem t1) {
                return (t1.getTimeStampS().compareTo(feedItem.getTimeStampS()));
            }
        });
        return 0;
    }


    /**
     * Voice and camera actions do nothing. onSubmit posts the text as a comment on currentPostId
     * with currentPosition and returns true at once. When the comment is confirmed, it updates
     * that item's last comment and count, but only while a comment adapter exists.
     */
    CommentInput.InputListener mCommentInputListener = new CommentInput.InputListener() {

        @Override
        public void onVoiceClick() {

        }

        @Override
        public void oncameraicoclick() {

        }

        @Override
        public boolean onSubmit(CharSequence input) {
            FireBaseDataRefrenceUtils.getInstance().doComment(currentPostId, input.toString(), currentPosition, new FireBaseDataRefrenceUtils.CommentLikeListener() {
                @Override
                public void onComment(Comment comment, int position) {
                    if (commentAdapter != null) {
                        // position comes back from doComment, which received currentPosition, and
                        // indexes mFeedList directly.
                        mFeedList.get(position).setLastCommentUser(comment);
                        mFeedList.get(position).setCommentsCount(mFeedList.get(position).getCommentsCount() + 1);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onLike(boolean isLike) {

                }
            });
            return true;
        }
    };

    /**
     * BLOG-mode holder. countQuery and countListener track the live comment-count registration, so
     * addMessageCountListener can remove it on the next bind. The holder is its own click listener
     * for the like text, the message text and the image.
     */
    class ImagePostHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FeedImageView feedImageView;
        TextView likesCountTxt, messageCountTxt;
        TextView likeTxt, messageTxt;
        Query countQuery;
        ValueEventListener countListener;

        public ImagePostHolder(View itemView) {
            super(itemView);
            feedImageView = (FeedImageView) itemView.findViewById(R.id.feedImage1);
            likesCountTxt = (TextView) itemView.findViewById(R.id.likeCountTxt);
            messageCountTxt = (TextView) itemView.findViewById(R.id.messageCountTxt);
            likeTxt = (TextView) itemView.findViewById(R.id.likeTxt);
            messageTxt = (TextView) itemView.findViewById(R.id.messageTxt);

            likeTxt.setOnClickListener(this);
            messageTxt.setOnClickListener(this);
            feedImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Each clickable view carries the bind-time position as its tag, set by
            // setImagePostData.
            final int position = (int) view.getTag(); // get poistion through tag
            FeedItem item = mFeedList.get(position);
            switch (view.getId()) {
                case R.id.feedImage1:
                    PhotoLikeCommetActivity.openA(mActivity, mFeedList.get(position));
                    break;

                // The like toggles locally first. Unliking lowers the count but not below 0,
                // liking raises it by one, and the list is redrawn before doLike runs. onLike then
                // sets the liked flag from doLike's result without touching the count.
                case R.id.likeTxt: // liking or unliking the post
                    if (item.isLiked()) {
                        mFeedList.get(position).setLiked(false);
                        mFeedList.get(position).setLikesCount(mFeedList.get(position).getLikesCount() > 0 ? mFeedList.get(position).getLikesCount() - 1 : 0);
                    } else {
                        mFeedList.get(position).setLiked(true);
                        mFeedList.get(position).setLikesCount(mFeedList.get(position).getLikesCount() + 1);
                    }
                    HomeFeedAdapter.this.notifyDataSetChanged();
                    FireBaseDataRefrenceUtils.getInstance().doLike(mFeedList.get(position).getId(), true, new FireBaseDataRefrenceUtils.CommentLikeListener() {
                        @Override
                        public void onComment(Comment comment, int position) {

                        }

                        @Override
                        public void onLike(boolean isLike) {
                            mFeedList.get(position).setLiked(isLike);
                            notifyDataSetChanged();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Shared holder for the five profile-activity post types. postType is fixed at creation from
     * the view type, and the click listener branches on it. Each reference and listener pair
     * records one live Firebase registration made during binding, so the next bind of this holder
     * can detach exactly that one.
     */
    private class ProfileActivityHolder extends RecyclerView.ViewHolder {
        View view;
        CircleImageView profileImage;

        CircleImageView pageImage;
        ImageView messageTypeImage;
        ImageView optionMenuImage;
        TextView userNameTxt;
        TextView pageNameTxt;
        TextView pageCategoryTxt;
        TextView messageUsernameTxt;
        TextView messageTxt;
        TextView timeTxt;
        TextView countTxt;
        TextView activityTxt;
        LinearLayout pageFollowingView;
        RelativeLayout activityView;
        TextView mJoinNowTxt;
        TextView mJoinTimeTxt;
        ProgressBar mProgressBar;
        int postType = -1;
        TextView addpage;
        TextView chatpage;
        DatabaseReference imageRef;
        ValueEventListener imageListener;
        ArrayList<String> countChilds;
        ValueEventListener countListener;
        ArrayList<String> joinedChilds;
        ValueEventListener joinedListener;

        ProfileActivityHolder(View itemView, int viewType) {
            super(itemView);
            this.view = itemView;
            this.postType = viewType;
            profileImage = (CircleImageView) view.findViewById(R.id.profileImage);

            pageImage = (CircleImageView) view.findViewById(R.id.pageImage);
            messageTypeImage = (ImageView) view.findViewById(R.id.messageTypeImage);
            optionMenuImage = (ImageView) view.findViewById(R.id.optionMenuImage);
            userNameTxt = (TextView) view.findViewById(R.id.userNameTxt);
            pageNameTxt = (TextView) view.findViewById(R.id.pageNameTxt);
            pageCategoryTxt = (TextView) view.findViewById(R.id.categoryTxt);
            messageUsernameTxt = (TextView) view.findViewById(R.id.messageUserTxt);
            messageTxt = (TextView) view.findViewById(R.id.messageTxt);
            timeTxt = (TextView) view.findViewById(R.id.timeTxt);
            countTxt = (TextView) view.findViewById(R.id.countTxt);
            activityTxt = (TextView) view.findViewById(R.id.activityTxt);
            pageFollowingView = (LinearLayout) view.findViewById(R.id.pageFollowingView);
            activityView = (RelativeLayout) view.findViewById(R.id.activityView);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            mJoinNowTxt = (TextView) view.findViewById(R.id.joinTxt);
            mJoinTimeTxt = (TextView) view.findViewById(R.id.jointimeTxt);
            addpage = (TextView) view.findViewById(R.id.add_user);
            chatpage = (TextView) view.findViewById(R.id.chat_user);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position;
                    // An untagged row gives -1, and only the page and room branches check for it.
                    if (view.getTag() == null) {
                        position = -1;

                    } else {
                        position = (int) view.getTag();
                    }
                    // Page and room rows toggle their detail panel, storing the state on the
                    // FeedItem so a rebind restores it. Expanding may have to load data first, and
                    // the fill methods then set the flag.
                    if (postType == FeedItem.PAGE_JOIN_POST || postType == FeedItem.ROOM_JOIN_POST) {
                        if (position >= 0) {
                            if (mFeedList.get(position).isPageViewExpanded) {
                                pageFollowingView.setVisibility(View.GONE);
                                activityView.setVisibility(View.VISIBLE);
                                mFeedList.get(position).isPageViewExpanded = false;
                            } else {
                                setPageFollowingDetails(position, postType);
                            }
                        }
                    } else if (postType == FeedItem.PROFILE_CHAT) {
                        // Chat-preview rows open the sender's profile chat. Photo rows open the
                        // photo screen for the item.
                        toProfileChatFragment(mFeedList.get(position).getUserModel());
                    } else if (postType == FeedItem.PROFILE_PIC_UPDATED_POST || postType == FeedItem.IMAGE_POST) {
                        PhotoLikeCommetActivity.openA(mActivity, mFeedList.get(position));
                    }
                }
            });


        }

        private void toProfileChatFragment(UserModel model) {
            FriendsMessagesActivity.openA(mActivity, FriendsMessagesActivity.ONLY_PROFILE_CHAT, model);
        }

        /**
         * Fills the expanded page or room panel. Cached data on the FeedItem is used at once:
         * leftUser for a page, roomCreationModel for a room. Otherwise a single read of the page's
         * user detail, or of ROOM / receiver id, runs, and its callback fills the panel. The
         * progress bar stays visible until a fill completes. A missing post model shows an error
         * toast instead.
         */
        public void setPageFollowingDetails(int position, int postType) {
            FeedItem feedItem = mFeedList.get(position);
            PostReqAModel pM = feedItem.getPostModel();
            if (pM != null) {
                mProgressBar.setVisibility(View.VISIBLE);

                mJoinTimeTxt.setText(Utils.format(feedItem.getTimeStampS()));

                ArrayList<String> refChild = null;
                switch (postType) {
                    case FeedItem.PAGE_JOIN_POST:
                        mJoinNowTxt.setText("Following Page");

                        if (mFeedList.get(position).leftUser != null) {
                            setPageDataExpanded(mFeedList.get(position).leftUser, position);
                        } else {
                            refChild = ChildsListRef.getUserDetailChilds(pM.getReciverId());

                        }
                        break;
                    case FeedItem.ROOM_JOIN_POST:
                        mJoinNowTxt.setText("Joined Room");
                        if (mFeedList.get(position).roomCreationModel != null) {
                            setRoomJoinExpandedData(mFeedList.get(position).roomCreationModel, position);
                        } else {
                            refChild = new ArrayList<>();
                            refChild.add(FireBaseChilds.ROOM);
                            refChild.add(pM.getReciverId());

                        }
                        break;


                }

                if (refChild != null) {
                    FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(refChild, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                        @Override
                        public void OnDataRecive(DataSnapshot snapshot) {
                            if (snapshot != null) {
                                switch (postType) {
                                    case FeedItem.PAGE_JOIN_POST:
                                        UserDetail detail = snapshot.getValue(UserDetail.class);
                                        setPageDataExpanded(detail, position);
                                        break;
                                    case FeedItem.ROOM_JOIN_POST:
                                        RoomCreationModel rM = snapshot.getValue(RoomCreationModel.class);
                                        setRoomJoinExpandedData(rM, position);
                                        break;
                                }

                            }
                        }
                    });
                }

            } else {
                L.sT(mActivity, "Somthing went wrong.");
                mProgressBar.setVisibility(View.GONE);
            }
        }

        /**
         * A null room leaves the panel as it was and the progress bar showing. Otherwise the
         * avatar loads only when it is non-empty, the name and type fill the panel, and the room
         * is cached on the FeedItem so later expansions need no read.
         */
        private void setRoomJoinExpandedData(RoomCreationModel detail, int position) {
            if (detail != null) {
                if (detail.getRoomAvatar() != null && !detail.getRoomAvatar().isEmpty()) {
                    mImageLoader.loadImage(pageImage, detail.getRoomAvatar(), false);
                }
                pageNameTxt.setText(detail.getName());
                pageCategoryTxt.setText(detail.getType());
                pageFollowingView.setVisibility(View.VISIBLE);
                activityView.setVisibility(View.GONE);
                mFeedList.get(position).isPageViewExpanded = true;
                mProgressBar.setVisibility(View.GONE);
                mFeedList.get(position).roomCreationModel = detail;
            }
        }

        /**
         * detail must be non-null. Pages keep their name in firstname and their category in
         * lastname. The detail is cached in the FeedItem's leftUser field, which for page rows
         * holds the page rather than a person.
         */
        public void setPageDataExpanded(UserDetail detail, int position) {
            if (detail.getProfilePic() != null && !detail.getProfilePic().isEmpty()) {
                mImageLoader.loadImage(pageImage, detail.getProfilePic(), false);
            }
            pageNameTxt.setText(detail.getFirstname());//page name
            pageCategoryTxt.setText(detail.getLastname());// page category


            pageFollowingView.setVisibility(View.VISIBLE);
            activityView.setVisibility(View.GONE);
            mFeedList.get(position).isPageViewExpanded = true;
            mProgressBar.setVisibility(View.GONE);
            mFeedList.get(position).leftUser = detail;
        }
    }

    /**
     * Holder for the day headers built by sortListWithTime. Binding sets only the text and the
     * root's padding.
     */
    class HeaderstHolder extends RecyclerView.ViewHolder {
        TextView textView;
        private RelativeLayout chatHeaderRoot;

        public HeaderstHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.message_text);
            chatHeaderRoot = (RelativeLayout) itemView.findViewById(R.id.message_layout);
        }
    }

    /**
     * Holder for friendship events. Left-side views show the post sender and right-side views the
     * receiver, and each side has its own add and chat pair. The holder's click listener toggles
     * the detail panel and keeps the state on the FeedItem.
     */
    private class FriendShipPostHolder extends RecyclerView.ViewHolder {
        TextView eventText;
        TextView timeStampText;
        TextView mLeftUsernameTxt;
        TextView mLeftUserStateCityTxt;
        TextView mRightUsernameTxt;
        TextView mRightUserStateCityTxt;
        TextView mFriendsNowTxt;
        TextView mFriendshipViewTimeTxt;

        ImageView mLeftUserMenuImage;
        ImageView mRightUserMenuImage;
        CircleImageView mLeftUserImage;
        CircleImageView mRightUserImage;
        LinearLayout friendshipDetailView;
        LinearLayout friendshipView;
        ProgressBar mProgressBar;
        TextView addfrg;
        TextView chatfrd;
        TextView addfrgright;
        TextView chatfrdright;

        FriendShipPostHolder(View itemView) {
            super(itemView);
            eventText = (TextView) itemView.findViewById(R.id.eventTxt);
            timeStampText = (TextView) itemView.findViewById(R.id.timestampTxt);
            mLeftUsernameTxt = (TextView) itemView.findViewById(R.id.leftuserNameTxt);
            mLeftUserStateCityTxt = (TextView) itemView.findViewById(R.id.leftcityStateProvTxt);
            mRightUsernameTxt = (TextView) itemView.findViewById(R.id.rightUserNameTxt);
            mRightUserStateCityTxt = (TextView) itemView.findViewById(R.id.rightcityStateProvTxt);
            mFriendsNowTxt = (TextView) itemView.findViewById(R.id.friendsNowTxt);
            mFriendshipViewTimeTxt = (TextView) itemView.findViewById(R.id.friendstimeTxt);
            mLeftUserMenuImage = (ImageView) itemView.findViewById(R.id.leftoptionMenuImage);
            mRightUserMenuImage = (ImageView) itemView.findViewById(R.id.rightOptionMenuImage);
            mLeftUserImage = (CircleImageView) itemView.findViewById(R.id.leftUserImage);
            mRightUserImage = (CircleImageView) itemView.findViewById(R.id.rightUserImage);
            friendshipDetailView = (LinearLayout) itemView.findViewById(R.id.friendshipDetailView);
            friendshipView = (LinearLayout) itemView.findViewById(R.id.friendshipView);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            addfrg = (TextView) itemView.findViewById(R.id.add_user);
            chatfrd = (TextView) itemView.findViewById(R.id.chat_user);
            addfrgright = (TextView) itemView.findViewById(R.id.add_user_right);
            chatfrdright = (TextView) itemView.findViewById(R.id.chat_user_right);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collapsing needs no data. Expanding starts two reads through
                    // setFriendshipData.
                    int position = (int) view.getTag();
                    if (mFeedList.get(position).isFriendsViewExpanded) {
                        friendshipDetailView.setVisibility(View.GONE);
                        mFeedList.get(position).isFriendsViewExpanded = false;
                        friendshipView.setVisibility(View.VISIBLE);
                    } else {
                        setFriendshipData(position);
                    }
                }
            });
        }

        /**
         * Reads the sender and receiver details independently. Whichever arrives first expands the
         * panel, and each caches its detail on the FeedItem as leftUser or rightUser for later
         * binds. Nothing happens without a post model.
         */
        private void setFriendshipData(final int postion) {
            FeedItem feedItem = mFeedList.get(postion);
            PostReqAModel pM = feedItem.getPostModel();
            if (pM != null) {
                mProgressBar.setVisibility(View.VISIBLE);
                mFriendshipViewTimeTxt.setText(Utils.format(feedItem.getTimeStampS()));
                FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.getUserDetailChilds(pM.getSenderId()), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        if (snapshot != null) {
                            UserDetail detail = snapshot.getValue(UserDetail.class);
                            setLeftUserData(detail, postion);
                        }
                    }
                });
                FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ChildsListRef.getUserDetailChilds(pM.getReciverId()), new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        if (snapshot != null) {
                            UserDetail detail = snapshot.getValue(UserDetail.class);
                            setRightUserData(detail, postion);
                        }
                    }
                });
            }
        }

        /**
         * Builds the location as "city, state" when both are set, or the state alone when the city
         * is empty; "Leeds" and "Yorkshire" give "Leeds, Yorkshire". Unlike the left side, this
         * side shows the user's name even for the current user.
         */
        public void setRightUserData(UserDetail detail, int postion) {
            if (detail.getProfilePic() != null && !detail.getProfilePic().isEmpty()) {
                mImageLoader.loadImage(mRightUserImage, detail.getProfilePic(), false);
            }
            mRightUsernameTxt.setText(Utils.makenameCaps(detail.getFirstname()) + " " + Utils.makenameCaps(detail.getLastname()));

            String cityState = "";
            if (detail.getCity() != null && !detail.getCity().isEmpty()) {
                cityState += detail.getCity();
            }
            if (detail.getState() != null && !detail.getState().isEmpty() && cityState.length() > 0) {
                cityState += ", ";
            }
            cityState += detail.getState();
            mRightUserStateCityTxt.setText(cityState);

            friendshipDetailView.setVisibility(View.VISIBLE);
            friendshipView.setVisibility(View.GONE);
            mFeedList.get(postion).isFriendsViewExpanded = true;
            mProgressBar.setVisibility(View.GONE);
            mFeedList.get(postion).rightUser = detail;

        }

        /**
         * Fills the panel the same way as the right side, except that the current user appears as
         * "You". This uid comparison is case-sensitive, unlike the check that hides the row's
         * menu.
         */
        public void setLeftUserData(UserDetail detail, int postion) {
            if (detail.getProfilePic() != null && !detail.getProfilePic().isEmpty()) {
                mImageLoader.loadImage(mLeftUserImage, detail.getProfilePic(), false);
            }

            if (detail.getUid().equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                mLeftUsernameTxt.setText("You");
            } else {
                mLeftUsernameTxt.setText(Utils.makenameCaps(detail.getFirstname()) + " " + Utils.makenameCaps(detail.getLastname()));
            }

            String cityState = "";
            if (detail.getCity() != null && !detail.getCity().isEmpty()) {
                cityState += detail.getCity();
            }
            if (detail.getState() != null && !detail.getState().isEmpty() && cityState.length() > 0) {
                cityState += ", ";
            }
            cityState += detail.getState();
            mLeftUserStateCityTxt.setText(cityState);
            friendshipDetailView.setVisibility(View.VISIBLE);
            friendshipView.setVisibility(View.GONE);
            mFeedList.get(postion).isFriendsViewExpanded = true;
            mProgressBar.setVisibility(View.GONE);
            mFeedList.get(postion).leftUser = detail;
        }
    }

}
