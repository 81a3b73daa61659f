// Replaces EmojIconActions of the SuperNova emoji library (hani.momanii.supernova_emoji_library), which the
// registry does not serve: the emoji button toggles a small popup row of emoji; a picked one is inserted at
// the edit text's cursor. The keyboard listener follows the root view's visible height.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * The emoji button toggles a popup row of eight fixed emoji shown below it; the popup is built on
 * the first click and then reused. A tapped emoji replaces the edit text's selection, or is
 * appended at the end when there is no cursor. The keyboard check runs on every global layout: the
 * keyboard counts as open when the window's visible frame is more than a quarter shorter than the
 * root view, and the listener is called only when that state changes.
 */
public class EmojIconActions {

    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE09", "\uD83D\uDE22",
            "\uD83D\uDE21", "\uD83D\uDC4D", "\u2764\uFE0F"};

    private final Context mContext;
    private final View mRootView;
    private final EmojiconEditText mEditText;
    private final ImageView mButton;
    private PopupWindow mPopup;
    private KeyboardListener mKeyboardListener;
    private boolean mKeyboardOpen;

    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        mContext = context;
        mRootView = rootView;
        mEditText = editText;
        mButton = emojiButton;
    }

    /** Makes the emoji button show or hide the emoji popup. */
    public void ShowEmojIcon() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopup != null && mPopup.isShowing()) {
                    mPopup.dismiss();
                } else {
                    popup().showAsDropDown(mButton);
                }
            }
        });
    }

    private PopupWindow popup() {
        if (mPopup == null) {
            LinearLayout row = new LinearLayout(mContext);
            int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            for (final String emoji : EMOJI) {
                TextView item = new TextView(mContext);
                item.setText(emoji);
                item.setTextSize(24);
                item.setTextColor(Color.BLACK);
                item.setPadding(pad, 0, pad, 0);
                item.setGravity(Gravity.CENTER);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        insert(emoji);
                    }
                });
                row.addView(item);
            }
            mPopup = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            mPopup.setOutsideTouchable(true);
        }
        return mPopup;
    }

    private void insert(String emoji) {
        Editable text = mEditText.getText();
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        if (start < 0 || end < 0) {
            start = end = text.length();
        }
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    /** The keyboard counts as open while the root view's visible frame is over a quarter shorter than it. */
    public void setKeyboardListener(KeyboardListener listener) {
        mKeyboardListener = listener;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                mRootView.getWindowVisibleDisplayFrame(visible);
                int height = mRootView.getRootView().getHeight();
                boolean open = height > 0 && height - visible.height() > height / 4;
                if (open != mKeyboardOpen && mKeyboardListener != null) {
                    mKeyboardOpen = open;
                    if (open) {
                        mKeyboardListener.onKeyboardOpen();
                    } else {
                        mKeyboardListener.onKeyboardClose();
                    }
                }
            }
        });
    }
}
