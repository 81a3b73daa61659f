/*
 * Lists strings, showing each as both the title and the subtitle of its row. An edit icon on the
 * row opens EditSelfUserInfoActivity with that string under ListHoldKey.INFOEDIT. The icon is
 * hidden when the adapter's info type is InfoType.OTHER. The type is fixed for the whole adapter,
 * so every row shows the icon the same way.
 */
package com.branelio.avtar.gurtek.wisenger.adapters;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.EditSelfUserInfoActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoAdapter.ViewHolder> {
    private final ArrayList<String> strings;
    /**
     * Expected to be InfoType.SELF or InfoType.OTHER.
     */
    private final int infotypr;
    private final FragmentActivity activity;


    public UserInfoAdapter(FragmentActivity activity, ArrayList<String> strings, int infotypr) {
        this.strings = strings;
        this.infotypr = infotypr;
        this.activity = activity;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.infalter_userinfo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.title.setText(strings.get(position));
        holder.subtitle.setText(strings.get(position));

        // Only OTHER hides the icon; SELF or any other value leaves it as the layout sets it.
        if (infotypr == InfoType.OTHER)
            holder.mEditInfo.setVisibility(View.GONE);

        // The listener is set even when the icon is hidden, where it cannot be tapped.
        holder.mEditInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EditSelfUserInfoActivity.class);
                // The extra is this row's string, taken from the position captured at bind time.
                intent.putExtra(ListHoldKey.INFOEDIT, strings.get(position));
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return strings.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, subtitle;

        ImageView mEditInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);

            mEditInfo = (ImageView) itemView.findViewById(R.id.edit_info);

        }
    }

    /**
     * Holds the values for infotypr: SELF is 0 and OTHER is 1. The nested annotation has no
     * members and is kept only in source.
     */
    public static class InfoType {

        @Retention(RetentionPolicy.SOURCE)
        public @interface ViewholderType {
        }

        public static final int OTHER = 1;
        public static final int SELF = 0;
    }
}
