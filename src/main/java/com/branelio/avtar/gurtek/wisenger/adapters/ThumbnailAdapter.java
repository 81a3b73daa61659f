/*
 * Shows a grid of a user's uploaded feed items as thumbnails. Tapping a thumbnail opens
 * PhotoLikeCommetActivity for that item. When the shown user is the signed-in user, each cell
 * shows a remove icon. After a confirmation dialog, that icon deletes the item's entries under
 * three database paths in one removevalue call. Positions travel through view tags set on each
 * bind and read back in the listeners.
 */
package com.branelio.avtar.gurtek.wisenger.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.PhotoLikeCommetActivity;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.models.FeedItem;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.MyHolder> {

    private final ArrayList<FeedItem> recentUploads;
    private final Activity activity;
    private final ImageLoader imageLoader;
    /**
     * Uid whose uploads are shown; it is compared with the signed-in uid to decide whether delete
     * is offered.
     */
    private final String currentuser;

    private UploadNewPicAdapter.onChangeProfileImageClick onImageClickListener;

    public ThumbnailAdapter(ArrayList<FeedItem> recentUploads, Activity activity, ImageLoader imageLoader, String currentuser) {
        this.recentUploads = recentUploads;
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.currentuser = currentuser;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_gridview, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {

        // Items without a file model get no image load.
        if (recentUploads.get(position).getFileModel() != null)
            imageLoader.loadImage(holder.mImage, recentUploads.get(position).getFileModel().getUrl_file(), true);

        // Read by the item click listener, which is set once in the holder and so needs the
        // position refreshed on every bind.
        holder.view.setTag(position);

        // Only the owner of the uploads sees the remove icon; for anyone else it is GONE and takes
        // no space.
        if (currentuser.equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
            holder.mRemoveImage.setVisibility(View.VISIBLE);
        } else {
            holder.mRemoveImage.setVisibility(View.GONE);
        }

        holder.mRemoveImage.setTag(position);


        holder.mRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read at click time and then captured as final for the dialog
                // callback.
                final int position = (int) v.getTag();
                // removeImageTask runs only from the listener handed to Utils.createDialog.
                Utils.createDialog("Are you sure you want to delete this image", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeImageTask(position);
                    }
                }, activity);
            }
        });

    }

    private void removeImageTask(int position) {
        // Each path maps to null and all three go to removevalue together. For id "x" the keys are
        // "/"+USERS_HOME+"/"+currentuser+"/x", the same under USER_PROFILE_PICTURE, and
        // "/"+NEWS_FEED+"/x". The local recentUploads list is not changed here.
        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put("/" + FireBaseChilds.USERS_HOME + "/" + currentuser + "/" + recentUploads.get(position).getId(), null);
        taskMap.put("/" + FireBaseChilds.USER_PROFILE_PICTURE + "/" + currentuser + "/" + recentUploads.get(position).getId(), null);
        taskMap.put("/" + FireBaseChilds.NEWS_FEED + "/" + recentUploads.get(position).getId(), null);

        FireBaseDataRefrenceUtils.getInstance().removevalue(taskMap);
    }

    @Override
    public int getItemCount() {
        return recentUploads.size();
    }

    /**
     * Its click listener is set once per holder and looks up the item from the view's tag at click
     * time.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView mImage;
        ImageView mRemoveImage;

        public MyHolder(View itemView) {
            super(itemView);
            view = itemView;
            mImage = (ImageView) itemView.findViewById(R.id.imageview);
            mRemoveImage = (ImageView) itemView.findViewById(R.id.remove_image);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    PhotoLikeCommetActivity.openA(activity, recentUploads.get(pos));
                }
            });

        }
    }
}
