/*
 * Builds a search bar in code: an icon followed by a single-line field that fills the remaining
 * width. Each text change is forwarded as a plain string to filterlist on the listener. The
 * listener can be set after construction; changes made while none is set are dropped, not queued.
 */
package com.branelio.avtar.gurtek.wisenger.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branelio.avtar.gurtek.wisenger.interfacess.OnTextChangedListner;

/**
 * Search bar built in code: a search icon and a one-line text field. Every text change is handed
 * to the OnTextChangedListner, the empty text included.
 */
public class SearchView extends LinearLayout implements TextWatcher {
    private EditText mSearchEdt;
    private OnTextChangedListner mListener;

    public SearchView(Context context) {
        super(context);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_menu_search);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSearchEdt = new EditText(context);
        mSearchEdt.setSingleLine(true);
        mSearchEdt.setHint("Search");
        mSearchEdt.addTextChangedListener(this);
        // Width 0 with weight 1 lets the field take whatever space the icon leaves.
        addView(mSearchEdt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTextChangeListener(OnTextChangedListner listener) {
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mListener != null) {
            // filterlist always gets the whole current text after each edit. Typing ab gives a,
            // then ab; clearing the field gives an empty string.
            mListener.filterlist(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
