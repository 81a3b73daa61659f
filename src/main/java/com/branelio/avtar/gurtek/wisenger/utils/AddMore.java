/*
 * Shows a reusable dialog with one text field and adds each accepted entry as a removable row in a
 * caller's container; it also keeps string lists per key in a caller's map. A caller passes the
 * container and an OnAddListener to showAddMoreOption. Add asks onAdd and, on true, inflates a
 * row, clears the field and closes the dialog. Each row's cross button reports onRemove and
 * removes its row. addData and removeData work on the map, separately from the views.
 */
package com.branelio.avtar.gurtek.wisenger.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddMore {
    private Activity mActivity;
    AlertDialog.Builder mBuilder;
    private AlertDialog mAlertDialog;
    private AppCompatButton mAddBtn;
    private AppCompatButton mCloseBtn;
    private AppCompatEditText mDataEdt;
    private LinearLayout mContainerView;
    private OnAddListener addListener;
    /**
     * The dialog and its views are built once here and reused by every showAddMoreOption call.
     */
    public AddMore(Activity mActivity) {
        this.mActivity = mActivity;
        createDialogView();
    }
    private void createDialogView() {
        mBuilder       = new AlertDialog.Builder(mActivity);
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.add_more_dialog_layout,null);
        mAddBtn    = (AppCompatButton)mView.findViewById(R.id.addBtn);
        mCloseBtn  = (AppCompatButton)mView.findViewById(R.id.closeBtn);
        mDataEdt   = (AppCompatEditText)mView.findViewById(R.id.dataEdt);
        mBuilder   .setView(mView);
        mAlertDialog = mBuilder.create();

        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, Add does nothing.
                if (addListener != null) {
                    String dataStr = mDataEdt.getText().toString();
                    if (dataStr.isEmpty()) {
                        L.sT(mActivity,"Please fill the field.");
                    }
                    else if (addListener.onAdd(dataStr)) {
                        addMoreView(dataStr);
                        mDataEdt.setText("");
                        mAlertDialog.dismiss();
                    }
                }
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Listener and container are replaced on each call, and row cross buttons read these fields
     * when clicked, so they use whichever ones were set last.
     */
    public void showAddMoreOption(LinearLayout containerView,String edtHint, boolean isShow,OnAddListener addListener) {
        this.addListener = addListener;
        this.mContainerView = containerView;
        mDataEdt.setHint(edtHint);
        if (isShow) {
            mAlertDialog.show();
        }
        else {
            // With isShow false, the hint is entered as text and Add is clicked in code, so the
            // row is added without showing the dialog. An empty hint only shows the fill-the-field
            // toast.
            mDataEdt.setText(edtHint);
            mAddBtn.performClick();
        }
    }
    private void addMoreView(String dataStr) {
        View moreView = LayoutInflater.from(mActivity).inflate(R.layout.more_view,null);
        LinearLayout layout = (LinearLayout)moreView.findViewById(R.id.moreViewParent);
        TextView moreTxt = (TextView)moreView.findViewById(R.id.moreText);
        AppCompatButton crossBtn = (AppCompatButton)moreView.findViewById(R.id.crossButton);
        moreTxt.setText(dataStr);
        crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index passed is the container's child count before removal, not the row's
                // position.
                if (addListener != null)
                    addListener.onRemove(mContainerView.getChildCount(),moreTxt.getText().toString());
                mContainerView.removeView(moreView);
            }
        });
        // Tags hold the row's position at insertion; for example, in a container with two children
        // the new row is tagged 2.
        int i = mContainerView.getChildCount();
        moreView.setTag(i);
        crossBtn.setTag(i);
        mContainerView.addView(moreView);
    }
    /**
     * Matching is case-insensitive, unlike addData. key + "" turns a null key into the string
     * "null".
     */
    public void removeData(String key, String dataStr, HashMap<String,List<String>> dataMap) {
        key = key+"";
        List<String> oldlist = dataMap.get(key);
        if (oldlist != null) {
            for (int i = 0; i < oldlist.size(); i++) {
                String entry = oldlist.get(i);
                if (entry.equalsIgnoreCase(dataStr))
                    oldlist.remove(i);
            }
            // The same list is put back under the key; a key with no list leaves the map
            // unchanged.
            dataMap.put(key,oldlist);
        }

    }
    public boolean addData(String key  , String dataStr,HashMap<String,List<String>> dataMap) {

        key = key+"";
        boolean isAdded = true;
        List<String> oldlist = dataMap.get(key);
        // A key seen for the first time gets a new one-item list.
        if (oldlist == null) {
            List<String> list = new ArrayList<>();
            list.add(dataStr);
            dataMap.put(key,list);
        } else {
            // Adding the same string twice under one key returns false on the second call and
            // shows a toast.
            if (!dataMap.get(key).contains(dataStr)) {
                dataMap.get(key).add(dataStr);
            } else {
                isAdded = false;
                L.sT(this.mActivity,"already exists.");
            }
        }
        return isAdded;
    }

    /**
     * onAdd's result decides whether a row is added; onRemove is called before the row leaves the
     * container.
     */
    public interface OnAddListener {
        boolean onAdd(String data);
        void onRemove(int index,String data);
    }
}
