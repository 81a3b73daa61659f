/*
 * Lists one of three kinds of share target (friends, rooms or pages), chosen by the type given at
 * construction, and lets the user toggle each row on or off. Each kind has its own selection map
 * keyed by adapter position, and the getSelected methods read those maps back as lists. Friend and
 * page rows fetch a UserDetail through FireBaseDataRefrenceUtils before their text and toggle are
 * set. Room rows are filled at once from the RoomJoinModel. The type also decides which list backs
 * the count, and any type other than FRIENDS or ROOM is handled as pages.
 */
package com.branelio.avtar.gurtek.wisenger.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class SharingIntentListAdapter extends RecyclerView.Adapter<SharingIntentListAdapter.ViewHolder> {
    /**
     * Row kinds passed as type; any other value falls through to the page branch in binding and
     * counting.
     */
    public static final int FRIENDS = 1;
    public static final int ROOM = 2;
    public static final int PAGE = 3;
    private final ArrayList<FriendAddingModel> mFriendList;
    private final Activity activity;
    private final ImageLoader imageLoader;
    private final int type;
    /**
     * A position is present only while its row is selected; removing it deselects the row.
     */
    private HashMap<Integer, FriendAddingModel> mSelectedFriendList;
    private ArrayList<RoomJoinModel> mRoomList;
    /**
     * Holds the fetched UserDetail of each selected page, not its PageJoinModel.
     */
    private HashMap<Integer, UserDetail> mSelectedPages;
    private final ArrayList<PageJoinModel> mPageJoinModel;

    private HashMap<Integer, RoomJoinModel> mSelectedRoonList;


    /**
     * Used for FRIENDS or PAGE; the room list starts empty, so a ROOM type built this way counts
     * zero rows.
     */
    public SharingIntentListAdapter(Activity activity, ArrayList<FriendAddingModel> friendList, int type, ImageLoader imageLoader, ArrayList<PageJoinModel> pageJoin) {
        this.activity = activity;
        this.mFriendList = friendList;
        this.type = type;
        this.imageLoader = imageLoader;
        mSelectedFriendList = new HashMap<>();
        mRoomList = new ArrayList<>();
        mSelectedPages = new HashMap<>();
        mPageJoinModel = pageJoin;
        mSelectedRoonList = new HashMap<>();
    }

    /**
     * Used for ROOM; the friend and page lists start empty, so any other type built this way
     * counts zero rows.
     */
    public SharingIntentListAdapter(FragmentActivity activity, ArrayList<RoomJoinModel> roomList, int type, ImageLoader imageLoader) {
        this.activity = activity;
        this.mRoomList = roomList;
        this.type = type;
        this.imageLoader = imageLoader;
        mPageJoinModel = new ArrayList<>();
        mSelectedRoonList = new HashMap<>();
        mSelectedPages = new HashMap<>();
        mFriendList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflater_sharing_friends_list, parent, false));
    }

    @Override

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A recycled row is cleared first, and its radio icon follows this position's selection.
        // The position is stored on the button and read back at click time and by the detail
        // callbacks, so a holder rebound meanwhile keeps its latest bind.
        holder.rBtn.setTag(position);
        holder.rBtn.setOnClickListener(null);
        holder.name.setText("");
        holder.location.setText("");
        Glide.clear(holder.imageView);
        // Same type branching as getItemCount, so the map always matches the list being shown.
        HashMap<Integer, ?> selected = type == FRIENDS ? mSelectedFriendList : type == ROOM ? mSelectedRoonList : mSelectedPages;
        // For example, if position 3 was selected and its row scrolls away and back, the map still
        // holds 3 and the checked icon returns.
        holder.rBtn.setImageResource(selected.get(position) != null ? R.drawable.ic_radio_button_checked_black_24dp
                : R.drawable.ic_radio_button_unchecked_black_24dp);
        if (type == FRIENDS) {
            final FriendAddingModel model = mFriendList.get(position);
            // The detail is looked up by the sender id of the nested model.
            FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(model.getModel().getSenderId()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                @Override
                public void OnDataRecive(UserDetail detail) {
                    // The fetch may finish after this holder was rebound to another position, so
                    // stale results are dropped.
                    if ((int) holder.rBtn.getTag() != position)
                        return;
                    UserModel userModel = Utils.detailToUserModel(detail);
                    holder.name.setText(userModel.getSenderName());
                    holder.location.setText(userModel.getLocation());
                    // The check is on the detail's picture, but the URL loaded is the converted
                    // model's sender profile.
                    if (detail.getProfilePic() != null && detail.getProfilePic().length() > 0) {
                        imageLoader.loadImage(holder.imageView, userModel.getSenderProfile(), false);

                    }
                    // The toggle is wired only after the data arrives; until then the listener
                    // cleared at bind leaves the button inert.
                    holder.rBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the position from the tag instead of the captured one, so the
                            // toggle hits the holder's current row.
                            int position = (int) holder.rBtn.getTag();
                            // Toggles: an absent key is added and checked, a present one is
                            // removed and unchecked. The stored model is the one captured at bind
                            // time.
                            if (mSelectedFriendList.get(position) == null) {
                                mSelectedFriendList.put(position, model);
                                holder.rBtn.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
                            } else {
                                mSelectedFriendList.remove(position);
                                holder.rBtn.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                            }

                        }
                    });
                }
            });

        } else if (type == ROOM) {
            // Rooms need no fetch, so text, image and toggle are all set during the bind.
            final RoomJoinModel model = mRoomList.get(position);
            holder.name.setText(model.getRoomName());
            holder.location.setText(model.getRoomType());
            // With an empty avatar the image stays as cleared at the start of the bind.
            if (model.getRoomAvtar().length() > 0) {
                imageLoader.loadImage(holder.imageView, model.getRoomAvtar(), false);

            }
            holder.rBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) holder.rBtn.getTag();
                    if (mSelectedRoonList.get(position) == null) {
                        mSelectedRoonList.put(position, model);
                        holder.rBtn.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
                    } else {
                        mSelectedRoonList.remove(position);
                        holder.rBtn.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    }

                }
            });


        } else {
            final PageJoinModel model = mPageJoinModel.get(position);
            // Pages are looked up as user detail by page id, and that detail fills the row.
            FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(model.getPageid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                @Override
                public void OnDataRecive(final UserDetail detail) {
                    if ((int) holder.rBtn.getTag() != position)
                        return;
                    holder.name.setText(detail.getFirstname());
                    holder.location.setText(detail.getLastname());
                    if (detail.getProfilePic().length() > 0) {
                        imageLoader.loadImage(holder.imageView, detail.getProfilePic(), false);
                    }
                    holder.rBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) holder.rBtn.getTag();
                            if (mSelectedPages.get(position) == null) {
                                // Stores the fetched detail, so getSelectedPages returns
                                // UserDetail objects.
                                mSelectedPages.put(position, detail);
                                holder.rBtn.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
                            } else {
                                mSelectedPages.remove(position);
                                holder.rBtn.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                            }

                        }
                    });
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // With type 2, for example, only the room list's size is returned; types other than 1 and
        // 2 use the page list.
        return (type == FRIENDS ? mFriendList.size() : type == ROOM ? mRoomList.size() : mPageJoinModel.size());
    }

    /**
     * Builds a new list from the map values, so changing it does not change the selection; HashMap
     * value order need not follow row order.
     */
    public ArrayList<FriendAddingModel> getSelectedList() {
        ArrayList<FriendAddingModel> selectedFriendsList;
        selectedFriendsList = new ArrayList<>(mSelectedFriendList.values());
        return selectedFriendsList;
    }

    public ArrayList<RoomJoinModel> getRoomSelectedList() {
        ArrayList<RoomJoinModel> roomJoinsList = new ArrayList<>(mSelectedRoonList.values());
        return roomJoinsList;
    }

    public ArrayList<UserDetail> getSelectedPages() {
        ArrayList<UserDetail> models = new ArrayList<>(mSelectedPages.values());
        return models;
    }

    /**
     * rBtn also carries the bound position in its tag for the click and fetch callbacks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name, location;
        private ImageButton rBtn;
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            location = (TextView) itemView.findViewById(R.id.subText);
            rBtn = (ImageButton) itemView.findViewById(R.id.friendradiobtn);
            imageView = (ImageView) itemView.findViewById(R.id.person_image);

        }
    }
}
