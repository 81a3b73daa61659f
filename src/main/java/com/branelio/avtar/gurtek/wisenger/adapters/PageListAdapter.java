/*
 * Shows the signed-in user's followed pages in a RecyclerView and lets the user open a page or
 * unfollow it. Each bind starts an asynchronous Firebase read that fills the row's name, type and
 * picture. It also stores the row position as a tag on the row root and on the option icon. The
 * click handlers read that tag back when clicked, so they act on the item most recently bound to
 * the view. Unfollowing goes from the popup menu to a confirmation dialog and then to a Firebase
 * removal. A toast appears when the removal finishes.
 */
package com.branelio.avtar.gurtek.wisenger.adapters;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.branelio.avtar.gurtek.wisenger.interfacess.OnListItemClickListener;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;

public class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.PageListViewHolder> {
    /**
     * The caller's list is kept by reference, so later changes to it appear only after the caller
     * notifies the adapter.
     */
    private final ArrayList<PageJoinModel> mPageList;
    private final ImageLoader imageLoader;
    private final FragmentActivity activity;
    /**
     * Optional; while it is null, tapping a row does nothing.
     */
    private OnListItemClickListener onPageItemClickListener;

    public PageListAdapter(ArrayList<PageJoinModel> pageList, FragmentActivity activity, ImageLoader imageLoader) {
        this.mPageList = pageList;
        this.activity=activity;
        this.imageLoader = imageLoader;
    }

    @Override
    public PageListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.infr_item_room_chat, viewGroup, false);
        return new PageListViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final PageListViewHolder holder, final int position) {

        bindDataWithView(holder.pageName, holder.pageavtar, holder.pageType, position);
        // The click handler looks the item up through this tag at click time, so a recycled row
        // opens the page it now shows.
        holder.root.setTag(position);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) holder.root.getTag();
                if (onPageItemClickListener != null)
                    onPageItemClickListener.onItemClick(mPageList.get(pos));
            }
        });
        // This label's text becomes the title of the popup's first item in createPopMenu.
        holder.unfollow.setText(R.string.unfollow);
        holder.optionmenu.setTag(position);
        holder.optionmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopMenu(holder.optionmenu,holder.unfollow);

            }
        });

    }

    /**
     * Inflates the popupsearch menu, hides its second item and retitles the first with the
     * unfollow label. Choosing the add_user item opens a confirmation dialog. The dialog's
     * listener then unfollows the page at the icon's tagged position.
     */
    private void createPopMenu(final ImageView mOptionMenu, TextView deletefrd) {
        final PopupMenu popup = new PopupMenu(activity , mOptionMenu);
        popup.getMenuInflater()
                .inflate(R.menu.popupsearch, popup.getMenu());
        // Items are addressed by index, so the menu resource needs at least two items or this line
        // throws.
        popup.getMenu().getItem(1).setVisible(false);
        final int pos = (int) mOptionMenu.getTag();
        popup.getMenu().getItem(0).setTitle(
                deletefrd.getText());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Read inside the listener, so the position is the one bound when the item is
                // clicked, not when the menu was built.
                final int pos = (int) mOptionMenu.getTag();
                String menutitle = popup.getMenu().getItem(0).getTitle().toString();
                switch (item.getItemId()) {
                    case R.id.add_user:
                        String msg = activity.getString(R.string.msg_room_delete);
                        Utils.createDialog(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              unFollowPage(mPageList.get(pos).getPageid());
                            }
                        }, activity);
                        // The popup closes straight away, and the dialog stays until the user
                        // answers it.
                        popup.dismiss();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popup.show();
    }
    /**
     * Builds the path to the current user's followed-pages node, adds the page id as the last
     * segment and removes that value. The local list is not touched here, so the row stays until
     * the list is refreshed elsewhere.
     */
    private void unFollowPage(String pageid) {
        // Assumes getCurrentuser returns a signed-in user; calling getUid on no user would throw.
        ArrayList<String> childs = ChildsListRef.getUserFollowpages(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        childs.add(pageid);
        FireBaseDataRefrenceUtils.getInstance().removevalue(childs, false, new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
               L.sT(activity,activity.getString(R.string.page_unfollow));
            }
        });

    }
    private void bindDataWithView(final TextView pageName, final ImageView pageavtar, final TextView pageType, final int position) {
        // Page details are stored as a user detail record keyed by the page id: first name is the
        // page name, last name the page type. The page id kept on the name view drops a late
        // reply for a row that has since been bound to another page.
        final String pageId = mPageList.get(position).getPageid();
        pageName.setTag(pageId);
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(pageId), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                if (!pageId.equals(pageName.getTag())) {
                    return;
                }
                pageName.setText(com.branelio.avtar.gurtek.wisenger.utils.Utils.makenameCaps(detail.getFirstname()));
                pageType.setText(com.branelio.avtar.gurtek.wisenger.utils.Utils.makenameCaps(detail.getLastname()));
                // An empty picture URL falls back to the bundled page icon instead of a network
                // load.
                if (detail.getProfilePic().length() > 0)
                    imageLoader.loadImage(pageavtar, detail.getProfilePic(), false);
                else
                    imageLoader.loadImage(pageavtar, R.drawable.room_page_ico, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every entry in the shared list, so the row count follows the caller's list
        // directly.
        return mPageList.size();
    }

    /**
     * Can be set or replaced at any time, because clicks read the field only when they happen.
     */
    public void setOnPageItemClickListener(OnListItemClickListener onPageItemClickListener) {
        this.onPageItemClickListener = onPageItemClickListener;
    }

    /**
     * Finds each row view once per inflated layout, so later binds do no lookups. The page type is
     * shown in the last-message view, and the unfollow label is the delete_frd view.
     */
    public class PageListViewHolder extends RecyclerView.ViewHolder {

        private final ImageView pageavtar;
        private final FrameLayout root;
        TextView pageName;
        TextView sendtime;
        TextView pagemembers;
        TextView unfollow;
        TextView pageType;
        ImageView optionmenu;

        /**
         * Every id must exist in infr_item_room_chat. A missing id leaves its field null, and
         * binding then fails with a NullPointerException.
         */
        public PageListViewHolder(View itemView) {
            super(itemView);
            pageavtar = (ImageView) itemView.findViewById(R.id.senderAvatar);
            pageType = (TextView) itemView.findViewById(R.id.senderLastMessage);
            pageName = (TextView) itemView.findViewById(R.id.senderName);
            sendtime = (TextView) itemView.findViewById(R.id.sendDate);
            pagemembers = (TextView) itemView.findViewById(R.id.senderUnreadBubble);
            root = (FrameLayout) itemView.findViewById(R.id.messagelistRootLayout);
            unfollow = (TextView)itemView.findViewById(R.id.delete_frd);
            optionmenu = (ImageView) itemView.findViewById(R.id.optionmenu);

        }
    }
}
