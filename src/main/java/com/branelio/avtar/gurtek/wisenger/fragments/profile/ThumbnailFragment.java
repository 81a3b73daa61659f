/*
 * Shows a list of feed posts as a three-column grid, with an empty view for no posts or for a
 * privacy message. ProfilePhotoFragment drives it by setting mPostList and msg and by calling
 * setAdapter, setMessage and notifyFrag. Those calls draw only while isViewCreated is true,
 * between onViewCreated and onDestroyView. In onActivityCreated it draws what it already holds,
 * then prefers the list and message from its onListListener. Outside FROM_CHAT mode, the upload
 * text opens UploadActivity.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.App;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.UploadActivity;
import com.branelio.avtar.gurtek.wisenger.adapters.ThumbnailAdapter;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserImagesUploadModel;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.models.FeedItem;

import java.util.ArrayList;

public class ThumbnailFragment extends BaseFragment {

    public static final String FROM_PROFILE = "FORM_PROFILE";
    public static final String FROM_CHAT = "FROM_CHAT";
    private static final String TYPE = "type";
    private TextView mUploadText;
    private LinearLayout mEmptyView;
    private TextView mEmptyText;
    private RecyclerView mRecycleView;
    private ArrayList<UserImagesUploadModel> recentUploads;
    private static String CURRENT_USER = "CURRENT_USER";
    private String currentuser;
    private String comingType;
    private boolean isViewCreated;
    public String msg = "";
    public ArrayList<FeedItem> mPostList;
    /**
     * Source of getList and getErrorMsg; set by getInstance and again by the parent's setData.
     */
    private BlogFragment.onListListener listListener;

    /**
     * The listener is set on the instance, not stored in the arguments, so it does not survive
     * recreation. onActivityCreated then looks up the current ProfilePhotoFragment instead.
     */
    public static ThumbnailFragment getInstance(String type, String uid, BlogFragment.onListListener listListener) {
        Bundle b = new Bundle();
        b.putString(TYPE, type);
        b.putString(CURRENT_USER, uid);
        ThumbnailFragment t = new ThumbnailFragment();
        t.setArguments(b);
        t.setOnListListener(listListener);
        return t;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_thumbnail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        isViewCreated = true;
        currentuser = getArguments().getString(CURRENT_USER);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isViewCreated) {
            // Chat mode hides the upload link; profile mode makes it open UploadActivity for the
            // uid from the arguments.
            if (comingType.equals(FROM_CHAT)) {
                mUploadText.setVisibility(View.GONE);
            } else {
                mUploadText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UploadActivity.openA(getActivity(), currentuser);
                    }
                });
            }
            // The empty view shows over an empty list or no list, never over the grid.
            if (mPostList != null) {
                setAdapter(mPostList);
                mEmptyView.setVisibility(mPostList.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }

            // Without the listener passed to getInstance (lost on recreation), the live
            // ProfilePhotoFragment, which may be null. When its list is non-empty, that list is
            // drawn over the one passed in earlier.
            if (listListener == null) {
                listListener = ProfilePhotoFragment.getInstance();
            }
            if (listListener != null && listListener.getList().size() > 0) {
                setAdapter(listListener.getList());

            }

            if (listListener != null && listListener.getErrorMsg().length() > 0) {
                mEmptyText.setText(listListener.getErrorMsg());
            }

        }

    }

    private void init(View view) {
        comingType = getArguments().getString(TYPE);
        currentuser = getArguments().getString(CURRENT_USER);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        mEmptyText = (TextView) view.findViewById(R.id.empty_text);
        mUploadText = (TextView) view.findViewById(R.id.upload_text);
        mRecycleView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Three thumbnails per row.
        mRecycleView.setLayoutManager(new
                GridLayoutManager(App.getInstance().getFriendsMessagesActivity(), 3));
    }

    /**
     * A non-empty message replaces the empty text and shows the empty view; an empty string hides
     * the empty view and leaves the grid as it is.
     */
    public void setMessage(String msg) {
        if (isViewCreated) {
            if (msg.length() > 0) {
                mEmptyText.setText(msg);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }

    }


    /**
     * A null list would throw at size(), so callers check for null first. Each non-empty call
     * builds a new ThumbnailAdapter; an empty list shows the empty view but leaves any earlier
     * adapter attached.
     */
    public void setAdapter(ArrayList<FeedItem> recentUploads) {
        if (isViewCreated) {
            if (recentUploads.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
                ThumbnailAdapter mAdapter = new ThumbnailAdapter(recentUploads, getActivity(),
                        mListener.getImageLoader(), currentuser);
                mRecycleView.setAdapter(mAdapter);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The parent calls this when this page is selected; it draws the list the parent last stored
     * in mPostList and does nothing before any list arrives.
     */
    public void notifyFrag() {
        if (mPostList != null) {
            setAdapter(mPostList);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag turns later setAdapter and setMessage calls into no-ops until a new
        // view exists.
        isViewCreated = false;
    }

    public void setOnListListener(BlogFragment.onListListener listListener) {
        this.listListener = listListener;
    }
}
