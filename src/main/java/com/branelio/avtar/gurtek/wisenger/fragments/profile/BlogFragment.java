/*
 * Shows a list of FeedItem posts in a RecyclerView through a HomeFeedAdapter in BLOG mode. The
 * list comes from an onListListener set at creation, or from ProfilePhotoFragment after
 * recreation. The adapter is rebuilt from that list in onActivityCreated and whenever notifyFrag
 * is called. The type argument only picks which activity held by App supplies the layout manager's
 * context.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branelio.avtar.gurtek.wisenger.App;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.adapters.HomeFeedAdapter;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.models.FeedItem;

import java.util.ArrayList;

public class BlogFragment extends BaseFragment {
    /**
     * Type values passed to getInstance. Only FROM_CHAT is compared in init, so any other value,
     * FROM_PROFILE included, takes the profile branch.
     */
    public static final String FROM_CHAT = "FROM_CHAT";
    public static final String FROM_PROFILE = "FORM_PROFILE";
    private static final String TYPE = "type";

    Activity activity;
    private onListListener listListener;
    private String comingType;
    private RecyclerView mRecycleView;
    public String msg = "";
    public ArrayList<FeedItem> mPostList;
    /**
     * True between onViewCreated and onDestroyView. Outside that window mRecycleView is unset or
     * belongs to a destroyed view, so setAdapter and notifyFrag do nothing.
     */
    boolean isViewCreated;

    /**
     * Supplies the posts to show; getList is read again on each adapter rebuild.
     */
    public interface onListListener {
        ArrayList<FeedItem> getList();
        String getErrorMsg();
    }

    /**
     * The listener is kept in a field rather than in the arguments, so it does not survive
     * recreation; onActivityCreated then falls back to ProfilePhotoFragment.getInstance().
     */
    public static BlogFragment getInstance(String type, onListListener listListener) {
        Bundle b = new Bundle();
        b.putString(TYPE, type);
        BlogFragment t = new BlogFragment();
        t.setArguments(b);
        t.setOnListListener(listListener);
        return t;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        init(view);
    }

    private void init(View v) {
        comingType = getArguments().getString(TYPE);
        mRecycleView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // The comparison ignores case, so "from_chat" also picks the chat activity's context.
        if (comingType != null && comingType.equalsIgnoreCase(FROM_CHAT)) {
            mRecycleView.setLayoutManager(new LinearLayoutManager(App.getInstance().getFriendsMessagesActivity()));

            // When the public mPostList was filled before the view exists, its posts are shown
            // right away. The listener's list may replace them in onActivityCreated, which runs
            // after this.
            if (mPostList != null) {
                setAdapter(mPostList, activity, mListener.getImageLoader());
            }
        } else {
            mRecycleView.setLayoutManager(new LinearLayoutManager(App.getInstance().getProfileActivity()));
            if (mPostList != null) {
                setAdapter(mPostList, activity, mListener.getImageLoader());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // The listener passed to getInstance is kept; only a recreated fragment, which lost it,
        // takes the current ProfilePhotoFragment.
        if (listListener == null) {
            listListener = ProfilePhotoFragment.getInstance();
        }
        if (listListener != null) {
            setAdapter(listListener.getList(), activity, mListener.getImageLoader());
        }
    }

    /**
     * Each call builds a new adapter and swaps it in, so the view shows exactly the given list.
     * Calls made before the view exists or after it is destroyed are dropped.
     */
    public void setAdapter(ArrayList<FeedItem> list, Activity activity, ImageLoader imageLoader) {
        if (isViewCreated) {
            HomeFeedAdapter adapter = new HomeFeedAdapter(list, activity, imageLoader, HomeFeedAdapter.BLOG);

            mRecycleView.setAdapter(adapter);
        }
    }

    /**
     * Refreshes by pulling the listener's current list and rebuilding the adapter, rather than
     * notifying the existing one.
     */
    public void notifyFrag() {

        if (isViewCreated && listListener != null)
            setAdapter(listListener.getList(), activity, mListener.getImageLoader());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    public void setOnListListener(onListListener listListener) {
        this.listListener = listListener;
    }
}
