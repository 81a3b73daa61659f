/*
 * Shows uploaded user images in a grid, loading each photo URL into its cell. A tap on an image
 * passes that item to an optional onChangeProfileImageClick registered with
 * setOnProfileImageClickListener. The listener field is read at click time, so it can be set
 * before or after binding, and while it is null taps do nothing.
 */
package com.branelio.avtar.gurtek.wisenger.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserImagesUploadModel;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;

import java.util.ArrayList;

public class UploadNewPicAdapter extends RecyclerView.Adapter<UploadNewPicAdapter.PhotoViewHolder> {

    private final ArrayList<UserImagesUploadModel> recentUploads;
    private final Activity activity;
    private final ImageLoader imageLoader;

    /**
     * Declared with a raw type, so onClick takes the UserImagesUploadModel without a cast.
     */
    private onChangeProfileImageClick onImageClickListener;

    public UploadNewPicAdapter(ArrayList<UserImagesUploadModel> recentUploads, Activity activity, ImageLoader imageLoader) {
        this.recentUploads = recentUploads;
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_gridview, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {

        imageLoader.loadImage(holder.mUserImage, recentUploads.get(position).getPhotoUrl(), true);

        // Each bind sets a new listener, replacing the one from the holder's previous row.
        holder.mUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, the tap is ignored.
                if (onImageClickListener != null) {
                    onImageClickListener.onClick(recentUploads.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return recentUploads.size();
    }

    /**
     * Replaces any earlier listener; rows already bound use the new one on their next tap.
     */
    public void setOnProfileImageClickListener(onChangeProfileImageClick onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView mUserImage;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            mUserImage = (ImageView) itemView.findViewById(R.id.imageview);
        }
    }

    /**
     * Generic callback for a tapped item; ThumbnailAdapter also declares a field of this type.
     */
    public interface onChangeProfileImageClick<T> {

        void onClick(T item);

    }
}
