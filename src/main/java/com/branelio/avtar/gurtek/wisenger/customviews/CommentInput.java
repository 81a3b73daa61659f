/*
 * Builds a horizontal comment bar entirely in code and routes its clicks to an InputListener. init
 * adds the children left to right, with the text field taking the leftover width through weight 1.
 * It then calls onTextChanged once with empty text to set the starting button visibility. Each
 * text change stores the current text in mInput and toggles the buttons, and onClick submits
 * mInput.
 */
package com.branelio.avtar.gurtek.wisenger.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Comment input bar built in code: camera button, text field, voice button and send button. As in
 * MessageInput, send shows only while there is text, camera and voice only while there is none,
 * and the field is cleared when onSubmit returns true.
 */
public class CommentInput extends LinearLayout implements View.OnClickListener, TextWatcher {
    private EditText mCommentEdt;
    private ImageView mCameraBtn, mVoiceBtn, mSendBtn;
    /**
     * Holds the live text from the watcher; this is what onSubmit receives.
     */
    private CharSequence mInput = "";
    private InputListener mListener;

    public CommentInput(Context context) {
        super(context);
        init(context);
    }

    public CommentInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mCameraBtn = addButton(context, android.R.drawable.ic_menu_camera);
        mCommentEdt = new EditText(context);
        mCommentEdt.setHint("Write a comment");
        mCommentEdt.addTextChangedListener(this);
        addView(mCommentEdt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mVoiceBtn = addButton(context, android.R.drawable.ic_btn_speak_now);
        mSendBtn = addButton(context, android.R.drawable.ic_menu_send);
        // Runs the watcher by hand so the first layout matches an empty field. mSendBtn must
        // already exist, which is why this call comes after every addButton.
        onTextChanged("", 0, 0, 0);
    }

    /**
     * Each button gets this view as its click listener, so onClick tells them apart by identity.
     */
    private ImageView addButton(Context context, int icon) {
        ImageView button = new ImageView(context);
        button.setImageResource(icon);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setInputListener(InputListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while no listener is set.
        if (mListener == null) {
            return;
        }
        if (view == mSendBtn) {
            if (mListener.onSubmit(mInput)) {
                // Clearing the text fires onTextChanged again, which hides send and brings back
                // camera and voice.
                mCommentEdt.setText("");
            }
        } else if (view == mCameraBtn) {
            mListener.oncameraicoclick();
        } else if (view == mVoiceBtn) {
            mListener.onVoiceClick();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mInput = s;
        // Any character, a space included, counts as text.
        boolean hasText = s.length() > 0;
        mSendBtn.setVisibility(hasText ? VISIBLE : GONE);
        mCameraBtn.setVisibility(hasText ? GONE : VISIBLE);
        mVoiceBtn.setVisibility(hasText ? GONE : VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * onSubmit returns true to have the field cleared.
     */
    public interface InputListener {
        boolean onSubmit(CharSequence input);

        void oncameraicoclick();

        void onVoiceClick();
    }
}
